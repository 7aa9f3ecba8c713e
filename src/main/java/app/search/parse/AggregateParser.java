/*
 * Turns the "aggregate" part of a search response into facet lists. The result is an ordered map
 * from facet name to SearchAggregate entries, plus a map from facet name to its display title.
 * parseResponse checks the top-level status and delegates to parseAggregates, which calls
 * parseFacets once for each facet present. parseAggregates replaces both maps on every call, so
 * the getters return null until it has run and then reflect only the latest response. Map order
 * follows the fixed check order in parseAggregates, not the order in the response.
 */
package app.search.parse;

import android.content.Context;

import com.ralvotor.app.core.SearchAggregate;

import app.account.RwHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AggregateParser {
    /**
     * Insertion-ordered, so callers iterating it see facets in the order parseAggregates adds
     * them.
     */
    private LinkedHashMap<String, ArrayList<SearchAggregate>> aggregates;
    private LinkedHashMap<String, String> aggregateTitles;
    private Context context;

    public AggregateParser(Context context){
        this.context=context;
    }

    /**
     * Reads the "values" object of one facet. It skips entries that are not JSON objects or that
     * have an empty key or display_name; for the "types" facet it also skips the entry keyed
     * "brochure". Entries with a positive doc_count come first and the others after, each group in
     * key iteration order.
     */
    private ArrayList<SearchAggregate> parseFacets(JSONObject response, String type){
        if(type.equals("types")){
        }
        ArrayList<SearchAggregate> results=new ArrayList<SearchAggregate>();
        ArrayList<SearchAggregate> zeroResults=new ArrayList<SearchAggregate>();
        // Each counter always equals its own list's size, so the indexed adds append.
        int metaPos1=0, metaPos2=0;

        try {
            JSONObject categoryJson = response.getJSONObject("values");
            Iterator<String> it = categoryJson.keys();

            while(it.hasNext()){
                String key=it.next();
                if(categoryJson.get(key) instanceof JSONObject){
                    SearchAggregate ss=new SearchAggregate();
                    if(type.equals("types")) {
                        if (((JSONObject) categoryJson.get(key)).getString("key").equals("brochure")) {
                            continue;
                        }
                    }

                    ss.setKey(((JSONObject) categoryJson.get(key)).getString("key"));
                    ss.setName(((JSONObject) categoryJson.get(key)).getString("display_name"));
                    // A missing key, display_name or doc_count throws here and ends the loop;
                    // entries collected before that are still returned.
                    ss.setCount(((JSONObject) categoryJson.get(key)).getInt("doc_count"));
                    if(!((JSONObject)categoryJson.get(key)).getString("key").isEmpty() && !((JSONObject)categoryJson.get(key)).getString("display_name").isEmpty()) {
                        if(((JSONObject)categoryJson.get(key)).getInt("doc_count")>0) {
                            results.add(metaPos1++, ss);
                        }
                        else {
                            zeroResults.add(metaPos2++, ss);
                        }
                    }
                }
            }

        }catch (Exception e){
        }

        // Both branches append zeroResults after the positive entries, so the result is always the
        // positive entries followed by the zero ones. Example: A(3), B(0), C(5) returns A, C, B.
        if(results.size()>0 && zeroResults.size()>0){
            int resPos=results.size();
            for(int i=0; i<zeroResults.size(); i++){
                results.add(resPos++, zeroResults.get(i));
            }
        }else if(results.size()==0 && zeroResults.size()>0){
            int resPos=0;
            for(int i=0; i<zeroResults.size(); i++){
                results.add(resPos++, zeroResults.get(i));
            }
        }

        return results;
    }

    public LinkedHashMap<String, ArrayList<SearchAggregate>> getAggregates() {
        return aggregates;
    }

    public LinkedHashMap<String, String> getAggregateTitles(){return aggregateTitles; }

    /**
     * A false status returns early and leaves the maps from any earlier call in place. Parse
     * errors are passed as text to RwHelper.stubNotice.
     */
    public void parseResponse(String response, String searchType) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            Boolean status = Boolean.valueOf(jsonResponse.getBoolean("status"));
            if (!status)
                return;
            parseAggregates(jsonResponse.getJSONObject("aggregate"), searchType);
        } catch (Exception e) {
            RwHelper.stubNotice(context, e.getMessage());
        }
    }

    /**
     * Facets are added in a fixed order: categories, languages, sets, characters, price_range,
     * types, publishers. sets and characters need a searchType that contains "comic", and
     * publishers needs any non-null searchType, so a null searchType leaves out all three.
     */
    public void parseAggregates(JSONObject jsonObject, String searchType){
        aggregates=new LinkedHashMap<String, ArrayList<SearchAggregate>>();
        aggregateTitles=new LinkedHashMap<String, String>();

        try {
            if(jsonObject.has("categories")){
                JSONObject categoryJson = jsonObject.getJSONObject("categories");
                ArrayList<SearchAggregate> values=parseFacets(categoryJson, "categories");
                // The list is stored before the title is read. A facet without a display_name
                // therefore keeps its list but has no title, and the exception skips every facet
                // checked after it.
                aggregates.put("categories", values);
                aggregateTitles.put("categories", categoryJson.getString("display_name"));
            }
            if(jsonObject.has("languages")){
                JSONObject languageJson = jsonObject.getJSONObject("languages");
                ArrayList<SearchAggregate> values=parseFacets(languageJson, "languages");
                aggregates.put("languages", values);
                aggregateTitles.put("languages", languageJson.getString("display_name"));
            }
            if(searchType!=null){
                if(jsonObject.has("sets") && searchType.contains("comic")){
                    JSONObject setsJson = jsonObject.getJSONObject("sets");
                    ArrayList<SearchAggregate> values=parseFacets(setsJson, "sets");
                    aggregates.put("sets", values);
                    aggregateTitles.put("sets", setsJson.getString("display_name"));
                }
                if(jsonObject.has("characters") && searchType.contains("comic")){
                    JSONObject characterJson = jsonObject.getJSONObject("characters");
                    ArrayList<SearchAggregate> values=parseFacets(characterJson, "characters");
                    aggregates.put("characters", values);
                    aggregateTitles.put("characters", characterJson.getString("display_name"));
                }
            }
            if(jsonObject.has("price_range")){
                JSONObject priceRangeJson = jsonObject.getJSONObject("price_range");
                ArrayList<SearchAggregate> values=parseFacets(priceRangeJson, "price_range");
                aggregates.put("price_range", values);
                aggregateTitles.put("price_range", priceRangeJson.getString("display_name"));
            }
            if(jsonObject.has("types")){
                JSONObject typesJson = jsonObject.getJSONObject("types");
                ArrayList<SearchAggregate> values=parseFacets(typesJson, "types");
                aggregates.put("types", values);
                aggregateTitles.put("types", typesJson.getString("display_name"));
            }
            if(jsonObject.has("publishers") && searchType!=null){
                JSONObject publisherJson = jsonObject.getJSONObject("publishers");
                ArrayList<SearchAggregate> values=parseFacets(publisherJson, "publishers");
                aggregates.put("publishers", values);
                aggregateTitles.put("publishers", publisherJson.getString("display_name"));
            }

        }catch (Exception e){

        }
    }
}

/*
 * Feeds a SearchView's suggestion dropdown by merging locally stored past queries with keyword
 * suggestions fetched from a server. attachToMenu must run first, because it creates the adapter
 * and registers the text listener that starts every later step. Each text change replaces the
 * local history cursor and sends a server request. onResponse keeps the raw JSON, onWork parses it
 * into serverSuggestions, and onResult rebuilds the dropdown through publishSuggestions. The
 * suggestions list and the adapter's cursor are built row for row, so a clicked position indexes
 * both.
 */
package app.account;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.utility.SuggestionStore;

import app.background.BackgroundLoadTask;
import app.background.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestHelper implements ResponseCallback, TaskCallback {
    private SearchView searchView;
    private Activity activity;
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Row-aligned with the adapter's current cursor: entry i is the text of the row whose _id is
     * i, which onSuggestionClick relies on.
     */
    private ArrayList<String> suggestions;
    private SuggestionStore searchHistory;
    /**
     * Local history matches for the latest keyword; this class owns it and closes it before each
     * replacement.
     */
    private Cursor suggestionCursor;
    private final Context context;

    private ApiClient requestHelper;
    private String responseJson;
    /**
     * Last parsed server list. It keeps its value when a response is rejected, and it may hold
     * null slots for entries that onWork filtered out.
     */
    private String[] serverSuggestions;

    public SearchSuggestHelper(final Activity activity) {
        this.context = activity;
        this.activity = activity;
        searchHistory=new SuggestionStore(this.context);
        requestHelper=new ApiClient(this.context, this);
    }

    private void fetchSuggestions(String keyword) {
        // Closing the previous cursor before reassigning stops one history cursor piling up per
        // keystroke. This is not the cursor the adapter shows, which is a separate MatrixCursor.
        if(suggestionCursor!=null && !suggestionCursor.isClosed()) {
            suggestionCursor.close();
        }
        suggestionCursor=searchHistory.searchSuggestions(keyword);
        // If encoding fails, the raw keyword goes into the request path unchanged.
        String encodedKeyword=keyword;
        try {
            encodedKeyword= URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            RwHelper.stubNotice(context, e.toString());
        }
        String api="https://api.bookshelf.example/v1/suggest/keyword/query/"+encodedKeyword;
        // onResponse matches this tag, ignoring case, to recognise the reply.
        requestHelper.requestWithSession(api, true, "do.search.volley.tag");
    }

    /**
     * Builds the list as the local entries that are absent from the server list, then the server
     * entries in order. Example: history {cat, car} and server {car, cart} give cat, car, cart
     * with _id 0, 1, 2.
     */
    private void publishSuggestions() {
        suggestions=new ArrayList<String>();
        if(suggestionCursor!=null) {
            if (suggestionCursor.getCount() != 0) {
                if (suggestionCursor.moveToFirst()) {
                    do {
                        String suggest = suggestionCursor.getString(suggestionCursor.getColumnIndex("suggestion"));
                        if(serverSuggestions!=null) {
                            if(!Arrays.asList(serverSuggestions).contains(suggest)) suggestions.add(suggest);
                        }
                    } while (suggestionCursor.moveToNext());
                }
            }
        }
        if(serverSuggestions!=null) {
            for (int i = 0; i < serverSuggestions.length; i++) {
                String suggestT = serverSuggestions[i];
                // Null slots left by onWork, the text "null" in any case, empty text and a single
                // space are all dropped here as well.
                if (suggestT != null) {
                    if (!suggestT.equalsIgnoreCase("null")) {
                        if (!suggestT.isEmpty()) {
                            if (!suggestT.equals(" ")) {
                                suggestions.add(suggestT);
                            }
                        }
                    }
                }
            }
        }

        // CursorAdapter requires an _id column; the id here is the list index as text.
        MatrixCursor cursor=new MatrixCursor(new String[]{"_id", "suggestion"});
        if(suggestions!=null) {
            for(int i=0; i<suggestions.size(); i++) {
                cursor.addRow(new String[] {i+"", suggestions.get(i)});
            }
        }

        // changeCursor closes the adapter's previous cursor, so only the newest MatrixCursor stays
        // open.
        suggestionAdapter.changeCursor(cursor);
        suggestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWork() {
        try {
            // Parses the responseJson stored by onResponse. Any parse failure is swallowed and
            // leaves serverSuggestions as it was.
            JSONObject jsonResponse = new JSONObject(responseJson);
            Boolean status = Boolean.valueOf(jsonResponse.getBoolean("status"));
            if(status){
                JSONArray responseArray=jsonResponse.getJSONArray("data");
                // The array keeps the response length, so a rejected entry becomes a null slot
                // rather than shifting later ones; ["a", "", "b"] gives {"a", null, "b"}.
                serverSuggestions=new String[responseArray.length()];
                for(int i=0; i<responseArray.length(); i++) {
                    String suggestT = responseArray.getString(i);
                    if (suggestT != null) {
                        if (!suggestT.equalsIgnoreCase("null")) {
                            if (!suggestT.isEmpty()) {
                                if (!suggestT.equals(" ")) {
                                    serverSuggestions[i] = suggestT;
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(Boolean success) {
        // Rebuilds from the current history cursor and whatever onWork last stored.
        publishSuggestions();
    }

    @Override
    public void onResponse(JSONObject jsonObject, String tag) {
        // Only replies that carry this class's tag and a true status are handed on. An absent or
        // false status, an error or a cancel leaves the shown suggestions as they are.
        if(tag.equalsIgnoreCase("do.search.volley.tag") && jsonObject!=null) {
            try {
                if(jsonObject.has("status")) {
                    if(jsonObject.getBoolean("status")) {
                        //create a background task to parse response
                        responseJson=jsonObject.toString();
                        // This object is passed as the TaskCallback; no reference to the task is
                        // kept and nothing else is called on it here.
                        new BackgroundLoadTask(this);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError requestError, String tag) {}
    @Override
    public void onCancelled() {}

    /**
     * Attaches the search suggestion adapter to the search view of the given menu.
     * @param menu menu holding the search item
     * @param hint initial query of the search view
     */
    public void attachToMenu(Menu menu, String hint) {
        SearchManager searchManager=(SearchManager)context.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem=menu.findItem(R.id.action_search);

        searchView=(SearchView)searchMenuItem.getActionView();
        // Without an action view nothing is attached: the adapter stays null and no listeners are
        // set.
        if(searchView==null) {
            return;
        }
        // The hint is shown only: submitting it would start this search again on every menu build.
        searchView.setQuery(hint, false);

        String packageName=activity.getPackageName();
        ComponentName componentName = new ComponentName(packageName, "com.ralvotor.app.activity.SearchResultsActivity");

        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));


        // Uses reflection on TextView's private cursor-drawable resource field to set a custom
        // text cursor. Any failure is ignored and the default cursor stays.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        try {
            Field cursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawable.setAccessible(true);
            cursorDrawable.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {}



        String searchTypes[]={"suggestion"};
        int  searchLayoutItems[]={R.id.search_tv};
        // Maps the cursor's suggestion column to the search_tv view of each searchlist row.
        suggestionAdapter = new SimpleCursorAdapter(activity, R.layout.searchlist, null, searchTypes, searchLayoutItems, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        searchView.setSuggestionsAdapter(suggestionAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // Submitting the clicked text fires onQueryTextSubmit, whose false return lets the
                // SearchView launch the search for the results activity set above.
                searchView.setQuery(suggestions.get(position), true);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true consumes the selection, so the query text is not rewritten while
                // moving through the list.
                return true;
            }
        });

        // Registered after the setQuery above, so the initial hint does not trigger a fetch while
        // the adapter is still being set up.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                fetchSuggestions(newText);
                // Returning false lets the SearchView keep showing suggestions as usual.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView, which launches the
                // searchable activity. saveQuery is not called here, so storing history is left to
                // the caller.
                return false;
            }
        });
    }

    /**
     * Stores a searched query so it can be offered as a suggestion later.
     * @param query user query
     */
    public void saveQuery(String query) {
        // Stored queries feed the local cursor that fetchSuggestions reads on the next text
        // change.
        searchHistory.addSuggestion(query);
    }
}

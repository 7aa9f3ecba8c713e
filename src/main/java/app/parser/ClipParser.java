/*
 * Parses clip JSON into Clips objects and keeps a current list in the clips field. parseClip reads
 * each key in its own try block, so a missing key leaves only that field unset. parseClipList and
 * parseClipsData replace the whole list, taking the array from data or from data.clips. appendClip
 * adds a single clip, parsed from the data object, to the list already held. getClips returns that
 * same list object.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.Clips;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipParser {
    /**
     * Created empty in the constructor, so getClips and appendClip work before any full list has
     * been parsed. parseClipList and parseClipsData later replace it as a whole.
     */
    private ArrayList<Clips> clips;

    public ClipParser(Context context){
        clips = new ArrayList<>();
    }

    private static Clips parseClip(JSONObject jsonObject) {

        Clips clip = new Clips();
        try {
            clip.setId(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Coordinates, like width and height below, are stored as strings and are not
            // converted to numbers here.
            clip.setX0(jsonObject.getString("x0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setY0(jsonObject.getString("y0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setX1(jsonObject.getString("x1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setY1(jsonObject.getString("y1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setPageId(jsonObject.getString("page_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            clip.setVolumeId(jsonObject.getString("volume_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setTitleId(jsonObject.getString("title_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setTitleType(jsonObject.getString("title_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setKey(jsonObject.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setDeleted(jsonObject.getString("deleted"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setCreated(jsonObject.getString("created"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // is_featured and deleted are also stored as strings, not as booleans.
            clip.setIsFeatured(jsonObject.getString("is_featured"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setFeaturedOn(jsonObject.getString("featured_on"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setPageNum(jsonObject.getString("page_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            clip.setTitleName(jsonObject.getString("title_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setVolumeName(jsonObject.getString("volume_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setThumbUrl(jsonObject.getString("thumb_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setOriginalUrl(jsonObject.getString("original_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setCaption(jsonObject.getString("caption"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setClipType(jsonObject.getString("cliptype"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setCategoryId(jsonObject.getString("category_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setWidth(jsonObject.getString("width"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            clip.setHeight(jsonObject.getString("height"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clip;
    }


    public static ArrayList<Clips> parseClips(JSONArray jsonArray) {

        ArrayList<Clips> items = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            // The try sits inside the loop, so an element that is not an object is skipped and
            // parsing goes on. For example, [clipA, 5, clipB] yields two clips.
            try {
                items.add(parseClip(jsonArray.getJSONObject(j)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns the live list. A later appendClip shows up in a list fetched earlier, unless a parse
     * call has replaced the list in between.
     */
    public ArrayList<Clips> getClips() {
        return clips;

    }

    public void parseClipList(JSONObject jsonObject) {
        try {
            // A false status returns early and leaves the previous list in clips untouched.
            if (!(jsonObject.getBoolean("status"))) {
                return;
            }
            clips = parseClips(jsonObject.getJSONArray("data"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void parseClipsData(JSONObject jsonObject) {
        try {
            if (!(jsonObject.getBoolean("status"))) {
                return;
            }
           JSONObject  data= jsonObject.getJSONObject("data");
            // If data has no clips key, the current list is kept; if it has one, the list is
            // replaced.
            if(!data.has("clips")){
                return;
            }
            clips = parseClips(data.getJSONArray("clips"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendClip(JSONObject jsonObject){
        try {
            if (!(jsonObject.getBoolean("status"))) {
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            // Here data is a single clip object, not an array, and the clip is appended after any
            // clips already held.
            clips.add(parseClip(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

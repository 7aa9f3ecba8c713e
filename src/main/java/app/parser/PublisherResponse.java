/*
 * Parses a publisher page response. When status is true, it reads the data object's sections
 * array, parses the publisher object into the held PublicationDetail, then scans the sections for
 * gallery lists and attaches each parsed item_set to that publisher. getPublisher returns an empty
 * PublicationDetail until a parse succeeds.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralvotor.app.core.PublicationDetail;

public class PublisherResponse {
    private PublicationDetail publisher = new PublicationDetail();

    public PublicationDetail getPublisher() {
        return this.publisher;
    }

    public void parse(JSONObject json) {
        try {
            if (Boolean.valueOf(json.getBoolean("status"))) {
                JSONObject feedJson = json.getJSONObject("data");
                // sections is read before the publisher, so a response without sections throws
                // here. The publisher then stays the empty object even if publisher data is
                // present.
                JSONArray sections = feedJson.getJSONArray("sections");
                this.publisher = PublisherParser.parsePublisher(feedJson.getJSONObject("publisher"));
                JSONArray item_set = null;
                int i = 0;
                // A section is used only when its code equals title-publisher-gallery, ignoring
                // case, and its section_id names one of five lists. list-newspaper goes to
                // setPopularItems, list-magazine to setLatestItems, list-book to setIssues,
                // list-comic to setSections and list-journal to setBookmarks. A later section with
                // the same id replaces the earlier list.
                while (i < sections.length()) {
                    try {
                        JSONObject jsonObject = sections.getJSONObject(i);
                        String code = jsonObject.getString("code");
                        String sectionId = jsonObject.getString("section_id");
                        // Each check has its own catch, so a matching section without item_set
                        // skips only that list and the loop goes on.
                        try {
                            if (sectionId.equalsIgnoreCase("list-newspaper") && code.equalsIgnoreCase("title-publisher-gallery")) {
                                item_set = jsonObject.getJSONArray("item_set");
                                this.publisher.setPopularItems(ItemListParser.parseItems(item_set));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sectionId.equalsIgnoreCase("list-magazine") && code.equalsIgnoreCase("title-publisher-gallery")) {
                                item_set = jsonObject.getJSONArray("item_set");
                                this.publisher.setLatestItems(ItemListParser.parseItems(item_set));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sectionId.equalsIgnoreCase("list-book") && code.equalsIgnoreCase("title-publisher-gallery")) {
                                item_set = jsonObject.getJSONArray("item_set");
                                this.publisher.setIssues(ItemListParser.parseItems(item_set));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sectionId.equalsIgnoreCase("list-comic") && code.equalsIgnoreCase("title-publisher-gallery")) {
                                item_set = jsonObject.getJSONArray("item_set");
                                this.publisher.setSections(ItemListParser.parseItems(item_set));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sectionId.equalsIgnoreCase("list-journal") && code.equalsIgnoreCase("title-publisher-gallery")) {
                                item_set = jsonObject.getJSONArray("item_set");
                                this.publisher.setBookmarks(ItemListParser.parseItems(item_set));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // i is advanced inside the try. If reading a section, its code or its
                        // section_id throws, the increment is skipped. The method therefore
                        // returns instead of retrying the same index forever, and it keeps the
                        // publisher and any lists set so far.
                        i++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

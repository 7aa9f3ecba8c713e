/*
 * Builds CatalogData entries from a catalog response whose data object holds a sections array. For
 * each section, parse copies the common fields, then uses the section's code to pick which item
 * parser reads its item_set and which CatalogData setter receives the result. Codes are compared
 * without regard to case, and a code that matches no group leaves every item list unset. Sections
 * are appended to one list created in the constructor and never cleared, so calling parse again
 * adds to the earlier results.
 */
package app.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralvotor.app.core.CatalogData;

public class SectionParser {
    /**
     * Final and filled only by parse. getSections returns this same list object, so callers see
     * later additions.
     */
    private final ArrayList<CatalogData> sections;

    public SectionParser() {
        sections = new ArrayList<>();
    }

    public ArrayList<CatalogData> getSections() {
        return sections;
    }

    public void parse(JSONObject jsonObject) {
        int total_sections;
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            // A false status returns before any section is read, leaving the list as it was.
            if (!bStatus) {
                return;
            }

            // data must be an object that contains a sections array. If either is missing, the
            // outer catch ends parsing with nothing added.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonAllSection = data.getJSONArray("sections");

            if (data.has("total_sections")) {
                total_sections = data.getInt("total_sections");
            }

            // A JSONException that escapes the per-field try blocks, such as one from
            // getJSONObject here or from the code lookup below, jumps to the outer catch and
            // abandons the remaining sections. Sections already added stay in the list.
            for (int i = 0; i < jsonAllSection.length(); i++) {
                JSONObject section = jsonAllSection.getJSONObject(i);
                CatalogData observable = new CatalogData();

                try {
                    observable.setUserName(section.getString("section_id"));
                } catch (JSONException e) {
                    // Falls back to "id"; if that is missing too, parsing of all sections stops
                    observable.setUserName(section.getString("id"));
                    e.printStackTrace();
                }

                try {
                    observable.setUserId(section.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    observable.setStatus(section.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Because this runs after the name step, a present display_name replaces the name
                // value. When display_name is absent, the name stays.
                try {
                    if (section.has("display_name")) {
                        observable.setStatus(section.getString("display_name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    observable.setMessage(section.getString("desc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    observable.setDeviceId(section.getString("img"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    observable.setLanguageCode(section.getString("item_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // content_type is read after item_type into the same setter, so when both keys
                // exist content_type wins. A missing content_type keeps the item_type value.
                try {
                    observable.setLanguageCode(section.getString("content_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getBoolean fails for a missing or non-boolean view_all, which leaves the loaded
                // flag untouched while later fields still parse.
                try {
                    observable.setLoaded(section.getBoolean("view_all"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    observable.setUserType(section.getString("view_all_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // view_all_data is kept as a raw JSONObject. A missing key or a value of
                    // another type skips only this setter.
                    observable.setUserJson(section.getJSONObject("view_all_data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This lookup sits outside any inner try. A section without code throws to the
                // outer catch, so neither it nor any later section is added, even though setUserId
                // above tolerated the same missing key.
                String key = section.getString("code");

                // Each code group below sits in its own try, so a missing or non-array item_set
                // leaves only that list unset and the section is still added.
                try {
                    if (key.equalsIgnoreCase("publisher-gallery")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setPublications(PublisherParser.parsePublishers(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("language")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setLanguages(LanguageParser.parseLanguages(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Three codes share the category parser. For example, a code of TAGS-GALLERY
                // matches here because of equalsIgnoreCase and fills setDigicases.
                try {
                    if (key.equalsIgnoreCase("category") || key.equalsIgnoreCase("tags-gallery")
                            || key.equalsIgnoreCase("subtags-gallery")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setDigicases(CategoryParser.parseCategoryArray(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("character-gallery")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setShelves(TagParser.parseTags(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("promotional-banner")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setGenres(BannerItemParser.parseBanners(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("full-banner")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setTags(BannerParser.parseBanners(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("rich-banner")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setPublishers(BannerParser2.parseBanners(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every listed code, matched without regard to case, feeds item_set through
                // ItemListParser into setTitles. A section whose code is in none of the groups
                // gets no item list at all.
                try {
                    if (key.equalsIgnoreCase("title-tag-gallery")
                            || key.equalsIgnoreCase("title-deals")
                            || key.equalsIgnoreCase("title-publisher-gallery")
                            || key.equalsIgnoreCase("title-just-published-gallery")
                            || key.equalsIgnoreCase("previous-issues-gallery")
                            || key.equalsIgnoreCase("previous-issues-gallery")
                            || key.equalsIgnoreCase("also-bought")
                            || key.equalsIgnoreCase("other-publications")
                            || key.equalsIgnoreCase("title-offer-gallery")
                            || key.equalsIgnoreCase("api-recommendation")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setTitles(ItemListParser.parseItems(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("clips") || key.equalsIgnoreCase("title-clips")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setClips(ClipParser.parseClips(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (key.equalsIgnoreCase("city-gallery")) {
                        JSONArray item_set = section.getJSONArray("item_set");
                        observable.setLibraries(LocationParser.parseLocations(item_set));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The section is added after all groups run, whether or not any item list was
                // filled.
                sections.add(observable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

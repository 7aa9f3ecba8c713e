/*
 * Callback pair: a loading notice, then a list of GeoLocation items.
 */
package app.listener;

import com.ralvotor.app.core.GeoLocation;

import java.util.ArrayList;

public interface ListItemsListener {
    void onLoading();
    void onItems(ArrayList<GeoLocation> items);
}

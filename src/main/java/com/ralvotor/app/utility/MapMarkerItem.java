/*
 * Cluster item for the Maps clustering utility that holds only a fixed position built from
 * latitude and longitude. Title and snippet are null, so the markers carry no text.
 */
package com.ralvotor.app.utility;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapMarkerItem implements ClusterItem {

    private final LatLng mPosition;

    public MapMarkerItem(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}

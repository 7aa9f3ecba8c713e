// Stand-in for Google Maps' Projection (play-services-maps, not on the class path): what part of
// the world a map of the given size in pixels shows for a camera position (Web Mercator, 256 dp
// world tiles at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double worldPx = 256.0 * density * Math.pow(2.0, camera.zoom);
        double centerX = (camera.target.longitude + 180.0) / 360.0 * worldPx;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx;
        double west = -180.0;
        double east = Math.nextDown(180.0);
        if (widthPx < worldPx) {
            west = (centerX - widthPx / 2.0) / worldPx * 360.0 - 180.0;
            east = (centerX + widthPx / 2.0) / worldPx * 360.0 - 180.0;
        }
        double north = latitudeAt(Math.max(0.0, centerY - heightPx / 2.0), worldPx);
        double south = latitudeAt(Math.min(worldPx, centerY + heightPx / 2.0), worldPx);
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double latitudeAt(double y, double worldPx) {
        double n = Math.PI * (1 - 2 * y / worldPx);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}

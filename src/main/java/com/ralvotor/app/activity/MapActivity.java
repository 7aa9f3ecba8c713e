/*
 * Shows locations as clustered markers on a map and opens LocationDetailActivity when a marker is
 * tapped. The steps run in order: onCreate asks for fine location permission, and a grant (already
 * held or given now) lets GeoLocationLoader fetch locations. onItems then stores the locations and
 * requests the map, and onMapReady sets up the ClusterManager and adds one marker per location.
 * markerLocations links each marker item back to its GeoLocation for the click handler.
 */
package com.ralvotor.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralvotor.app.R;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.utility.MapMarkerItem;

import app.account.GeoLocationLoader;
import app.account.RwHelper;
import app.listener.ListItemsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends MyActivity implements com.google.android.gms.maps.OnMapReadyCallback,
        com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<MapMarkerItem>, ListItemsListener {


    public ArrayList<GeoLocation> locations;
    private Context context;
    private MapActivity activityRef;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private GeoLocationLoader locationHelper;
    /**
     * Recreated in initMap each time items arrive, filled in addClusterItems, and read in
     * onClusterItemClick.
     */
    private HashMap<MapMarkerItem, GeoLocation> markerLocations;
    private com.google.maps.android.clustering.ClusterManager<MapMarkerItem> clusterManager;

    private void openLocationDetail(GeoLocation location){
        Intent intent = new Intent(activityRef, LocationDetailActivity.class);
        intent.putExtra("geoLocation", location);
        activityRef.startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Request code 1 ties this request to the matching case in onRequestPermissionsResult. When
     * the permission is already granted, locations are fetched straight away.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            locationHelper.fetchLocations();
        }
    }

    /**
     * The map is requested only while none is held. onMapReady adds markers from locations, so
     * locations must be set before this runs.
     */
    private void initMap() {
        markerLocations = new HashMap<>();
        if (googleMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            if(mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Builds one MapMarkerItem per location from its latitude and longitude, records each against
     * its GeoLocation, and adds all of them to the cluster manager in one batch.
     */
    private void addClusterItems() {
        List<MapMarkerItem> offsetItems = new ArrayList<>();
        for (int i=0; i<locations.size(); i++){
            double lat = locations.get(i).getLatitude();
            double lng = locations.get(i).getLongitude();
            MapMarkerItem offsetItem = new MapMarkerItem(lat, lng);
            offsetItems.add(offsetItem);
            markerLocations.put(offsetItem, locations.get(i));
        }
        clusterManager.addItems(offsetItems);
    }

    /**
     * Only shows a toast when the network is down and does not stop the load.
     */
    @Override
    public void onLoading() {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
    }

    /**
     * Manipulates the map once available.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            RwHelper.showToast(getApplicationContext(), "Sorry! unable to create maps");
        } else {
            // My-location display is turned on here. This call is reached only after the fine
            // location permission was granted, because locations are fetched only then.
            this.googleMap.setMyLocationEnabled(true);
            //Centre the map with specific zoom level
            this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(22.020258, 79.243983), 4f));

            // The ClusterManager is given the map's camera-idle and marker-click events, so it can
            // regroup markers after camera moves and route taps to onClusterItemClick.
            clusterManager = new com.google.maps.android.clustering.ClusterManager<>(this, this.googleMap);
            this.googleMap.setOnCameraIdleListener(clusterManager);
            this.googleMap.setOnMarkerClickListener(clusterManager);
            clusterManager.setOnClusterItemClickListener(this);

            addClusterItems();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapcontent);

        super.initActivity("Newspapers by Location");

        context = this;
        activityRef = this;

        locationHelper = new GeoLocationLoader(this);
        requestLocationPermission();
        RwHelper.logScreenView(activityRef, "Maps");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, since this request asks for a single permission.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationHelper.fetchLocations();
                } else {
                    // Without the permission the screen cannot work, so it closes.
                    showToastShort("You need to provide permission");
                    finish();
                }
            }
        }
    }

    /**
     * Looks up the tapped item's GeoLocation and opens its detail screen. Returning false does not
     * report the click as consumed.
     */
    @Override
    public boolean onClusterItemClick(MapMarkerItem mapItem) {
        openLocationDetail(markerLocations.get(mapItem));
        return false;
    }

    /**
     * ListItemsListener callback: stores the locations and starts map setup, which adds the
     * markers once the map is ready.
     */
    @Override
    public void onItems(ArrayList<GeoLocation> items) {
        this.locations = items;
        initMap();
    }
}

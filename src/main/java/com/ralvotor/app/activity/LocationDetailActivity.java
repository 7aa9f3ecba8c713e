/*
 * Shows one map location's details and the publications available there. onCreate reads the
 * GeoLocation from the intent and asks LocationTitlesHelper for its titles, and the result arrives
 * in onPublicationsLoaded or onPublicationsUnavailable. A non-empty result is stored in
 * publications and triggers addHeaderView, which fills the header and requests the map. onMapReady
 * then places a marker and builds the grid adapter from publications, so the grid appears only
 * after both the titles and the map are ready.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvotor.app.R;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.views.ExpandedGridView;
import com.ralvotor.app.views.MyTextView;

import app.account.LocationTitlesHelper;
import app.account.RwHelper;
import app.adapter.IssueListAdapter;

import java.util.ArrayList;

public class LocationDetailActivity extends MyActivity implements com.google.android.gms.maps.OnMapReadyCallback {

    private LocationDetailActivity activityRef;

    private GeoLocation location;
    private MyTextView noDataText;
    private Context context;
    private ExpandedGridView gridView;
    private LinearLayout contentLayout;
    private CircularProgressView progressView;
    private RelativeLayout container;
    /**
     * Built with this activity, which it reports back to through the two onPublications callbacks.
     */
    private LocationTitlesHelper publicationsLoader;
    private ArrayList<OfferDetails> publications;
    private IssueListAdapter publicationsAdapter;
    private com.google.android.gms.maps.GoogleMap googleMap;

    /**
     * Returns early when there is no context. Any exception inside, such as a missing map
     * fragment, is only logged; in that case neither the header nor the grid appears.
     */
    private void addHeaderView() {
        if(context == null){
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View detailsView = inflater.inflate(R.layout.location_description, null);
            TextView publisherName = (TextView) detailsView.findViewById(R.id.tv_publisher_name);
            TextView publicationCount = (TextView) detailsView.findViewById(R.id.tv_publication_count);
            publisherName.setText(location.getName());
            publicationCount.setText(location.getAddress() + " Publications");

            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            // The grid adapter is created only in onMapReady below. The publication grid therefore
            // depends on that call arriving.
            mapFragment.getMapAsync(this);
            container.addView(detailsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPublications() {
        publicationsLoader = new LocationTitlesHelper(activityRef);
        publicationsLoader.fetchTitlesByLocation(location);
    }

    /**
     * Binds the views and hides both the no-data text and the content area. The content area
     * becomes visible only once publications load.
     */
    private void setupDrawer() {
        gridView = (ExpandedGridView) findViewById(R.id.gvExpanded);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);

        noDataText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and shows the no-data string, leaving the content area as it was.
     */
    private void showEmptyState() {
        if (progressView != null){
            progressView.setVisibility(View.GONE);
        }
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.no_data_txt);
    }

    /**
     * Runs after the getMapAsync request in addHeaderView, by which time publications has been
     * set. It centres the camera on the location at zoom 8 with a marker, sets the column count,
     * and builds the grid adapter before calling setExpanded(true).
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        MarkerOptions markerTwo = new MarkerOptions();
        markerTwo.position(new LatLng(lat, lng));

        //Centre the map with specific zoom level
        this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 8f));
        this.googleMap.addMarker(markerTwo);
        updateColumnCount();
        publicationsAdapter = new IssueListAdapter(context, publications, true);
        gridView.setAdapter(publicationsAdapter);
        gridView.setExpanded(true);
    }

    /**
     * Finishes without calling super and uses the left_in/right_out transition, which is the
     * reverse of the right_in/left_out pair MapActivity uses when it opens this screen.
     */
    @Override
    public void onBackPressed() {
        unregisterCartReceiver();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail);

        context = this;
        activityRef = this;

        setupDrawer();
        // Expects the caller to pass a GeoLocation under "geoLocation", as MapActivity does.
        location = (GeoLocation) getIntent().getExtras().getSerializable("geoLocation");
        String locationName = location.getName();
        // Capitalises the first letter for the title, so "abc" becomes "Abc". A name of one
        // character or fewer becomes empty, and any exception, such as one from a null name, also
        // yields an empty name.
        try {
            if (locationName.length() > 1) {
                locationName = Character.toUpperCase(locationName.charAt(0)) + locationName.substring(1);
            } else {
                locationName = "";
            }
        } catch(Exception e) {
            locationName = "";
        }
        super.initActivity("Newspapers from " + locationName);
        loadPublications();

        String source = "LocationDetail : " + locationName;
        RwHelper.logScreenView(activityRef, source);

    }

    private void unregisterCartReceiver() {
    }

    /**
     * Tablets always get 3 columns, and other devices get RwHelper.getGridScale of the pixel
     * width. onConfigurationChanged in this class does not recompute it.
     */
    private void updateColumnCount() {
        DisplayMetrics metrics = RwHelper.getDisplayMetrics2(context);
        int width = metrics.widthPixels;
        int columnCount;

        if (getResources().getBoolean(R.bool.isTablet)) {
            columnCount = 3;
        } else {
            columnCount = RwHelper.getGridScale(width);
        }
        gridView.setNumColumns(columnCount);
        gridView.invalidate();
    }

    @Override
    public void onDestroy() {
        unregisterCartReceiver();
        super.onDestroy();
    }

    public void onPublicationsUnavailable() {
        showEmptyState();
    }

    /**
     * A null list is treated as unavailable. Otherwise the content area is shown and the spinner
     * hidden; a non-empty list is stored and builds the header, while an empty one shows the
     * no-data text.
     */
    public void onPublicationsLoaded(ArrayList<OfferDetails> offerDetailsList) {
        if(offerDetailsList == null) {
            onPublicationsUnavailable();
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        if (progressView != null){
            progressView.setVisibility(View.GONE);
        }
        if (offerDetailsList != null && offerDetailsList.size() > 0) {
            publications = offerDetailsList;
            addHeaderView();
        } else {
            showEmptyState();
        }
    }
}

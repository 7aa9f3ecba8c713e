/*
 * Asks for fine-location permission on the home and type screens. It also picks, from a list of
 * geo-locations, the entry closest to the device's last known network position. fetchGeoLocations
 * only starts a GeoLocationLoader, whose result goes to the activity. getNearestLocation is given
 * a list and returns one entry or null.
 */
package app.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.TypeActivity;
import com.ralvotor.app.core.GeoLocation;

import java.util.ArrayList;

/**
 * Locates User and finds out nearest location;
 */
public class NearbyLocationHelper {

  /**
   * Linear scan where the first entry seeds the minimum and a later entry replaces it only when
   * strictly closer, so ties keep the earlier index. For example, distances of 500, 200 and 200
   * metres return index 1. A null list returns 0.
   */
  private int nearestIndex(final Location currentLocation, final ArrayList<GeoLocation> list) {
    if (list == null) {
      return 0;
    }
    int nearestIndex = 0;
    double latitude;
    double longitude;
    float nearestDistance = 0f;
    float tempDistance;
    for (int i = 0; i < list.size(); i++) {
      latitude = list.get(i).getLatitude();
      longitude = list.get(i).getLongitude();
      // A Location without a provider is built only so that distanceTo can measure, in metres,
      // from the current position.
      Location location = new Location("");
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      tempDistance = currentLocation.distanceTo(location);
      if (i == 0) {
        nearestDistance = tempDistance;
        nearestIndex = 0;
      }
      if (nearestDistance > tempDistance) {
        nearestDistance = tempDistance;
        nearestIndex = i;
      }
    }
    return nearestIndex;
  }

  public void fetchGeoLocations(final Activity activity) {
    GeoLocationLoader geoLocationLoader = new GeoLocationLoader(activity);
    geoLocationLoader.fetchLocations();
  }

  public void checkLocationForHome(HomeActivity activity) {
    requestLocationPermission(activity);
  }

  /**
   * Nothing happens when the permission is already granted. If the system says a rationale should
   * be shown, the dialog asks first and requests on OK; otherwise the request is made directly.
   * Both paths use request code 1212, and the activity's permission result handler receives that
   * same code.
   */
  private void requestLocationPermission(final Activity activity) {
    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
          Manifest.permission.ACCESS_FINE_LOCATION)) {
        showLocationRationale(activity);
      } else {
        ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1212);
      }
    }
  }

  private void showLocationRationale(final Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Allow Paperstand to use the location");
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setMessage("We show personalized content as per your location.");
    // Cancel only closes the dialog, and no permission request is made.
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1212);
      }
    });
    builder.show();
  }

  private boolean hasLocationPermission(final Context context) {
    // Only checks the current grant and never prompts the user.
    return (context.checkCallingOrSelfPermission(
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

  }

  /**
   * Returns null when permission is missing, no LocationManager is available, the network
   * provider has no cached fix, or the list is empty. No new location update is requested; only
   * the last known network fix is used.
   */
  public GeoLocation getNearestLocation(final Context context, final ArrayList<GeoLocation> list) {
    if (!hasLocationPermission(context)) {
      return null;
    }
    Location location = null;
    try {
      LocationManager locationManager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager == null) {
        return null;
      }
      // Uses the cached fix from the network provider and never requests a fresh update.
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (location == null) {
        return null;
      }
    } catch (SecurityException se) {
    }
    // An empty list returns null. For a non-empty list, nearestIndex returns an index between 0
    // and size minus one.
    if (list.isEmpty()) {
      return null;
    }
    return list.get(nearestIndex(location, list));
  }

  public void checkLocationForType(TypeActivity activity) {
    requestLocationPermission(activity);
  }
}

/*
 * Tracks the device position through a Google Play services fused-location client, and keeps one
 * fix in shared preferences so a position is available before any new fix arrives. The constructor
 * loads the stored "lat;lng" string into lastLocation. requestLocation then either hands that
 * cached Location to the caller's callback or calls connect, which builds the client and request
 * on demand. When the client connects, onConnected delivers the fused last location or, if there
 * is none, starts repeating updates that reach locationListener; both paths update lastLocation,
 * try to persist it and notify the single current callback. disconnect stops updates and drops the
 * client so the next connect rebuilds it, and the remaining methods check providers and OpenGL ES
 * support, reverse-geocode coordinates, build map links and show location dialogs.
 */
package com.jalrolix.mocha.helper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.firebase.FeatureFlags;

import app.listener.OnBooleanResultListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private static final String TAG = LocationHelper.class.getSimpleName();
    private static LocationHelper instance;
    private ApplicationController application;
    private Context context;
    private Resources resources;

    private LocationManager locationManager;
    /**
     * Same preferences file that LogUploader opens; it holds PREF_AROUND_LOCATION and
     * PREF_LOCATION_NOT_SHOW_AGAIN.
     */
    private SharedPreferences preferences;
    /**
     * Raw stored "lat;lng" string; once it is non-empty, saveLocation stops writing, so it keeps
     * the first persisted fix.
     */
    private String savedLocation;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Only one listener at a time: setCallback and requestLocation overwrite it, and every later
     * fix or failure goes to whichever callback was set last.
     */
    private LocationCallback callback;
    /**
     * Latest fix from Play services, or the one parsed from preferences at construction;
     * requestLocation can serve it without connecting.
     */
    private Location lastLocation;

    private LocationHelper(ApplicationController application) {
        this.application = application;
        this.context = application.getApplicationContext();
        this.resources = context.getResources();

        preferences = application.getSharedPreferences("com.jalrolix.reeng.app",
                Context.MODE_PRIVATE);

        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        // Loading here lets getLastLocation and hasSavedLocation answer before any connection is
        // made.
        loadSavedLocation();
    }

    // true when either location permission is denied
    private boolean hasLocationPermission() {
        return PermissionUtils.isPermissionDenied(application, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PermissionUtils.isPermissionDenied(application, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(application)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        // High-accuracy updates are requested every 10 s (10 * 1000 ms) and handled no faster than
        // once per second; they only start when onConnected finds no last location.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        public void onConnected(Bundle arg0) {
            // disconnect nulls the client and request, so this guards against the callback running
            // after a disconnect.
            if (apiClient == null || locationRequest == null || locationListener == null) return;
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location == null) {
                // With no cached fix, repeating updates start and keep running until disconnect
                // removes them; their results arrive in locationListener.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
            } else {
                lastLocation = location;
                saveLocation(lastLocation);
                if (callback != null)
                    callback.onLocationReceived(location);

                Logger.debug(TAG, "onConnected: +");
            }
        }

        // Suspension and connection failure both report onFail to the current callback, and no
        // retry is scheduled here.
        public void onConnectionSuspended(int arg0) {
            if (callback != null)
                callback.onFail();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        public void onConnectionFailed(ConnectionResult result) {
            if (callback != null)
                callback.onFail();
        }
    };

    /**
     * Receives each repeating update; a null fix is ignored, so the callback is not told about it.
     */
    private com.google.android.gms.location.LocationListener locationListener = new com.google.android.gms.location.LocationListener() {
        public void onLocationChanged(Location location) {
            Logger.debug(TAG, "locationListener: onLocationChanged-: ");
            if (location != null) {
                lastLocation = location;
                saveLocation(lastLocation);

                if (callback != null)
                    callback.onLocationReceived(location);
            }
        }
    };

    /**
     * The stored format is latitude and longitude joined by ';', so "21.03;105.85" splits into two
     * parts and becomes a Location with provider name "gps". A value that does not split into
     * exactly two parts leaves lastLocation unchanged.
     */
    public void loadSavedLocation() {
        savedLocation = preferences.getString("PREF_AROUND_LOCATION", null);
        if (!TextUtils.isEmpty(savedLocation)) {
            String[] loc = savedLocation.split(";");
            if (loc != null && loc.length == 2) {
                Location location = new Location("gps");
                location.setLatitude(TextHelper.parseDouble(loc[0], 0.0));
                location.setLongitude(TextHelper.parseDouble(loc[1], 0.0));
                lastLocation = location;
            }
        }
    }

    /**
     * A stored string that did not split into two parts gives false until some fix sets
     * lastLocation.
     */
    public boolean hasSavedLocation() {
        return !TextUtils.isEmpty(savedLocation) && lastLocation != null;
    }

    /** The last known position (null before the first fix or saved one). */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Reports false instead of failing when the system location service was not available at
     * construction.
     */
    public boolean isGpsEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isAnyProviderEnabled() {
        return isGpsEnabled() || isNetworkEnabled();
    }

    public boolean isNetworkEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Both providers must be on; requestLocation uses this to decide whether a cached fix is
     * served at once.
     */
    public boolean isGpsAndNetworkEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGlEsV2Supported() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        Logger.debug(TAG, "glEsVersionV2Available---getGlEsVersion : " + info.getGlEsVersion() + " reqGlEsVersion: " + info.reqGlEsVersion);
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0 and 0x30001 (3.1) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }

    public void clearSavedLocation() {
        if (preferences != null)
            preferences.edit().putString("PREF_AROUND_LOCATION", null).apply();
    }

    /**
     * Does nothing while either location permission is denied, because hasLocationPermission
     * reports true then. Otherwise it rebuilds the client if disconnect cleared it and starts
     * connecting, and the result comes back through connectionCallbacks.
     */
    public void connect() {
        if (hasLocationPermission())
            return;

        if (apiClient == null || locationRequest == null)
            buildApiClient();

        apiClient.connect();
    }

    public void disconnect() {
        // Updates are removed only from a connected client, but the fields are cleared in every
        // case so the next connect builds a fresh client and request.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            apiClient.disconnect();
        }
        apiClient = null;
        locationRequest = null;
    }

    /**
     * Lazily creates the single instance; the application argument is used only on the first call
     * and ignored afterwards.
     */
    public static synchronized LocationHelper getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new LocationHelper(application);
        }
        return instance;
    }

    public void showLocationImprovementDialog(BaseSlidingFragmentActivity context, OnViewObjectListener listener) {
        // Skipped entirely once the user has ticked the checkbox in an earlier dialog.
        if (preferences != null &&
                preferences.getBoolean("PREF_LOCATION_NOT_SHOW_AGAIN", false)) {
            return;
        }

        String ok = resources.getString(R.string.setting);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.location_improvement_title);
        String msg = resources.getString(R.string.location_improvement_des);

        // The checkbox state is written back to PREF_LOCATION_NOT_SHOW_AGAIN when the dialog
        // reports it; the numeric argument and listener are passed to DialogHelper unchanged.
        DialogHelper.getInstance().showCheckableDialog(context, title, msg, ok, cancel, listener, null, 1019, true, true, new OnBooleanResultListener() {
            @Override
            public void onResult(boolean isChecked) {
                if (preferences != null) {
                    preferences.edit().putBoolean("PREF_LOCATION_NOT_SHOW_AGAIN", isChecked).apply();
                }
            }
        });
    }

    public boolean isRemoteFeatureEnabled() {
        return FeatureFlags.getInstance(application).isEnabled();
    }

    public void showEnableLocationDialog(BaseSlidingFragmentActivity context, OnViewObjectListener listener) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.note_title);
        String msg = resources.getString(R.string.need_turn_on_location);

        DialogHelper.getInstance().showConfirmDialog(context, title, msg, ok, cancel, listener, null, 1019);
    }

    public void showInstallPlayServicesDialog(BaseSlidingFragmentActivity context, OnViewObjectListener listener) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.note_title);
        String msg = resources.getString(R.string.need_install_play_service);

        DialogHelper.getInstance().showConfirmDialog(context, title, msg, ok, cancel, listener, null, 142);
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for a fine, low-power provider that also reports altitude, bearing and speed and may
     * cost money; passing true limits the choice to enabled providers. It uses the manager passed
     * in, not the field.
     */
    public String getBestProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Reverse-geocodes to at most one result in the default locale and returns its address lines
     * joined with ", "; it returns null when there is no result or the lookup throws IOException.
     */
    public String getAddressFromCoordinates(final double lat, final double lon) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List addresses = geocoder.getFromLocation(lat, lon, 1);//try catch
            if (addresses.size() > 0) {
                StringBuilder sbAddress = new StringBuilder();

                Address address = (Address) addresses.get(0);

                // Address line indices run from 0 through getMaxAddressLineIndex inclusive, and
                // empty lines are skipped.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (!TextUtils.isEmpty(address.getAddressLine(i))) {
                        sbAddress.append(address.getAddressLine(i));
                        sbAddress.append(", ");
                    }
                }
                // Trims the trailing separator: lines "12 Main St" and "Town" build "12 Main St,
                // Town, " (18 chars), and deleting the last 2 leaves "12 Main St, Town". If every
                // line was empty, the builder stays empty and an empty string is returned.
                int lenLastSeparate = ", ".length();
                int lengthAddress = sbAddress.length();
                if (lengthAddress > 2)
                    sbAddress.delete(lengthAddress - lenLastSeparate, lengthAddress);

                return sbAddress.toString();
            }
        } catch (IOException e) {
            Logger.error(TAG, "Exception", e);
        }

        return null;
    }

    /**
     * Build route url.
     *
     * @param origin      the origin
     * @param destination the destination
     * @return the url
     */
    public String buildRouteUrl(LatLng origin, LatLng destination) {
        // String.valueOf writes doubles with '.' whatever the locale, so an origin of 10.5, 106.7
        // gives saddr=10.5,106.7; the indexed placeholders put origin first, then destination.
        return String.format("http://maps.google.com/maps?saddr=%1$s,%2$s&daddr=%3$s,%4$s",
                String.valueOf(origin.latitude), String.valueOf(origin.longitude),
                String.valueOf(destination.latitude), String.valueOf(destination.longitude));
    }

    /**
     * Build place url string.
     *
     * @param placeCenter  the place center
     * @return the string
     */
    public String buildPlaceUrl(LatLng placeCenter, String name) {
        // Puts the point as q=loc:lat,lng with the name in parentheses as a label and zoom level
        // 14; the name is inserted as given.
        return String.format("http://maps.google.com/maps?q=loc:%1$s,%2$s(%3$s)&z=14",
                String.valueOf(placeCenter.latitude), String.valueOf(placeCenter.longitude), name);
    }

    public void requestLocation(LocationCallback callback) {
        // Stored first so that a connection started below reports to this callback.
        this.callback = callback;

        // With GPS or network off and a cached fix present, the cached fix is delivered at once
        // instead of waiting for a new one.
        if (!isGpsAndNetworkEnabled() && lastLocation != null) {
            this.callback.onLocationReceived(lastLocation);
            return;
        }

        // With both providers on, a cached fix is reused only while the client is already
        // connected.
        if (lastLocation != null && apiClient != null && apiClient.isConnected()) {
            if (this.callback != null)
                this.callback.onLocationReceived(lastLocation);
            return;
        }

        // Otherwise the result arrives later through onConnected or locationListener, or as
        // onFail; if a permission is denied, connect returns and the callback hears nothing.
        connect();
    }

    public void saveLocation(Location location) {
        if (location == null) {
            return;
        }
        // Only the first fix is persisted: after something is stored, later fixes still update
        // lastLocation but not preferences.
        if (!TextUtils.isEmpty(savedLocation)) {// donot need save
            return;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // Serialised as "lat;lng", the format that loadSavedLocation splits on ';'.
        String location1 = String.valueOf(lat) + ";" + String.valueOf(lng);
        preferences.edit().putString("PREF_AROUND_LOCATION",
                location1).apply();
        savedLocation = location1;
    }

    /**
     * Both methods go to the callback registered last; onFail comes only from connection
     * suspension or connection failure.
     */
    public interface LocationCallback {
        void onLocationReceived(Location location);

        void onFail();
    }
}

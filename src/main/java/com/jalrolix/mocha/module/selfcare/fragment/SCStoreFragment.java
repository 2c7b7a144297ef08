/*
 * Shows a map and a list of self-care stores, filtered by a chosen province and district and sent
 * the device's coordinates when known. initViews starts everything: it asks for the map
 * asynchronously, builds the location client, checks permission and location settings, and fires a
 * first store search with both ids at "0". Each search response refills the shared stores list,
 * which feeds both the adapter and the map markers; markers are drawn only once the map exists.
 * Location comes from the last known fix when the map is ready, or from the Google API client once
 * it connects, and the fix from onConnected triggers a new search. The province and district
 * pickers update the ids, and only a district pick reloads the stores.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.StoreAdapter;
import com.jalrolix.mocha.module.selfcare.listener.StoreListener;
import com.jalrolix.mocha.module.selfcare.model.SCProvince;
import com.jalrolix.mocha.module.selfcare.model.SCStore;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCStore;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.ui.ProgressLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by TabSelfCareActivity, since store selection and both pickers cast activity to
 * it.
 */
public class SCStoreFragment extends BaseKeengFragment implements StoreListener,
        OnMapReadyCallback, PermissionUtils.RequestResultListener, OnViewObjectListener, GoogleMap.OnMyLocationButtonClickListener
        , LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroy.
     */
    Unbinder unbinder;
    @BindView(R.id.marker_option_content)
    AppCompatTextView markerOptionContent;
    @BindView(R.id.marker_option_title)
    AppCompatTextView markerOptionTitle;
    @BindView(R.id.marker_option_progress)
    ProgressLoading markerOptionProgress;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;

    @BindView(R.id.txt_province)
    TextView txtProvince;
    @BindView(R.id.txt_district)
    TextView txtDistrict;

    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.layout_map)
    RelativeLayout layoutMap;
    @BindView(R.id.layout_select)
    LinearLayout layoutSelect;

    @BindView(R.id.layout_select_title)
    LinearLayout layoutSelectTitle;
    @BindView(R.id.layout_select_line)
    LinearLayout layoutSelectLine;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Created in initViews; every successful search hands it the same stores list object.
     */
    private StoreAdapter adapter;

    @BindView(R.id.marker_option_layout)
    RelativeLayout markerOptionLayout;
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;

    @BindView(R.id.fragment_send_location_marker_center_icon)
    AppCompatImageView fragmentSendLocationMarkerCenterIcon;

    @BindView(R.id.fragment_send_location_friend_btn)
    AppCompatImageView fragmentSendLocationFriendBtn;
    private LinearLayoutManager layoutManager;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * Last fix kept from getLastKnownLocation or onConnected; while it is null the store search
     * sends empty latitude and longitude strings.
     */
    private Location location;

    /**
     * "0" means nothing chosen: the district picker refuses to open while provinceId is "0" or
     * null, and the first search sends "0" for both ids.
     */
    private String provinceId = "0";
    private String districtId = "0";

    /**
     * Shared by loadStores, which replaces its content, by the adapter and by showStoreMarkers.
     */
    private ArrayList<SCStore> stores = new ArrayList<>();
    @BindView(R.id.txt_district_title)
    TextView txtDistrictTitle;


    /**
     * Reads the cached fix of the provider LocationHelper picks, keeps it and zooms to it at level
     * 13; an empty provider name or a null fix leaves location and camera unchanged.
     * getLastKnownLocation throws SecurityException without permission, which is only logged;
     * onMapReady calls this only after hasLocationPermission passes.
     */
    private void loadLastKnownLocation() {
        String bestProvider  = LocationHelper.getInstance(ApplicationController.getInstance()).getBestProvider(locationManager);
        if (!TextUtils.isEmpty(bestProvider)) {
            try {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                if (location != null) {
                    this.location = location;
                    LatLng latLngNow = new LatLng(location
                            .getLatitude(), location
                            .getLongitude());
                    moveCameraToLocation(latLngNow, 13.0F);
                }
            } catch (SecurityException e) {
                Logger.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Registers this fragment for the result, then asks separately for fine and for coarse
     * location when each is denied; both use request code 2, the code onRequestPermissionsResult
     * checks.
     */
    private void requestLocationPermissions(){
        PermissionUtils.setRequestResultListener(this);
        if (PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.requestSinglePermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                    2);
        }
        if (PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestSinglePermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                    2);
        }
    }

    private void showStoreMarkers(){
        // The stores may arrive before the map is ready; onMapLoaded shows them later
        if(map != null) map.clear();
        // Beyond the clear nothing is drawn for an empty list, so an empty result leaves a map
        // without markers.
        if(stores.size()>0 && map != null){
            List<LatLng> storeLocations = new ArrayList<>();
            for(SCStore store : stores){
                LatLng storeLocation = new LatLng(store.getLatitude(),store.getLongitude());
                storeLocations.add(storeLocation);
                map.addMarker(new MarkerOptions().position(storeLocation).title(store.getAddr()));
            }

            // The camera fit uses only the first and last store positions, e.g. with three stores
            // the box spans stores 0 and 2, padded by 200 px; with one store both corners are the
            // same point. The 2000 ms zoom to level 14 then replaces the zoom the fit chose while
            // keeping its centre.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(storeLocations.get(0));
            builder.include(storeLocations.get(storeLocations.size()-1));

            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,200);

            map.moveCamera(cu);
            map.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);

        }
    }

    /**
     * Searches stores by province and district ids, adding the current coordinates as decimal
     * strings, or empty strings when no fix is known. A response with data replaces the list,
     * refreshes the adapter and redraws markers; a null response or null data changes nothing.
     */
    private void loadStores(String provinceId,String districtId){
        new SelfCareApi(activity).findStoreByAddr(provinceId, districtId,
                location!=null?""+location.getLatitude():"",
                location!=null?""+location.getLongitude():"",
                new Response.Listener<RestSCStore>() {
            @Override
            public void onResponse(RestSCStore restSCStore) {
                if(restSCStore!=null&&restSCStore.getData()!=null) {

                    stores.clear();
                    stores.addAll(restSCStore.getData());
                    adapter.setStores(stores);
                    adapter.notifyDataSetChanged();

                    showStoreMarkers();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    public static SCStoreFragment newInstance() {
        return new SCStoreFragment();
    }

    /**
     * startLocationUpdates builds it again if it is still null; locationRequest is created in the
     * same call.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Picks one of three steps: with no provider enabled it shows the enable-location dialog, with
     * GPS or network off it shows the improvement dialog, otherwise it starts updates. Both
     * dialogs are given this fragment.
     */
    private void checkLocationSettings() {
        // Check whether location provider is enable
        if (!LocationHelper.getInstance(ApplicationController.getInstance()).isAnyProviderEnabled()) {
            LocationHelper.getInstance(ApplicationController.getInstance()).showEnableLocationDialog(activity,
                    this);
        }
        // Check whether location settings are satisfied
        else if (!LocationHelper.getInstance(ApplicationController.getInstance()).isGpsAndNetworkEnabled()) {
            LocationHelper.getInstance(ApplicationController.getInstance()).showLocationImprovementDialog(activity,
                    this);
        }
        // Location service enable
        else {
            startLocationUpdates();
        }
    }


    /**
     * Updates requested from the client arrive here and are not used; location is set only by
     * loadLastKnownLocation and onLocationReceived.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * When the client is connected and permission is granted it requests updates at once; when not
     * connected it connects, and onConnected requests them once the connection completes.
     * Connected without permission, nothing happens.
     */
    private void startLocationUpdates() {
        // Api client not built yet
        if (apiClient == null) {
            buildGoogleApiClient();
        }


        // apiClient connected
        if (apiClient.isConnected()) {
            // Permission granted
            if (hasLocationPermission()) {
                // Keep checking the location information after connected
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                        locationRequest, this);
            }
        }
        // Connect the Google API client if not connected
        else {
            apiClient.connect();
        }
    }

    /**
     * Runs after apiClient.connect succeeds. Without both permissions it returns and no updates
     * are requested; otherwise a cached fused fix, if any, moves the camera and reloads stores,
     * and periodic updates follow using locationRequest.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Check permission
        if (!hasLocationPermission()) {
            return;
        }
        // Request last location
        else {
            Logger.d(TAG, "onConnected: +");


            // Get location information
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            // Location received
            if (location != null) {
                onLocationReceived(location);
            }
            // Keep checking the location information after connected
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * True only when neither coarse nor fine location is denied; one missing grant is enough to
     * return false.
     */
    private boolean hasLocationPermission() {
        // Check of required location permission has been granted
        return !(PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Registers this fragment for connection callbacks and failures. The request asks for high
     * accuracy about every 10000 ms and accepts updates no faster than every 1000 ms.
     */
    private void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000L)
                .setFastestInterval(1000L);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * When Play services offers a resolution it starts that flow with request code 9000; otherwise
     * it only logs the error code.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Resolve the error
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, 9000);
            } catch (IntentSender.SendIntentException e) {
                Logger.e(TAG, "Exception", e);
            }
        } else {
            Logger.w(TAG, "Location services connection failed with code "
                    + connectionResult.getErrorCode());
        }
    }

    /**
     * Request code 1019 is the one onViewItemAction uses to open location settings; on return,
     * updates start only if GPS and network are both on now, otherwise nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");
        switch (requestCode) {
            // Check location enable state
            case 1019: {
                boolean locationEnable = LocationHelper.getInstance(ApplicationController.getInstance())
                        .isGpsAndNetworkEnabled();
                if (locationEnable) {
                    startLocationUpdates();
                }
            }
            break;
        }
    }

    /**
     * Action 142 opens the market page for the Google Play services package; action 1019 opens the
     * system location settings for a result with the same code, which onActivityResult checks. A
     * missing settings activity is only logged.
     */
    @Override
    public void onViewItemAction(View v, Object object, int actionType) {
        switch (actionType) {
            case 142:
                ActivityNavigator.openMarketApp(activity, "com.google.android.gms");
                break;
            case 1019:
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1019);
                } catch (ActivityNotFoundException ex) {
                    Logger.e(TAG, "Exception" + ex);
                }
                break;
        }
    }





    @Override
    public String createTag() {
        return "SCStoreFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_store;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound from the root given by super.onCreateView before initViews touches
        // any bound field, so this order must hold.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        initViews(rootView);

        return rootView;

    }

    /**
     * Unbinding happens here rather than in onDestroyView, so the bound fields stay set between
     * the two calls; a second unbind would throw.
     */
    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // apiClient is built in initViews, so it exists once the view was created. Updates are
        // removed only while connected; the client is always disconnected and callbacks unregistered.
        if(apiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.disconnect();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        KeengRequestManager.getInstance().cancelPendingRequests("/ReengBackendBiz/selfcare/accounts/wsFindStoreByAddr");

        super.onDestroyView();

    }

    /**
     * Keeps the map and, only with permission, enables the my-location layer and reads the cached
     * fix, since setMyLocationEnabled throws SecurityException otherwise. The loaded callback
     * draws markers for stores that arrived before the map was ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (hasLocationPermission()) {

            map.setMyLocationEnabled(true);
            loadLastKnownLocation();
        }
        map.setOnMyLocationButtonClickListener(this);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                showStoreMarkers();
            }
        });
    }

    /**
     * With permission it checks settings and may start updates, otherwise it asks for permission.
     * Returning false lets the map still run its default move to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (hasLocationPermission())
            checkLocationSettings();
        else
            requestLocationPermissions();
        return false;
    }

    /**
     * The district field stays disabled until a province is picked. The API client is built before
     * the permission branch, because checkLocationSettings may call startLocationUpdates and
     * onDestroyView uses the client. The first search runs with both ids "0" and whatever location
     * is known, usually none yet.
     */
    private void initViews(View rootView) {
        txtDistrict.setEnabled(false);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_send_location_map_layout);
        mapFragment.getMapAsync(this);


        adapter = new StoreAdapter(activity,this);

        // The layout manager is set only while the list has no item decorations.
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(activity, LinearLayout.VERTICAL, false);

            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.setAdapter(adapter);

        buildGoogleApiClient();

        if (hasLocationPermission()) checkLocationSettings();
        else requestLocationPermissions();

        loadStores(provinceId,districtId);
    }

    /**
     * Passes the chosen store as a Serializable under STORE_DATA to the host, which must be a
     * TabSelfCareActivity or the cast throws.
     */
    @Override
    public void onStoreSelected(SCStore store) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("STORE_DATA",store);
        ((TabSelfCareActivity)activity).showFragmentType7(bundle);
    }

    /**
     * Only request code 2 with every result granted goes on to checkLocationSettings; a denial
     * leaves location off until the my-location button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Location permission granted
        if (requestCode == 2
                && PermissionUtils.areAllGranted(grantResults)) {
            checkLocationSettings();
        }
    }



    /**
     * The binding class wires these three views to this method through debouncing listeners.
     */
    @OnClick({R.id.btnBack,R.id.txt_district,R.id.txt_province})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnBack:
                activity.onBackPressed();
                break;
            case R.id.txt_province:
                SCSelectProvinceFragment provinceFragment
                        = new SCSelectProvinceFragment();
                provinceFragment.setProvinceSelectedListener(new SCSelectProvinceFragment.ProvinceSelectedListener() {
                    @Override
                    public void onProvinceSelected(SCProvince province) {
                        // Picking the same province again changes nothing. A new one clears the
                        // district text, resets its id to "0", enables the district field and
                        // colours its title, but does not reload the stores; the list changes on
                        // the next district pick.
                        if(!provinceId.equals(province.getId())){
                            txtProvince.setText(province.getName());
                            provinceId = province.getId();

                            txtDistrict.setText("");
                            districtId = "0";
                            txtDistrictTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_selfcare));
                            txtDistrict.setEnabled(true);
                        }
                    }
                });
                ((TabSelfCareActivity)activity).addFragmentOnUiThread(29,provinceFragment);
                break;
            case R.id.txt_district:
                // The district picker is the province picker given SC_PROVINCE_ID, so it lists the
                // chosen province's districts; without a province only a toast is shown.
                if(provinceId==null||provinceId.equals("0")){
                    ToastUtils.showToast(activity,getString(R.string.sc_please_select_province_first));
                }else {
                    SCSelectProvinceFragment districtFragment
                            = new SCSelectProvinceFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("SC_PROVINCE_ID",provinceId);
                    districtFragment.setArguments(bundle);

                    districtFragment.setProvinceSelectedListener(new SCSelectProvinceFragment.ProvinceSelectedListener() {
                        @Override
                        public void onProvinceSelected(SCProvince district) {
                            txtDistrict.setText(district.getName());
                            districtId = district.getId();
                            loadStores(provinceId,districtId);
                        }
                    });
                    ((TabSelfCareActivity)activity).addFragmentOnUiThread(29,districtFragment);
                }
                break;
            default:
                break;
        }
    }


    /*****
     * Zoom the camera to current location
     *
     * @param latLng new user's location
     */
    private void moveCameraToLocation(LatLng latLng, float zoom) {
        // Does nothing until onMapReady has set map.
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /*****
     * Keeps the received location, moves the camera to it and reloads the stores
     */
    private void onLocationReceived(Location location) {
        // Called from onConnected with the cached fused fix; it always reloads stores so the
        // search carries the new coordinates, keeping the current province and district ids.
        this.location = location;
        // Move camera to user's location
        if (this.location != null) {
            LatLng latLngNow = new LatLng(location.getLatitude(), location.getLongitude());
            moveCameraToLocation(latLngNow, 13.0F);
        }
        loadStores(provinceId,districtId);
    }
}

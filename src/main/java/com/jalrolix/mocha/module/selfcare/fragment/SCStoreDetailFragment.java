/*
 * Shows one store passed in the fragment arguments under "STORE_DATA": its name, opening time,
 * distance, a map marker at its coordinates, and buttons that navigate to it or dial it.
 * onCreateView binds the views, starts the asynchronous map load, fills the texts, builds the
 * location client and asks for coarse location when permission is missing. onResume then registers
 * for location updates, or connects first so that onConnected registers them once the client is
 * up. onDestroyView removes the updates and disconnects the client. Each location fix goes to
 * handleNewLocation, which only logs it.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import c.g.b.menu.Logger;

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
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.module.selfcare.model.SCStore;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.ConfirmNewDialog;
import com.jalrolix.mocha.ui.textview.TextDrawableView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is passed as the map, permission, connection and location listener, so every
 * Play services and map callback lands on this instance.
 */
public class SCStoreDetailFragment extends BaseKeengFragment implements OnMapReadyCallback,
        PermissionUtils.RequestResultListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.marker_option_title)
    AppCompatTextView markerOptionTitle;
    @BindView(R.id.marker_option_content)
    AppCompatTextView markerOptionContent;
    @BindView(R.id.marker_option_progress)
    ProgressLoading markerOptionProgress;
    @BindView(R.id.marker_option_layout)
    RelativeLayout markerOptionLayout;
    @BindView(R.id.fragment_send_location_marker_center_icon)
    AppCompatImageView fragmentSendLocationMarkerCenterIcon;
    @BindView(R.id.fragment_send_location_friend_btn)
    AppCompatImageView fragmentSendLocationFriendBtn;
    @BindView(R.id.layout_map)
    RelativeLayout layoutMap;
    @BindView(R.id.txt_store_name)
    AppCompatTextView txtStoreName;
    @BindView(R.id.img_distance)
    ImageView imgDistance;
    @BindView(R.id.txt_distance)
    TextDrawableView txtDistance;
    @BindView(R.id.btn_direction)
    TextView btnDirection;
    @BindView(R.id.img_time_open)
    ImageView imgTimeOpen;
    @BindView(R.id.txt_time_open)
    TextDrawableView txtTimeOpen;
    @BindView(R.id.btn_call)
    TextView btnCall;
    @BindView(R.id.layout_info)
    ConstraintLayout layoutInfo;
    /**
     * Read from the arguments in loadStoreData; stays null when the argument is absent, which is
     * why the button handlers check it.
     */
    private SCStore store;
    private SupportMapFragment mapFragment;
    /**
     * Set in onMapReady, whose parameter has the same name, so the inner map callback reaches this
     * field through SCStoreDetailFragment.this.
     */
    private GoogleMap googleMap;
    private LocationRequest locationRequest;
    /**
     * Created together with locationRequest in buildLocationClient during onCreateView, before
     * onResume and onDestroyView use it.
     */
    private GoogleApiClient apiClient;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_store_detail;
    }

    @Override
    public String createTag() {
        return SCStoreDetailFragment.class.getSimpleName();
    }

    /**
     * Asks only for coarse location, with request code 2; the result arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        PermissionUtils.requestSinglePermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * When the client is connected and permission is held, updates are registered here directly;
     * otherwise connect() returns at once and onConnected issues the same request later. When it
     * is connected but permission is missing, nothing is requested.
     */
    private void startLocationUpdates() {
        // Builds the client and request lazily if none exists yet.
        if (apiClient == null)
            buildLocationClient();
        if (apiClient.isConnected()) {
            if (hasLocationPermission()) {
                LocationServices.FusedLocationApi
                        .requestLocationUpdates(apiClient, locationRequest, this);
            }
        } else {
            apiClient.connect();
        }
    }

    /**
     * True only when PermissionUtils reports neither coarse nor fine location as denied.
     */
    private boolean hasLocationPermission() {
        return !PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void buildLocationClient() {
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Updates aim for one every 10 s but may arrive as often as every 1 s when another client
        // already receives faster fixes.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
    }


    /**
     * Assumes arguments were set, as newInstance does; the distance text is the value formatted by
     * SelfCareUtils.formatMoneyDecimal followed by " km".
     */
    private void loadStoreData() {
        store = (SCStore) getArguments().getSerializable("STORE_DATA");
        if (null != store) {
            tvTitle.setText(store.getName());
            txtStoreName.setText(store.getName());
            // TextUtils.isEmpty covers both null and "", so either hides the opening-time row.
            if (!TextUtils.isEmpty(store.getOpenTime())) {
                txtTimeOpen.setVisibility(View.VISIBLE);
                txtTimeOpen.setText(store.getOpenTime());
            } else {
                txtTimeOpen.setVisibility(View.GONE);
            }
            if (store.getDistance() != null) {
                txtDistance.setVisibility(View.VISIBLE);
                txtDistance.setText(SelfCareUtils.formatMoneyDecimal(store.getDistance()) + " km");
            } else {
                txtDistance.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The binding routes clicks on these three buttons here, and the view id picks the branch.
     */
    @OnClick({R.id.btnBack, R.id.btn_direction, R.id.btn_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                activity.onBackPressed();
                break;
            case R.id.btn_direction:
                if (null != store) {
                    // For latitude 18.5 and longitude -72.3 the URI is
                    // "google.navigation:q=18.5,-72.3", a turn-by-turn request to those
                    // coordinates.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + store.getLatitude() + "," + store.getLongitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // If no installed app in the set package handles the intent, the click does
                    // nothing instead of throwing ActivityNotFoundException.
                    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
                break;
            case R.id.btn_call:
                if (null != store) {
                    // A confirmation dialog stands between the tap and the dial; both buttons
                    // dismiss it.
                    ConfirmNewDialog dialog = new ConfirmNewDialog(getContext());
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                    dialog.setTitle(getString(R.string.confirm));
                    dialog.setMessage(getString(R.string.sc_confirm_call_store) + " " + store.getName());
                    dialog.setNegativeText(getString(R.string.close));
                    dialog.setPositiveText(getString(R.string.call_now));
                    dialog.setButtonListener(new ConfirmNewDialog.ButtonListener() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + store.getIsdn()));
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "Exception", e);
                                ToastUtils.showToast(activity, R.string.permission_activity_notfound);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick() {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after connect() succeeds; without permission it neither reads a location nor registers
     * for updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (hasLocationPermission()) {
            Logger.debug(TAG, "onConnected: +");
            // The last known location is null when the device has no cached fix yet, so only a
            // non-null one is handled.
            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (mLocation != null) {
                handleNewLocation(mLocation);
            }
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A resolvable failure starts the Play services resolution UI, with its result returned to the
     * activity under request code 9000; otherwise only the error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, 9000);
            } catch (IntentSender.SendIntentException e) {
                Logger.error(TAG, "Exception", e);
            }
        } else {
            Logger.info(TAG, "Location services connection failed with code "
                    + connectionResult.getErrorCode());
        }
    }

    /**
     * Views are bound first because setupMap and loadStoreData use them, and the client is built
     * here so that onResume and onDestroyView always find it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        setupMap(view);
        loadStoreData();
        buildLocationClient();
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Updates are removed only when connected; callbacks are always unregistered and the
        // client disconnected, so a pending connection does not reach this fragment.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
        super.onDestroyView();
    }

    /**
     * Each fix from the registered updates is passed on only when non-null.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            handleNewLocation(location);
        }
    }

    /**
     * The my-location layer is enabled only with permission, since enabling it without permission
     * throws SecurityException.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (hasLocationPermission())
            this.googleMap.setMyLocationEnabled(true);

        // Camera placement waits for the map to load, because newLatLngBounds with padding needs
        // the map to have been laid out.
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The list holds only the store position, so one marker is added, titled with the
                // store address.
                List<LatLng> latLngs = new ArrayList<>();
                latLngs.add(new LatLng(store.getLatitude(), store.getLongitude()));
                for (LatLng latLng : latLngs) {
                    SCStoreDetailFragment.this.googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(store.getAddr()));
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // With a single entry the first and last points coincide, so the bounds collapse
                // to the store position and moveCamera centres on it with 200 px padding.
                builder.include(latLngs.get(0));
                builder.include(latLngs.get(latLngs.size() - 1));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);

                SCStoreDetailFragment.this.googleMap.moveCamera(cameraUpdate);
                // The final zoom is set by animating to level 14 over 2000 ms, after the bounds
                // move.
                SCStoreDetailFragment.this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            }
        });

    }

    @Override
    public void onResume() {
        // Called on every resume, so updates restart each time the fragment returns to the
        // foreground.
        startLocationUpdates();
        super.onResume();
    }

    /**
     * The bundle should carry a Serializable SCStore under "STORE_DATA" for loadStoreData to find.
     */
    public static SCStoreDetailFragment newInstance(Bundle bundle) {
        SCStoreDetailFragment fragment = new SCStoreDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupMap(View view) {
        // The map is a child fragment declared in the layout; getMapAsync calls onMapReady later,
        // once the map is available.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_send_location_map_layout);
        mapFragment.getMapAsync(this);
        // Hides the host's floating button only when the host is TabSelfCareActivity.
        if (activity != null && activity instanceof TabSelfCareActivity)
            ((TabSelfCareActivity) activity).hideFab();
    }

    /**
     * Only logs the coordinates of each fix; nothing on screen changes.
     */
    private void handleNewLocation(Location extraLocation) {
        Logger.debug(TAG, "handleNewLocation: " + extraLocation.getLatitude() + " longitude: " + extraLocation.getLongitude());
    }
}

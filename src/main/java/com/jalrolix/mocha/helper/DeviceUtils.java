/*
 * Provides static device helpers: whether a camera of one facing exists, checked with the camera2
 * or the legacy Camera API depending on the OS level, whether the tablet resource flag is set, and
 * a device identifier that is read only when PermissionUtils reports a phone permission as
 * granted. loadDeviceId can reuse and refresh an id cached in AppPrefs under "PREF_DEVICE_ID",
 * while getDeviceIdCompat reads the id fresh on every call. sendDeviceId posts that fresh id with
 * a distribution channel value through the shared Volley queue and, on success, sets a sent flag
 * in the app's private preferences. Exceptions while reading ids are logged and swallowed, so
 * callers get an empty string instead of an error.
 */
package com.jalrolix.mocha.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import app.tabvideo.bridge.AppPrefs;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
    /**
     * Used as the log tag and also as the tag of the request added to the Volley queue in
     * postDeviceId.
     */
    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Package-visible accessor for TAG, called from the anonymous Volley listeners in
     * postDeviceId.
     */
    static String getTag() {
        return TAG;
    }

    // Both branches look for a back-facing lens
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasFrontCamera(Context context) {
        // On Lollipop and later the camera2 CameraManager lists camera ids; older releases fall
        // back to the deprecated android.hardware.Camera enumeration below.
        if (AndroidVersionHelper.isLollipopOrLater()) {
            String frontCameraId = null;
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // getSystemService can return null, and then the method answers false without
                // inspecting any camera.
                if (cameraManager == null) {
                    return false;
                }

                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // LENS_FACING can be absent for a camera, so a null value is skipped rather
                    // than unboxed; the first matching id ends the loop.
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        frontCameraId = cameraId;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                // An access error leaves frontCameraId null, so the method then returns false.
                Logger.error(TAG, "Exception", e);
            }

            return !TextUtils.isEmpty(frontCameraId);
        } else {
            // -1 marks "none found", since legacy camera indexes run from 0 to count - 1; with
            // zero cameras the loop never runs and the result is false.
            int cameraId = -1;
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                // getCameraInfo fills the one reused CameraInfo object in place on each pass.
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }

            return cameraId != -1;
        }


    }

    public static boolean isTablet(Context context) {
        // The answer comes from a boolean resource, so it follows whichever resource qualifier the
        // current configuration selects.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdCompat(Context context) {
        // Stays "" when neither phone permission is granted or when any step throws.
        String deviceId = "";

        try {

            // Either permission is enough to try reading an identifier.
            if (PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_NUMBERS)
                    || PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {

                TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // From Android 10 (Q) the id is ANDROID_ID from Settings.Secure; only older
                // releases ask TelephonyManager for its device id.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    //noinspection deprecation
                    deviceId = phone.getDeviceId();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }

        return deviceId;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String loadDeviceId(Context context, boolean noCatch) {
        String deviceId = "";

        try {

            // With noCatch true the cached value is read first; with false the cache is skipped
            // and telephony is asked whenever permission allows.
            if(noCatch)
                deviceId = AppPrefs.getInstance().get("PREF_DEVICE_ID", String.class);

            boolean hasPermission = false;
            // Only one permission counts, picked by OS level: READ_PHONE_NUMBERS from Android 11
            // (R), READ_PHONE_STATE before it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hasPermission = PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_NUMBERS);
            } else {
                hasPermission = PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
            }

            // Telephony is read only when no cached id was found or the cache was skipped. The
            // result is then written back, replacing the cached one; for example, noCatch false
            // with permission granted reads and stores a new id even if one was saved before.
            if (TextUtils.isEmpty(deviceId) && hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    AppPrefs.getInstance().put("PREF_DEVICE_ID", deviceId);
                }
            }
        } catch (Exception e) {
            // After an exception, deviceId keeps whatever it held at that moment, for example the
            // cached value if the failure came after reading it.
            Logger.error(TAG, "Exception", e);
        }

        return deviceId;
    }


    public static void setupDevice(ApplicationController application) {
    }

    public static void setupDeviceWithId(ApplicationController application, String did) {
    }

    public static void sendDeviceId(Context context, String did) {
        // Requires the application context to be an ApplicationController; any other type makes
        // this cast throw ClassCastException.
        ApplicationController application = (ApplicationController) context.getApplicationContext();
        // Uses getDeviceIdCompat, so the AppPrefs cache is neither read nor updated here, and the
        // id sent may be "".
        postDeviceId(application, DeviceUtils.getDeviceIdCompat(context), did);
    }

    private static void postDeviceId(final ApplicationController application,
                                     final String deviceId,
                                     final String did) {
        // The host comes from the "pref_domain_device" preference with a built-in fallback, and
        // the path comes from the DomainConfig mapping for SET_DEVICE_ID. The two strings are
        // joined with no separator added, so any slash between them must already be in one of
        // them.
        String host = application.getPref().getString("pref_domain_device", "https://device-api.example:8080");
        String path = DomainConfig.getInstance(application).getMappedUrl(AppConstants.BookUrlKeys.SET_DEVICE_ID);
        String AUTHORITY = host + path;
        Logger.debug(TAG, "sendDeviceId = " + AUTHORITY);

        StringRequest request = new StringRequest(Request.Method.POST, AUTHORITY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any successful response sets PREF_SENT_DEVICE_ID to true in the
                            // private "com.jalrolix.reeng.app" preferences; the response body is
                            // not inspected.
                            SharedPreferences pref = application.getSharedPreferences(
                                    "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
                            pref.edit().putBoolean("PREF_SENT_DEVICE_ID", true).apply();
                        } catch (Exception e) {
                            Logger.error(getTag(), "Exception", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the sent flag is left as it was.
                Logger.error(getTag(), "VolleyError", error);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields: "imei" carries the id from getDeviceIdCompat and
                // "distributionChannel" carries the did argument.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("imei", deviceId);
                params.put("distributionChannel", did);
                return params;
            }
        };

        // The request runs asynchronously, so sendDeviceId returns before any response or error
        // callback fires.
        VolleyRequestManager.getInstance(application).addToRequestQueue(request, TAG, false);
    }
}

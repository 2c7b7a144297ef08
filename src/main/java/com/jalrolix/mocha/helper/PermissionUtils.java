/*
 * Wraps Android runtime permission checks and requests for activities and fragments. Checks go
 * through ContextCompat and ActivityCompat, and isPermissionGranted and isPermissionDenied report
 * every permission as granted below Marshmallow. The request methods choose, per call, between
 * asking the system directly and showing a PermissionRationaleDialog; accepting that dialog can
 * open this app's settings screen and then, after 500 ms, PermissionSettingIntroActivity.
 * requestPermissionsWithCallback uses RxPermissions instead and reports each permission's outcome
 * to an RxPermissionCallback. Results reaching dispatchRequestPermissionsResult are passed to the
 * one static RequestResultListener, which setRequestResultListener replaces and
 * clearRequestResultListener removes.
 */
package com.jalrolix.mocha.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import c.g.b.menu.Logger;

import io.reactivex.functions.Consumer;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PermissionSettingIntroActivity;
import com.jalrolix.mocha.ui.dialog.PermissionRationaleDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * A single listener for the whole process; setting a new one replaces the previous one.
     */
    private static RequestResultListener requestResultListener;

    public interface RequestResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public static synchronized void setRequestResultListener(RequestResultListener listener) {
        requestResultListener = listener;
    }

    public static synchronized void clearRequestResultListener(RequestResultListener listener) {
        // Compares by identity, so a caller clearing its own listener cannot remove a newer
        // listener that another caller registered.
        if (requestResultListener == listener)
            requestResultListener = null;
    }

    /**
     * With no listener registered, the results are dropped.
     */
    public static void dispatchRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestResultListener != null)
            requestResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static boolean areAllGranted(int[] grantResults) {
        // An empty array, as returned for an interrupted request, counts as not granted.
        if (grantResults.length < 1)
            return false;

        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Performs no checks of its own; the outcome is delivered to the activity's permission result
     * callback under reqCode.
     */
    public static void requestPermissionsDirect(BaseSlidingFragmentActivity activity, String[] permissions, int reqCode) {
        ActivityCompat.requestPermissions(activity, permissions, reqCode);
    }

    // 1: granted, 2: rationale should be shown, 3: denied without rationale
    public static int getPermissionState(Activity activity, String permission) {
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // requested, so state 3 covers both "never asked" and "denied for good".
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
                return 1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Opens the system application details screen for this package, where the user can grant
     * permissions by hand.
     */
    private static void openAppSettings(Activity activity) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(myAppSettings);
    }

    public static void requestPermissionsWithCallback(final BaseSlidingFragmentActivity activity, String[] permissions, final RxPermissionCallback callback) {
        // The RxPermissions instance is bound to the activity; requestEach emits one Permission
        // result per requested name, each passed to the consumer below.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(false);
        rxPermissions.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // A null callback makes every result be consumed silently.
                        if(callback!=null){
                            if (permission.granted) {
                                // permission is granted
                                callback.onGranted(permission);
                            } else if(permission.shouldShowRequestPermissionRationale){
                                // Denied permission without ask never again , must requestDirect permission again
                                callback.onDenied(permission);
                            } else {
                                // Denied permission asking never again !
                                // Ask user to go to settings and manually allow permissions
                                callback.onNeverAskAgain(permission);
                            }
                        }
                    }
                });
    }

    public interface RxPermissionCallback{
        void onGranted(Permission permission);
        void onDenied(Permission permission);
        void onNeverAskAgain(Permission permission);
    }

    public static boolean isPermissionDenied(Context context, String permission){
        // Below Marshmallow permissions are granted at install time, so nothing is reported as
        // denied.
        if(AndroidVersionHelper.isMarshmallowOrLater()){
            return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Mirrors isPermissionDenied: before Marshmallow every permission counts as granted.
        if (AndroidVersionHelper.isMarshmallowOrLater()) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean areAllPermissionsGranted(Context context, List<String> permissions) {
        // A null or empty list gives false, so "all granted" is never true for nothing.
        if(permissions == null || permissions.size() < 1)
            return false;

        for(String perm : permissions){
            if(isPermissionDenied(context, perm)){
                return false;
            }
        }
        return true;
    }

    /**
     * Same as requestPermissionsWithRationale with no rationale callback; it returns true only
     * when everything is already granted.
     */
    public static boolean requestPermissionsWithCode(BaseSlidingFragmentActivity activity, int code, String[] permissions) {
        return requestPermissionsWithRationale(activity, code, permissions, null);
    }

    /**
     * Request permissions automatically and display rationale dialog if needed
     * @param permissions to request
     * @param callback to notify if user accepted rationale dialog, to open app settings
     * @return true if all permission are already granted, false otherwise.
     */
    public static boolean requestPermissionsWithRationale(final BaseSlidingFragmentActivity activity, final int code, final String[] permissions, final RationaleCallback callback) {
        // Collects every permission that is not granted; any of them with no rationale allowed
        // marks the set as permanent. Because that flag is also false for never-asked permissions,
        // a first request can take the dialog path. Example: CAMERA granted and CONTACTS denied
        // with rationale allowed give deniedPermissions [CONTACTS] and a direct request.
        ArrayList<String> deniedPermissions = new ArrayList<>();
        boolean isDeniedPermissionPermanent = false;
        for(int i = 0; i < permissions.length; i++){
            if(PermissionUtils.getPermissionState(activity, permissions[i]) != 1){
                deniedPermissions.add(permissions[i]);
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                    isDeniedPermissionPermanent = true;
            }
        }

        if(deniedPermissions.size() <= 0){
            return true;
        } else {
            if (!isDeniedPermissionPermanent) {
                // The whole permissions array is requested, including entries already granted, and
                // the result arrives under code.
                PermissionUtils.requestPermissionsDirect(activity, permissions, code);
            } else {
                // The dialog lists only the denied permissions; accepting runs the callback, opens
                // app settings and queues the intro screen, while declining falls back to a direct
                // system request.
                PermissionRationaleDialog.newInstance(code, true, deniedPermissions, new PermissionRationaleDialog.DialogResultListener() {
                    @Override
                    public void onResult(boolean accepted, int requestCode) {
                        activity.dismissDialogFragment(PermissionRationaleDialog.TAG);
                        if (accepted) {
                            if (callback != null)
                                callback.onRationaleAccepted();
                            PermissionUtils.openAppSettings(activity);
                            PermissionUtils.showPermissionSettingIntro(activity, deniedPermissions, code);
                        } else {
                            PermissionUtils.requestPermissionsDirect(activity, permissions, code);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), PermissionRationaleDialog.TAG);

            }
        }
        // False means a request or dialog is now pending, not that the permissions are refused.
        return false;
    }

    /**
     * Fragment version of requestPermissionsWithRationale: the same decision rules, but
     * fragment.requestPermissions is used so the result is delivered to the fragment.
     */
    public static boolean requestPermissionsFromFragment(final Fragment fragment, final int code, final String[] permissions){
        if(fragment != null){
            FragmentActivity activity = fragment.getActivity();
            if(activity != null){
                ArrayList<String> deniedPermissions = new ArrayList<>();
                boolean isDeniedPermissionPermanent = false;
                for (int i = 0; i < permissions.length; i++) {
                    if(ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED){
                        deniedPermissions.add(permissions[i]);
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                            isDeniedPermissionPermanent = true;
                    }
                }

                if (deniedPermissions.size() <= 0) {
                    return true;
                } else {
                    if (!isDeniedPermissionPermanent) {
                        fragment.requestPermissions(permissions, code);
                    } else {
                        // Without a FragmentManager no dialog is shown, yet the method still
                        // returns false.
                        FragmentManager manager = fragment.getFragmentManager();
                        if(manager != null){
                            PermissionRationaleDialog.newInstance(code, true, deniedPermissions, new PermissionRationaleDialog.DialogResultListener() {
                                @Override
                                public void onResult(boolean accepted, int requestCode) {
                                    // The dialog can answer after the fragment has been detached;
                                    // its result is then ignored.
                                    if(fragment == null || !fragment.isAdded())
                                        return;

                                    PermissionRationaleDialog.dismissExisting(fragment.getFragmentManager());
                                    if (accepted) {
                                        PermissionUtils.openAppSettings(fragment.getActivity());
                                        PermissionUtils.showPermissionSettingIntro(fragment.getActivity(), deniedPermissions, code);
                                    } else {
                                        fragment.requestPermissions(permissions, code);
                                    }
                                }
                            }).show(manager, PermissionRationaleDialog.TAG);
                        }

                    }
                    // Pending request or dialog, as in the activity version.
                    return false;
                }
            }

        }
        // A null fragment or a fragment with no activity also yields true, the same value as "all
        // granted".
        return true;
    }

    public static void requestSinglePermission(final BaseSlidingFragmentActivity activity, final String permission, final int reqCode) {

        if (activity == null || TextUtils.isEmpty(permission))
            return;
        try {
            final SharedPreferences pref = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);

            // The requested permission goes first, then its partner is added if that partner is
            // not granted yet: WRITE_CONTACTS pairs with READ_CONTACTS and ACCESS_COARSE_LOCATION
            // with ACCESS_FINE_LOCATION, in both directions. Example: FINE location with COARSE
            // not granted gives [FINE, COARSE].
            final ArrayList<String> permissions = new ArrayList<>();
            permissions.add(permission);

                if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                    if (isPermissionDenied(activity, Manifest.permission.READ_CONTACTS)) {
                        permissions.add(Manifest.permission.READ_CONTACTS);
                    }
                }

                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
                if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                    if (isPermissionDenied(activity, Manifest.permission.WRITE_CONTACTS)) {
                        permissions.add(Manifest.permission.WRITE_CONTACTS);
                    }
                }
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            final String[] permissionsToRequest = permissions.toArray(new String[permissions.size()]);

            // Only the primary permission's state decides. State 2 sends the system request at
            // once and clears the first-request flag; states 1 and 3 show the rationale dialog.
            int permissionState = PermissionUtils.getPermissionState(activity, permission);
            if (permissionState == 2) {
                // Xin quyền của Android
                ActivityCompat.requestPermissions(activity,
                        permissionsToRequest,
                        reqCode);
                // Đánh dấu đã request lần đầu
                pref.edit().putBoolean("FirstRequest_" + permission, false).apply();
            } else {

                PermissionRationaleDialog.newInstance(reqCode, true, permissions, new PermissionRationaleDialog.DialogResultListener() {
                    @Override
                    public void onResult(boolean accepted, int requestCode) {
                        if (accepted) {

                            // FirstRequest : biến lưu trong pref nếu bằng true có nghĩa là đây
                            // là lần xin quyền đầu tiên của app
                            // Nếu là lần đầu tiên và ko phải xin quyền sau khi đã cấm xin lần trước
                            // thì request với reqCode và quit
                            boolean needRequest = pref.getBoolean("FirstRequest_" + permission, true);

                            // These checks use substring matching on the permission name and force
                            // needRequest off, so for these permissions only the rationale state
                            // can trigger a direct request.
                            if (permission.contains(Manifest.permission.WRITE_CONTACTS)) {
                                needRequest = false;
                            } else if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                needRequest = false;
                            } else if (permission.contains(Manifest.permission.RECEIVE_SMS)) {
                                needRequest = false;
                            } else if (permission.contains(Manifest.permission.READ_PHONE_NUMBERS)) {
                                needRequest = false;
                            } else if (permission.contains(Manifest.permission.READ_PHONE_STATE)) {
                                needRequest = false;
                            }

                            // The state is read again when the dialog answers; rationale allowed,
                            // or a first request still open, leads to a direct system request and
                            // stops here.
                            int permissionState = PermissionUtils.getPermissionState(activity, permission);
                            if (permissionState == 2 || needRequest) {
                                ActivityCompat.requestPermissions(activity,
                                        permissionsToRequest,
                                        reqCode);
                                // Đánh dấu đã request lần đầu
                                pref.edit().putBoolean("FirstRequest_" + permission, false).apply();
                                return;
                            }

                            // Otherwise the dialog is dismissed, app settings open (the same
                            // intent as openAppSettings) and the intro screen follows.
                            activity.dismissDialogFragment(PermissionRationaleDialog.TAG);
                            // OPEN
                            Intent myAppSettings = new Intent();
                            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(myAppSettings);

                            showPermissionSettingIntro(activity, permissions, reqCode);
                        } else {
                            // Hiện dailog xin quyền
                            ActivityCompat.requestPermissions(activity,
                                    permissionsToRequest,
                                    reqCode);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), PermissionRationaleDialog.TAG);
            }
        } catch (Exception e) {
            // Any exception while building or showing the request is logged, and no request is
            // made.
            Logger.error(PermissionUtils.class.getSimpleName(), "Exception !!", e);
        }

    }

    public static void showPermissionSettingIntro(final Activity activity, final ArrayList<String> permission, final int requestCode) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread; the 500 ms delay starts the intro after the settings
        // screen launch.
        Handler H = new Handler();
        H.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity != null){
                    Intent intent = new Intent(activity, PermissionSettingIntroActivity.class);
                    intent.putExtra("permissionCode", requestCode);
                    // The list travels as a Serializable ArrayList extra, together with the
                    // request code under "permissionCode".
                    intent.putExtra("permissionList", permission);
                    activity.startActivity(intent);
                }
            }
        }, 500);
    }

    public static boolean hasBluetoothPermission(Context context){
        // Checks the running process's pid and uid directly, with no SDK level check.
        return context.checkPermission( Manifest.permission.BLUETOOTH, Process.myPid(), Process.myUid() ) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context){
        // Both storage permissions must be granted, with no SDK level check, unlike
        // isPermissionGranted.
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestStoragePermission(BaseSlidingFragmentActivity activity) {
        // Request code 16 identifies the storage request in the permission result.
        return requestPermissionsWithCode(activity, 16,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean requestContactsPermission(BaseSlidingFragmentActivity activity) {
        // Request code 104, the same code the fragment variant below uses.
        return requestPermissionsWithCode(activity, 104,
                new String[]{
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS});
    }

    public static boolean requestContactsPermissionFromFragment(Fragment fragment) {
        return requestPermissionsFromFragment(fragment, 104,
                new String[]{
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS});
    }

    public static boolean hasContactsPermission(Context context){
        // Both the read and the write contacts permissions must be granted.
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);

        return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called only from requestPermissionsWithRationale, right before app settings are opened.
     */
    public interface RationaleCallback {
        void onRationaleAccepted();
    }
}

// Stand-in for the security-scan SDK (not served): checks the device settings it can read (USB debugging, unknown sources, su).
package com.securityscan.sdk.checker;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.securityscan.sdk.checker.result.SecurityCheckResult;

import java.io.File;
import java.util.ArrayList;

public class SecurityChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private final Context context;

    public SecurityChecker(Context context) {
        this.context = context;
    }

    public ArrayList<SecurityCheckResult> checkVulnerabilities() {
        ArrayList<SecurityCheckResult> results = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                results.add(new SecurityCheckResult("ROOTED"));
                break;
            }
        }
        if (Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1) {
            results.add(new SecurityCheckResult("ADB_ENABLE"));
        }
        if (Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
            results.add(new SecurityCheckResult("INSTALL_NON_MARKET"));
        }
        return results;
    }
}

/*
 * Turns the full permission names from the intent into a short list, one per line, and closes on
 * any tap of the root view.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Shown over the system's app settings: it names the permissions ("permissionList") to turn on
 * there. A tap closes it.
 */
public class PermissionSettingIntroActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting_intro);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissionList");
        StringBuilder names = new StringBuilder();
        // A missing extra leaves the list empty.
        if (permissions != null) {
            for (String permission : permissions) {
                if (names.length() > 0) names.append('\n');
                // Keeps the text after the last dot, so "android.permission.CAMERA" shows as
                // "CAMERA"; a name with no dot has lastIndexOf -1 and is kept whole.
                names.append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        ((TextView) findViewById(R.id.permission_intro_list)).setText(names.toString());
        findViewById(R.id.permission_intro_root).setOnClickListener(v -> finish());
    }
}

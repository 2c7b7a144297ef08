/*
 * Hosts the point transfer screens in one frame container. It reads the caller's and the other
 * user's point info from the launching Intent, copies both into a Bundle under the same keys, and
 * opens the entry fragment in give mode (mode 1). Child fragments then call the public show
 * methods to move forward: confirmation is added over the entry screen, while success replaces the
 * current fragment under its own tag.
 */
package com.jalrolix.mocha.module.u_point;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.jalrolix.mocha.module.u_point.give_confirm.ConfirmUpointFragment;
import com.jalrolix.mocha.module.u_point.give_success.SuccessUpointFragment;
import com.jalrolix.mocha.module.u_point.child.ChildUpointFragment;

public class UpointActivity extends BaseSlidingFragmentActivity {
    private UpointInfo myUpoint;
    private UpointInfo userUpoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint);
        initViews();
        // Both extras are needed, because the entry fragment reads fields from each of them
        // without a null check.
        this.myUpoint = (UpointInfo) getIntent().getSerializableExtra("my_upoint");
        this.userUpoint = (UpointInfo) getIntent().getSerializableExtra("user_upoint");
        Bundle bundle = new Bundle();
        bundle.putSerializable("my_upoint", myUpoint);
        bundle.putSerializable("user_upoint", userUpoint);
        showTransferFragment(bundle);
    }

    private void initViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
    }

    private void showTransferFragment(Bundle bundle) {
        // The second argument to newInstance is the mode, and 1 selects giving points.
        replaceFragmentWithTag(ChildUpointFragment.newInstance(bundle, 1), R.id.frame_layout, false, true, "HomeUpointFragment");
    }

    public void showConfirmFragment(Bundle bundle) {
        addFragment(ConfirmUpointFragment.newInstance(bundle), R.id.frame_layout, true, true);
    }

    public void showSuccessFragment(Bundle bundle) {
        replaceFragmentWithTag(SuccessUpointFragment.newInstance(bundle), R.id.frame_layout, false, true, "SuccessUpointFragment");
    }


}

/*
 * Runs agency money transfer with the new-transfer form as its root screen. A change-password
 * screen can be stacked above the form. A result for request 47 carries a picked number under
 * "contact_number", and that number is written into the form as the receiver.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;

import com.natcom.superapp.R;
import com.jalrolix.mocha.fragment.transfermoney.agency.ChangePassFragment;
import com.jalrolix.mocha.fragment.transfermoney.agency.CreateNewTransferFragment;

public class AgencyTransferMoneyActivity extends BaseSlidingFragmentActivity {

    /**
     * Kept so the contact-pick result in onActivityResult can reach the form that is shown.
     */
    CreateNewTransferFragment createNewTransferFragment;

    public static void openAgencyTransferMoney(BaseSlidingFragmentActivity context){

        Intent intent = new Intent(context, AgencyTransferMoneyActivity.class);
        context.startActivity(intent);

    }

    public void showChangePassFragment(){
        addFragment(ChangePassFragment.newInstance(), R.id.fragment_container, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every returned result, before the request code is checked.
        setActivityForResult(false);
        switch (requestCode) {
            case 47:
                // A pick that returns no intent leaves the receiver field as it was.
                if (data != null) {
                    String msisdn = data.getStringExtra("contact_number");
                    if (createNewTransferFragment != null) {
                        createNewTransferFragment.setReceiverNumber(msisdn);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        createNewTransferFragment = CreateNewTransferFragment.newInstance();
        // Back-stack flag false, so the form is the root and back from it closes the activity.
        replaceFragment(createNewTransferFragment, R.id.fragment_container, false, false);
    }
}

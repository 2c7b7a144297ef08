/*
 * Builds an invite-friends screen that shows a referral message containing an invite link, lets
 * the user copy or share it, and sends an SMS invite to one typed phone number through MovieApi.
 * onAttach caches the host activity, the application and its resources, and the rest of the class
 * depends on them. onCreateView then reads the arguments, binds the toolbar and layout views,
 * loads the country list, wires the listeners and styles the toolbar, in that order. A number
 * typed into the input enables the invite button, and sendInvite validates, normalizes and submits
 * it. Other links replace this fragment with the contact list or the invite history, and both are
 * added to the back stack. Screen state is written in onSaveInstanceState and read back in
 * onActivityCreated.
 */
package app.invite.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.movie.api.MovieApi;
import api.request.DataListener;
import invite.history.view.InviteHistoryFragment;
import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Country;
import com.jalrolix.mocha.fragment.contact.ContactListFragment;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.InviteModel;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class InviteFriendsFragment extends Fragment {

    private final String tag = ContactListFragment.class
            .getSimpleName();

    private View toolbarView;

    private RoundLinearLayout inviteButton, shareButton, copyButton;
    private RoundLinearLayout enterPhoneLayout;
    private AppCompatTextView linkTextView, contactButton, errorText;

    /**
     * Index into contactItems of the currently selected Country; selectItem clears the flag at
     * this index before moving it, and it starts at 0.
     */
    private int selectedIndex;
    /**
     * Region code used by loadData to find the initial country; selectItem overwrites it with the
     * chosen country's region code.
     */
    private String countryCode = "HT";

    private ApplicationController app;

    private Resources resources;
    private String linkText;
    private EditText numberInput;
    private ArrayList<Country> contactItems;

    private ChooseContactActivity activity;

    /**
     * Stays -1 unless the arguments or saved state supply a thread id.
     */
    private int threadId = -1;

    private int actionType;
    private RelativeLayout actionBarLayout;
    private ArrayList<String> memberList = new ArrayList<>();
    /**
     * Only carried through onSaveInstanceState and onActivityCreated; nothing else in this class
     * reads or changes it.
     */
    private ArrayList<String> checkedList = new ArrayList<>();
    private ChatMessage reengMessage;
    private String dataRoomId;
    private String deeplinkCampaign;
    private TextView agreeText;
    private ImageView moreButton;
    private EllipsisTextView titleText;
    private ImageView backButton;

    public InviteFriendsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the values under the same keys that readArguments and onSaveInstanceState use;
     * reeng_message and deeplink_campaign are not put here, so readArguments reads them as null
     * from these arguments.
     */
    public static InviteFriendsFragment newInstance(ArrayList<String> memberList, int actionType, int threadId, String dataRoomId) {
        InviteFriendsFragment fragment;
        Bundle params = new Bundle();
        fragment = new InviteFriendsFragment();
        params.putStringArrayList("list_member", memberList);
        params.putInt("action_type", actionType);
        params.putInt("thread_id", threadId);
        params.putString("data_room_id", dataRoomId);
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs only on recreation, and because onActivityCreated comes after onCreateView, these
        // saved values replace whatever readArguments took from the arguments bundle.
        if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("thread_id");
            actionType = savedInstanceState.getInt("action_type");
            memberList = savedInstanceState.getStringArrayList("list_member");
            checkedList = savedInstanceState.getStringArrayList("list_checked");
            reengMessage = (ChatMessage) savedInstanceState.getSerializable("reeng_message");
            dataRoomId = savedInstanceState.getString("data_room_id");
            deeplinkCampaign = savedInstanceState.getString("deeplink_campaign");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.log(tag, "onAttach :");
        // The host must be a ChooseContactActivity or this cast throws ClassCastException; the
        // toolbar, loading dialog and toast helpers used later all come from that type.
        this.activity = (ChooseContactActivity) activity;
        app = (ApplicationController) this.activity.getApplicationContext();
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        // Order matters: initViews must run before loadData, setListeners and setupToolbar, since
        // those use the views it binds.
        setStatusBarTransparent(getActivity());
        readArguments();
        initViews(v, container, inflater);
        loadData();
        setListeners();
        setupToolbar();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("thread_id", threadId);
        outState.putInt("action_type", actionType);
        outState.putStringArrayList("list_member", memberList);
        outState.putStringArrayList("list_checked", checkedList);
        outState.putSerializable("reeng_message", reengMessage);
        outState.putString("data_room_id", dataRoomId);
        outState.putString("deeplink_campaign", deeplinkCampaign);
        super.onSaveInstanceState(outState);
    }

    private void initViews(View v, ViewGroup container, LayoutInflater inflater) {
        toolbarView = activity.getToolbar();
        // The custom action-bar layout is inflated without a parent and handed to the activity;
        // the ab_ ids below are then looked up under toolbarView, not under this fragment's
        // layout.
        View mCustomview = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(mCustomview);
        agreeText = toolbarView.findViewById(R.id.ab_agree_text);
        moreButton = toolbarView.findViewById(R.id.ab_more_btn);
        titleText = toolbarView.findViewById(R.id.ab_title);
        backButton = toolbarView.findViewById(R.id.ab_back_btn);
        actionBarLayout = toolbarView.findViewById(R.id.ab_detail);

        linkTextView = v.findViewById(R.id.tvSendLink);
        copyButton = v.findViewById(R.id.llBtnCopy);
        numberInput = v.findViewById(R.id.etNumber);
        inviteButton = v.findViewById(R.id.llBtnInvite);
        shareButton = v.findViewById(R.id.llBtnShare);
        contactButton = v.findViewById(R.id.tvContact);
        errorText = v.findViewById(R.id.tvError);
        enterPhoneLayout = v.findViewById(R.id.llEnterPhone);
        contactButton.setPaintFlags(contactButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The referral template is filled with the invite link, and linkText caches the resulting
        // text for the share button.
        linkTextView.setText(String.format(getString(R.string.sc_content_invite_referral), "http://invite.example/app"));
        linkText = linkTextView.getText().toString();

        // The invite button starts disabled and is only enabled by the TextWatcher once the input
        // is non-empty.
        inviteButton.setClickable(false);
        inviteButton.setEnabled(false);
    }

    private void setBackClick() {
        backButton.setOnClickListener(v -> {
            activity.onBackPressed();
        });
    }

    private void setListeners() {
        setBackClick();
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with the contact list; the back stack entry lets back
                // navigation return here.
                openContactList(actionType, memberList, -1, false);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is re-read and trimmed on every copy, so after a copy the share button
                // sends this trimmed version.
                linkText = linkTextView.getText().toString().trim();
                TextHelper.copyToClipboard(getActivity(), linkText);
                Toast.makeText(getActivity(), resources.getString(R.string.sc_copy_clipboard), Toast.LENGTH_LONG).show();
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the button color, disables it, hides the error and
                // restores the normal stroke; any non-empty text enables the button, and length
                // checks only happen in sendInvite.
                if (s.length() == 0) {
                    inviteButton.setBackgroundColorAndPress(ContextCompat.getColor(getActivity(), R.color.v5_button_invite), ContextCompat.getColor(getActivity(), R.color.v5_button_invite));
                    inviteButton.setClickable(false);
                    inviteButton.setEnabled(false);
                    errorText.setVisibility(View.GONE);
                    enterPhoneLayout.setStroke(ContextCompat.getColor(app, R.color.v5_enter_phone_number), 1);
                } else {
                    inviteButton.setBackgroundColorAndPress(ContextCompat.getColor(getActivity(), R.color.v5_button_copy), ContextCompat.getColor(getActivity(), R.color.v5_button_copy));
                    inviteButton.setClickable(true);
                    inviteButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvite();
            }
        });

        // agreeText serves as the history link and is only visible when setupToolbar finds the
        // account number has the SMS-out prefix.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInviteScreen();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends linkText as plain text through the system chooser, so the user picks the
                // target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, linkText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share content"));
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarTransparent(Activity context) {
        // Only acts on API 21 and above; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // setStatusBarColor to take effect, and the window background is set to the action-bar
        // drawable so it shows through the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = context.getWindow();
            Drawable d = context.getResources().getDrawable(R.drawable.bg_sc_action_bar);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(d);
        }
    }

    private void openContactList(int actionType, ArrayList<String> memberList, int threadId, boolean putNewValue) {
        ContactListFragment fragment = ContactListFragment.newInstance();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack("InviteFriendsFragment");
        fragmentTransaction.commit();
    }

    private void setupToolbar() {
        // The cast requires the title's parent to be a RelativeLayout; the title is stretched to
        // full width and centered.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(resources.getString(R.string.title_invite_friend));
        moreButton.setVisibility(View.GONE);
        actionBarLayout.setBackground(app.getResources().getDrawable(R.drawable.bg_sc_action_bar));
        backButton.setImageResource(R.drawable.ic_back_white);
        backButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        titleText.setTextColor(app.getResources().getColor(R.color.white));

        // The history link depends on whether the signed-in account's phone number carries the
        // SMS-out prefix that PhoneNumberHelper checks.
        boolean isHaveNumberNatcom = PhoneNumberHelper.getInstance().hasSmsOutPrefix(app.getAccountManager().getPhoneNumber());
        if (isHaveNumberNatcom) {
            agreeText.setText(resources.getString(R.string.action_history));
            agreeText.setVisibility(View.VISIBLE);
            agreeText.setPaintFlags(agreeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            agreeText.setTextColor(app.getResources().getColor(R.color.white));
        } else {
            agreeText.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Loads the countries from the room manager and selects the one matching countryCode,
        // initially "HT".
        contactItems = app.getRoomManager().getCountries();
        this.selectItem(app.getRoomManager().getCountryIndex(countryCode));
    }

    /**
     * pos must be a valid index into contactItems, or get throws IndexOutOfBoundsException; for
     * example, with selectedIndex 0 and pos 5, item 0 is deselected, item 5 is selected and
     * countryCode takes item 5's region code.
     */
    public void selectItem(int pos) {
        contactItems.get(selectedIndex).setSelected(false);
        selectedIndex = pos;
        Country c = contactItems.get(pos);
        c.setSelected(true);
        countryCode = c.getRegionCode();
    }

    private void sendInvite() {
        // Input is trimmed, so surrounding spaces do not affect the length check.
        String number = numberInput.getText().toString().trim();

        String myNumber = app.getAccountManager().getPhoneNumber();
        // Strip the country code or a leading zero
        if (number.startsWith("509")) {
            number = number.substring(3);
        } else if (number.startsWith("0")) {
            number = number.substring(1);
        }
        // Only one prefix is removed: "50912345678" becomes "12345678" and "012345678" becomes
        // "12345678", both length 8 and accepted, while "5090123..." keeps its leading 0 and
        // usually fails this check.
        if (number.length() == 8) {
            errorText.setVisibility(View.GONE);
            enterPhoneLayout.setStroke(ContextCompat.getColor(app, R.color.v5_enter_phone_number), 1);
            String[] prefixNumbers = getActivity().getResources().getStringArray(R.array.setting_phone_natcom);
            // The first two digits must exactly equal one entry of the phone prefix string array
            // resource; with "12345678" the compared value is "12".
            String firChar = number.substring(0, 2);
            List arr = Arrays.asList(prefixNumbers);
            boolean isNatcom = false;
            if (ListUtils.isNotEmpty(arr)) {
                Iterator iterator = arr.iterator();
                while (iterator.hasNext()) {
                    if (((String) iterator.next()).equals(firChar)) {
                        isNatcom = true;
                        break;

                    }
                }
            }
            if (isNatcom) {
                // Rebuilt in international form, e.g. "+50912345678", and compared with the
                // account's own number so the user cannot invite themselves.
                String toNumber = "+509" + number;

                if (myNumber.equals(toNumber)) {
                    activity.showToastWithDuration(activity.getString(R.string.sc_number_already_existed_on_natcom), Toast.LENGTH_LONG);
                } else {
                    // The API receives a JSON array holding the single number, for example
                    // ["+50912345678"].
                    ArrayList<String> entries = new ArrayList<>();
                    entries.add(toNumber);
                    // The loading dialog opened here is dismissed in each of the three callbacks,
                    // whatever the outcome.
                    activity.showLoading(null, activity.getString(R.string.waiting));
                    new MovieApi().sendInviteSms(new Gson().toJson(entries), new DataListener<String>() {
                        @Override
                        public void onComplete() {
                            activity.dismissLoadingDialog();
                        }

                        @Override
                        public void onError(String s) {
                            activity.dismissLoadingDialog();
                        }

                        @Override
                        public void onData(String tag, String data) throws JSONException {
                            // Empty data skips parsing but still reaches the dismiss below; code
                            // 200 clears the input (which disables the button through the
                            // TextWatcher), shows the success toast and calls doMission(11), and
                            // any other code shows the server's description.
                            if (!TextUtils.isEmpty(data)) {

                                InviteModel result = new Gson().fromJson(data, InviteModel.class);
                                if (result.getCode() == 200) {
                                    numberInput.setText("");
                                    activity.showToastWithDuration(activity.getString(R.string.msg_invite_complate), Toast.LENGTH_LONG);
                                    LuckyWheelManager.getInstance(app).doMission(11);
                                } else {
                                    activity.showToastWithDuration(result.getDesc(), Toast.LENGTH_LONG);
                                }
                            }
                            activity.dismissLoadingDialog();
                        }
                    });
                }
            } else {
                // A valid-length number whose first two digits match no listed prefix gets this
                // toast and no request is sent.
                activity.showToastWithDuration(activity.getString(R.string.sc_only_natcom), Toast.LENGTH_LONG);

            }


        } else {
            // Any length other than 8 after stripping shows the inline error and a red stroke;
            // these are reset when the field is emptied or a valid-length number is submitted.
            errorText.setVisibility(View.VISIBLE);
            enterPhoneLayout.setStroke(ContextCompat.getColor(app, R.color.red), 1);
        }
    }

    /**
     * Replaces this screen with the invite history and adds it to the back stack under the same
     * name as the contact list, so back navigation returns here.
     */
    private void openInviteScreen() {
        InviteHistoryFragment fragment;
        fragment = InviteHistoryFragment.newInstance();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack("InviteFriendsFragment");
        fragmentTransaction.commit();
    }

    private void readArguments() {
        app = (ApplicationController) activity.getApplicationContext();
        new ArrayList<>();
        // Copies values from the arguments when present; reeng_message and deeplink_campaign are
        // only found if a caller put them in the bundle itself.
        if (getArguments() != null) {
            getArguments().getStringArrayList("list_member");
            actionType = getArguments().getInt("action_type");
            threadId = getArguments().getInt("thread_id");
            reengMessage = (ChatMessage) getArguments().getSerializable("reeng_message");
            dataRoomId = getArguments().getString("data_room_id");
            deeplinkCampaign = getArguments().getString("deeplink_campaign");
        }
    }
}

/*
 * Collects an amount and a note for sending a lixi to the receivers of one chat thread, hands them
 * to LixiSender and returns the result to the caller. onCreate reads the receiver ids and the
 * thread id from the intent and resolves every id into a Contact. If the list or the thread is
 * missing, it cancels with an error. Otherwise the views are found, wired and filled in that
 * order, because the later steps use the fields set by initComponent. Thread type 0 hides the
 * group section and lists no receivers. Type 1 shows the receivers and a choice between equal and
 * random split, which also changes the explanatory note.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PhoneBook;

import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.adapter.GiftFriendAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadSnapshot;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import c.g.b.menu.Logger;

import java.util.ArrayList;

public class GiftLixiActivity extends BaseSlidingFragmentActivity implements TextWatcher {
    private final static String TAG = GiftLixiActivity.class.getSimpleName();
    private ApplicationController app;
    private Resources mRes;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * Starts as an empty list, so a missing bundle fails the non-empty check in onCreate. The
     * bundle may replace it with null, which that check also rejects.
     */
    private ArrayList<String> listFriendJid = new ArrayList<>();
    /**
     * Stays 0 when there is no bundle; getInt also gives 0 when the key is absent.
     */
    private int threadId;
    private ThreadModel mThread;
    private View headerView;
    private PhoneBook phoneBook;
    private EditText edtMoney;
    private EditText edtMsgNote;
    private TextView tvwSend;
    private TextView tvwAvatarText;
    private CircleImageView threadAvatar;
    private TextView tvwSendTo;
    private View rlAvatarGroup;
    private View layoutGroup;
    private ImageView ivSplitEqual;
    private ImageView ivSplitRandom;
    private View llSplitEqual;
    private View llSplitRandom;
    private TextView titleReceiver;
    private View layoutDivider;
    private GiftFriendAdapter friendAdapter;
    private ArrayList<Contact> listFriend = new ArrayList<>();
    /**
     * True selects random split. onTextChanged reads it to decide whether the equal-split note
     * needs refreshing, and sendGift reads it to pick the split type.
     */
    private boolean isSplitRandom = false;
    private TextView tvwNoteSplit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift_lixi);
        app = (ApplicationController) getApplication();
        mRes = app.getResources();
        phoneBook = app.getPhoneBook();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            listFriendJid = bundle.getStringArrayList("list_friend_jid");
            threadId = bundle.getInt("thread_id");
        }
        mThread = app.getMessageBusiness().getThreadById(threadId);
        if (listFriendJid != null && !listFriendJid.isEmpty() && mThread != null) {
            setupFriendAdapter();
        } else {
            showToastRes(R.string.e601_error_but_undefined);
            setResult(RESULT_CANCELED);
            finish();
            // Returning keeps the view setup below from running against a missing thread.
            return;
        }

        setupBackButton();
        initComponent();
        initEvent();
        setupView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Produces exactly one Contact per id, in input order, duplicates included. It uses a phone
     * book contact if one is found, otherwise one built from the stored media for that number,
     * otherwise a bare contact with the id as both number and name. Both fallbacks get contact id
     * "-1".
     */
    private void setupFriendAdapter() {
        //mảng bạn bè nhận lì xì
        for (String sFriend : listFriendJid) {
            Contact contact = phoneBook.findContactByNumber(sFriend);
            if (contact != null) {
                listFriend.add(contact);
            } else {
                // lay thong tin trong media contact
                ExpirableMedia media = phoneBook.findMedia(sFriend);
                if (media != null) {
                    contact = phoneBook.contactFromMedia(media);
                    contact.setContactId("-1");//ko lưu danh bạ
                    listFriend.add(contact);
                } else {
                    contact = new Contact();
                    contact.setPhoneNumber(sFriend);
                    contact.setName(sFriend);
                    contact.setContactId("-1");
                    listFriend.add(contact);
                }
            }
        }
    }

    private void setupView() {
        if (mThread.getThreadType() == 0) {
            layoutGroup.setVisibility(View.GONE);
        } else if (mThread.getThreadType() == 1) {
            layoutGroup.setVisibility(View.VISIBLE);
        } else {
            showToastRes(R.string.e601_error_but_undefined);
            setResult(RESULT_CANCELED);
            finish();
        }
        loadAvatar();
        String titleBody = "";
        if (mThread.getThreadType() == 0) {
            layoutDivider.setVisibility(View.GONE);
            layoutGroup.setVisibility(View.GONE);
            titleBody = String.format(mRes.getString(R.string.text_lixi_for_person), mThread.getName());
            // Type 0 gets an empty adapter list, so the only row shown is the header holding the
            // form; the default amount is 10000.
            friendAdapter = new GiftFriendAdapter(app, new ArrayList<>(), null,8);
            edtMoney.setText(TextHelper.formatAmount("10000"));
        } else {
            layoutDivider.setVisibility(View.VISIBLE);
            layoutGroup.setVisibility(View.VISIBLE);
            titleBody = String.format(mRes.getString(R.string.text_lixi_for_group), listFriendJid.size(), mThread.getName());
            friendAdapter = new GiftFriendAdapter(app, listFriend, null,8);
            selectIcon(ivSplitRandom);
            deselectIcon(ivSplitEqual);
            isSplitRandom = true;
            // The default amount is 10000 per receiver, so 3 receivers start at 30000; random
            // split is preselected to match the note set below.
            long amount = 10000 * listFriendJid.size();
            edtMoney.setText(TextHelper.formatAmount(String.valueOf(amount)));
            tvwNoteSplit.setText(mRes.getString(R.string.text_explain_split_money_random));
        }
        edtMoney.setSelection(edtMoney.getText().toString().length());

        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        friendAdapter.setMultiChoice(true);
        headerFooterAdapter = new HeaderFooterAdapter(friendAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        // The form fields live in headerView, so they scroll with the receiver list as its first
        // row.
        headerFooterAdapter.addHeaderView(headerView);
        tvwSendTo.setText(titleBody);
        titleReceiver.setText(String.format(getString(R.string.title_receiver_gift_lixi), listFriendJid.size()));
    }

    private void initEvent() {
        tvwSend.setOnClickListener(view -> sendGift());
        llSplitEqual.setOnClickListener(view -> {
            selectIcon(ivSplitEqual);
            deselectIcon(ivSplitRandom);
            isSplitRandom = false;
            updateEqualSplitNote();
        });
        llSplitRandom.setOnClickListener(view -> {
            selectIcon(ivSplitRandom);
            deselectIcon(ivSplitEqual);
            isSplitRandom = true;
            tvwNoteSplit.setText(mRes.getString(R.string.text_explain_split_money_random));
        });
        edtMoney.addTextChangedListener(this);
        // Hides the keyboard when a touch starts on the list. Returning false leaves the event to
        // the list, so scrolling and item taps still work.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                KeyboardHelper.hideKeyboard(this);
            }
            return false;
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: connectivity, then a positive
     * amount with a non-empty note, then for type 1 a whole multiple of 1000, then at least 2000
     * per receiver. Examples with 3 receivers in a group: 6500 fails the multiple-of-1000 rule,
     * 5000 passes it but is below 3·2000 = 6000, and 6000 passes all checks.
     */
    private void sendGift() {
        if (!NetworkUtils.isConnected(this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        String content = edtMsgNote.getText().toString().trim();
        String moneyContent = edtMoney.getText().toString().trim();
        // An amount that cannot be parsed becomes 0 and is rejected by the first check.
        long money = TextHelper.parseMoney(moneyContent, 0L);
        if (money <= 0 || TextUtils.isEmpty(content)) {
            showToastRes(R.string.bplus_input_valid);
        } else if (mThread.getThreadType() == 1 && money % 1000 != 0) {
            showToast(String.format(mRes.getString(R.string.lixi_note_money_split),
                    TextHelper.formatAmount(String.valueOf(1000L))));
        } else if (money < listFriendJid.size() * 2000L) {
            showToast(String.format(mRes.getString(R.string.lixi_note_money_receiver), listFriendJid.size(),
                    TextHelper.formatAmount(String.valueOf(listFriendJid.size() * 2000L))));
        } else {
            String transactionId = LixiSender.createTransactionId(app.getAccountManager().getAccountNumber(),
                    System.currentTimeMillis());
            // -1 marks a thread that is not type 1. Type 1 threads send 1 for random split and 0
            // for equal split.
            int splitType = -1;
            if (mThread.getThreadType() == 1) {
                splitType = isSplitRandom ? 1 : 0;
            }
            // The snapshot is built before sending, so the success callback only has to add the
            // server id before returning it.
            ThreadSnapshot threadSnapshot = new ThreadSnapshot(content, money, transactionId,
                    listFriendJid, splitType);
            LixiSender.getInstance(app).send(this, content, money, transactionId,
                    listFriendJid, new LixiSender.SendCallback() {
                        @Override
                        public void onError(int errorCode, String errorDesc) {
                            // Code -1 has no usable description and shows the generic message; any
                            // other code shows the text from the sender.
                            if (errorCode != -1) {
                                showToast(errorDesc);
                            } else {
                                showToastRes(R.string.e601_error_but_undefined);
                            }
                        }

                        @Override
                        public void onSuccess(String lixiId) {
                            //set lixi id to snapshot model
                            Intent resultIntent = new Intent();
                            threadSnapshot.setServerId(lixiId);

                            // The caller receives the snapshot under the "data" extra with
                            // RESULT_OK. Its transaction id is the same one passed to send.
                            resultIntent.putExtra("data", threadSnapshot);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
        }
    }

    private void loadAvatar() {
        int threadType = mThread.getThreadType();
        int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        // For type 0, the avatar comes from the phone book contact if one matches the display
        // name. Otherwise a stranger thread with extra info uses that info's avatar URL, and every
        // other case gets the unknown-number avatar. Type 1 shows the group avatar and hides the
        // avatar text.
        if (threadType == 0) {
            String number = mThread.getDisplayName();
            Contact contactWrapper = app.getPhoneBook().findContactByNumber(number);
            ContactInfo2 infoOfStranger = mThread.getExtraInfo();
            if (contactWrapper != null) {
                app.getAvatarLoader().setThreadMemberAvatar(threadAvatar, tvwAvatarText, contactWrapper, avatarSize);
            } else if (mThread.isStranger()) {
                if (infoOfStranger != null) {
                    String avatar = infoOfStranger.getAvatarUrl();
                    app.getAvatarLoader().setAvatarForContactInfo(threadAvatar, tvwAvatarText, infoOfStranger, avatar,
                            null, null, avatarSize);
                } else {
                    app.getAvatarLoader().setUnknownNumberAvatar(threadAvatar, tvwAvatarText,
                            number, avatarSize);
                }
            } else {
                app.getAvatarLoader().setUnknownNumberAvatar(threadAvatar, tvwAvatarText,
                        number, avatarSize);
            }
        } else if (threadType == 1) {
            app.getAvatarLoader().setGroupAvatar(threadAvatar, rlAvatarGroup, mThread);
            tvwAvatarText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // This runs before afterTextChanged reformats the field, so the equal-split note is
        // computed from the text as typed. The random-split note does not depend on the amount, so
        // it is left alone.
        if (!isSplitRandom) {
            updateEqualSplitNote();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The listener is removed while the field is rewritten, because setText would otherwise
        // call this watcher again and loop. Every path adds it back, including the empty one and a
        // caught exception.
        edtMoney.removeTextChangedListener(this);
        try {
            String currentText = editable.toString().trim();
            if (TextUtils.isEmpty(currentText)) {
                edtMoney.addTextChangedListener(this);
                return;
            }
            int scrollSelectionStart = edtMoney.getSelectionStart();
            int scrollLengthBefore = currentText.length();
            String formattedDisplayValue = TextHelper.formatAmount(currentText);
            edtMoney.setText(formattedDisplayValue);
            int scrollLengthAfter = edtMoney.getText().length();

            // The cursor moves right by the number of characters the formatting added. For
            // example, 5 characters with the cursor at 5 that format to 6 characters put the
            // cursor at 6. A position outside 1..length falls back to one before the end.
            int addedCharCount = scrollLengthAfter - scrollLengthBefore;
            int cursorPosition = scrollSelectionStart + addedCharCount;
            if (cursorPosition > 0 && cursorPosition <= scrollLengthAfter) {
                edtMoney.setSelection(cursorPosition);
            } else {
                edtMoney.setSelection(scrollLengthAfter - 1);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        edtMoney.addTextChangedListener(this);
    }

    private void updateEqualSplitNote() {
        long amount = TextHelper.parseMoney(edtMoney.getText().toString().trim(), 0L);
        // Integer division drops the remainder: 10000 among 3 receivers shows as 3333 each. The
        // receiver count cannot be zero here, because onCreate finishes on an empty list.
        long money = amount / listFriendJid.size();
        String note = String.format(mRes.getString(R.string.text_explain_split_money_equal),
                TextHelper.formatAmount(String.valueOf(money)));
        tvwNoteSplit.setText(note);
    }

    private void setupBackButton() {
        ImageView backButton = findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recycler_view);
        //init header
        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setupView hands it to HeaderFooterAdapter rather than
        // attaching it here. Most form views are looked up inside it, while the avatar and title
        // views belong to the activity layout.
        headerView = inflater.inflate(R.layout.header_gift_lixi, null);
        edtMoney = headerView.findViewById(R.id.tvw_amount_money);
        edtMsgNote = headerView.findViewById(R.id.edt_msg_gift_lixi);
        tvwSend = headerView.findViewById(R.id.tvw_send_gift);
        tvwAvatarText = findViewById(R.id.tvw_avatar_text);
        threadAvatar = findViewById(R.id.thread_avatar);
        rlAvatarGroup = findViewById(R.id.rlAvatarGroup);
        tvwSendTo = findViewById(R.id.tvw_send_gift_to);
        layoutGroup = headerView.findViewById(R.id.view_gift_lixi_group);
        ivSplitEqual = headerView.findViewById(R.id.ivSplitEqual);
        ivSplitRandom = headerView.findViewById(R.id.ivSplitRandom);
        llSplitEqual = headerView.findViewById(R.id.llSplitEqual);
        llSplitRandom = headerView.findViewById(R.id.llSplitRandom);
        titleReceiver = headerView.findViewById(R.id.tvListReceiver);
        layoutDivider = headerView.findViewById(R.id.layout_divider_receiver);
        tvwNoteSplit = headerView.findViewById(R.id.tvw_note_send_gift_group);

    }

    private void deselectIcon(ImageView splitStatus) {
        splitStatus.setImageResource(R.drawable.ic_lixi_unselect);
    }

    private void selectIcon(ImageView splitStatus) {
        splitStatus.setImageResource(R.drawable.ic_lixi_selected);
    }
}

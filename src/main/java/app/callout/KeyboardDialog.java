/*
 * A full-screen dial pad dialog. On-screen keys send synthetic key-down events into the number
 * input. Every text change turns a leading "00" into "+" and starts a background phone-book
 * lookup. The lookup result switches between showing the matched contact's name and an add-contact
 * link. The call and video buttons start a call to the current number. phoneNumber, matchedContact
 * and lookupTask are shared by the text watcher, the lookup task and the click handlers. The
 * running lookup is cancelled when a new one starts and when the dialog is dismissed.
 */
package app.callout;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.ui.edittext.autofit.AutoFitEditText;
import c.g.b.menu.Logger;

public class KeyboardDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = KeyboardDialog.class.getSimpleName();

    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private Resources resources;
    /**
     * At most one lookup is tracked, and the previous one is cancelled before each new one starts.
     */
    private NumberLookupTask lookupTask;
    /**
     * Holds the normalized number, so the call buttons and addContact see "+84..." even while the
     * field still shows "0084...".
     */
    private String phoneNumber = "";

    private AutoFitEditText numberInput;
    private TextView contactNumberText;
    private TextView addContactText;
    private ImageView number0Button;
    private ImageView number1Button;
    private ImageView number2Button;
    private ImageView number3Button;
    private ImageView number4Button;
    private ImageView number5Button;
    private ImageView number6Button;
    private ImageView number7Button;
    private ImageView number8Button;
    private ImageView number9Button;
    private ImageView starButton;
    private ImageView poundButton;
    private ImageView videoButton;
    private ImageView callButton;
    private ImageView deleteButton;
    private TextView closeText;

    /**
     * Result of the last lookup that completed. Null means no contact matched, and only then does
     * addContact act.
     */
    private Contact matchedContact;

    /**
     * Vertical touch positions in pixels, used to detect a downward swipe.
     */
    private float startY, currentY;
    /**
     * Minimum downward distance in pixels, read from a dimension resource in the constructor.
     */
    private int swipeThreshold;

    /**
     * Each key event is built once in initKeyEvents and reused on every tap. Each one is a
     * key-down only.
     */
    private KeyEvent digit0KeyEvent;
    private KeyEvent digit1KeyEvent;
    private KeyEvent digit2KeyEvent;
    private KeyEvent digit3KeyEvent;
    private KeyEvent digit4KeyEvent;
    private KeyEvent digit5KeyEvent;
    private KeyEvent digit6KeyEvent;
    private KeyEvent digit7KeyEvent;
    private KeyEvent digit8KeyEvent;
    private KeyEvent digit9KeyEvent;
    private KeyEvent plusKeyEvent;
    private KeyEvent starKeyEvent;
    private KeyEvent poundKeyEvent;
    private KeyEvent deleteKeyEvent;


    public KeyboardDialog(BaseSlidingFragmentActivity context, String number) {
        super(context, R.style.DialogFullscreenDim);
        activity = context;
        resources = activity.getResources();
        swipeThreshold = resources.getDimensionPixelSize(R.dimen.margin_more_content_30);
        application = (ApplicationController) context.getApplication();
        // The number may be null here; onCreate replaces null with "" before showing it.
        phoneNumber = number;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard);
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
            window.setLayout(-1, -1);
        }
        // Views must be found before listeners are bound, and key events must exist before any key
        // can be tapped.
        findViews();
        bindClickListeners();
        initKeyEvents();

        if (phoneNumber == null) {
            phoneNumber = "";
        }
        // The text watcher is already attached at this point, so setting a prefilled number fires
        // afterTextChanged and starts a lookup straight away.
        numberInput.setText(phoneNumber);
    }

    @Override
    public void dismiss() {
        Logger.info(TAG, "dismiss");
        // Cancelling the lookup keeps a late result from touching views after the dialog closes,
        // because a cancelled AsyncTask skips onPostExecute.
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
        super.dismiss();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        Logger.info(TAG, "onTouch: " + event.getAction() + " getX: " + event.getX() + " getY: " + event.getY());
        final int action = event.getAction();
        // Only downward movement counts. For example, with a threshold of 60 px, a touch down at
        // y=100 that moves to y=170 gives a difference of 70, which triggers. Upward moves give a
        // negative difference and never trigger. Each MOVE event past the threshold calls
        // onTopToBottomSwipe again.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                startY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                currentY = event.getY();

                //Measure the length of the swipe
                final float differenceY = currentY - startY;

                //Detect top to bottom swipe
                if (differenceY >= swipeThreshold) {
                    onTopToBottomSwipe();
                } else {
                    Logger.debug(TAG, "Swipe was only " + Math.abs(differenceY));
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void onTopToBottomSwipe() {
        Logger.debug(TAG, "onTopToBottomSwipe!");
    }

    //Bind all OnClickListener to views
    private void bindClickListeners() {
        addContactText.setOnClickListener(this);
        number0Button.setOnClickListener(this);
        number1Button.setOnClickListener(this);
        number2Button.setOnClickListener(this);
        number3Button.setOnClickListener(this);
        number4Button.setOnClickListener(this);
        number5Button.setOnClickListener(this);
        number6Button.setOnClickListener(this);
        number7Button.setOnClickListener(this);
        number8Button.setOnClickListener(this);
        number9Button.setOnClickListener(this);
        starButton.setOnClickListener(this);
        poundButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        closeText.setOnClickListener(this);
        // A long press on 0 inserts "+". Returning true consumes the press, so the click that
        // would add "0" does not also fire.
        number0Button.setOnLongClickListener(view -> {
            dispatchKey(plusKeyEvent);
            return true;
        });
        numberInput.setOnClickListener(view -> {
            numberInput.setCursorVisible(true);
        });
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only phoneNumber is rewritten, not the field. "0084123" becomes "+84123"; since
                // startsWith has already matched, replaceFirst replaces the leading pair.
                phoneNumber = numberInput.getText().toString();
                if (phoneNumber.startsWith("00")) {
                    phoneNumber = phoneNumber.replaceFirst("00", "+");
                }
                searchContact(phoneNumber);
            }
        });
    }

    private void initKeyEvents() {
        deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

        starKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR);
        poundKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND);
        // KEYCODE_NUMPAD_ADD makes the input field insert "+".
        plusKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_ADD);

        digit0KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
        digit1KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
        digit2KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2);
        digit3KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3);
        digit4KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4);
        digit5KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5);
        digit6KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6);
        digit7KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7);
        digit8KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8);
        digit9KeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9);
    }

    private void findViews() {
        findViewById(R.id.dialog_keyboard_parent);
        numberInput = findViewById(R.id.dialog_keyboard_input_number);
        // The cursor stays hidden until the field is tapped, and the click listener then shows it.
        numberInput.setCursorVisible(false);
        numberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        numberInput.setTextIsSelectable(true);
        addContactText = findViewById(R.id.dialog_keyboard_add_contact);
        contactNumberText = findViewById(R.id.dialog_keyboard_contact_number);
        number0Button = findViewById(R.id.dialog_keyboard_number_0);
        number1Button = findViewById(R.id.dialog_keyboard_number_1);
        number2Button = findViewById(R.id.dialog_keyboard_number_2);
        number3Button = findViewById(R.id.dialog_keyboard_number_3);
        number4Button = findViewById(R.id.dialog_keyboard_number_4);
        number5Button = findViewById(R.id.dialog_keyboard_number_5);
        number6Button = findViewById(R.id.dialog_keyboard_number_6);
        number7Button = findViewById(R.id.dialog_keyboard_number_7);
        number8Button = findViewById(R.id.dialog_keyboard_number_8);
        number9Button = findViewById(R.id.dialog_keyboard_number_9);
        starButton = findViewById(R.id.dialog_keyboard_number_star);
        poundButton = findViewById(R.id.dialog_keyboard_number_pound);
        videoButton = findViewById(R.id.dialog_keyboard_number_video);
        callButton = findViewById(R.id.dialog_keyboard_number_call);
        deleteButton = findViewById(R.id.dialog_keyboard_number_delete);
        closeText = findViewById(R.id.dialog_keyboard_close);
        closeText.setPaintFlags(closeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both views stay invisible until a lookup finishes, because neither state is known yet.
        addContactText.setVisibility(View.INVISIBLE);
        addContactText.setPaintFlags(addContactText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        contactNumberText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_keyboard_close:
                dismiss();
                break;
            case R.id.dialog_keyboard_add_contact:
                addContact(phoneNumber);
                break;
            case R.id.dialog_keyboard_number_star:
                dispatchKey(starKeyEvent);
                break;
            case R.id.dialog_keyboard_number_pound:
                dispatchKey(poundKeyEvent);
                break;
            case R.id.dialog_keyboard_number_0:
                dispatchKey(digit0KeyEvent);
                break;
            case R.id.dialog_keyboard_number_1:
                dispatchKey(digit1KeyEvent);
                break;
            case R.id.dialog_keyboard_number_2:
                dispatchKey(digit2KeyEvent);
                break;
            case R.id.dialog_keyboard_number_3:
                dispatchKey(digit3KeyEvent);
                break;
            case R.id.dialog_keyboard_number_4:
                dispatchKey(digit4KeyEvent);
                break;
            case R.id.dialog_keyboard_number_5:
                dispatchKey(digit5KeyEvent);
                break;
            case R.id.dialog_keyboard_number_6:
                dispatchKey(digit6KeyEvent);
                break;
            case R.id.dialog_keyboard_number_7:
                dispatchKey(digit7KeyEvent);
                break;
            case R.id.dialog_keyboard_number_8:
                dispatchKey(digit8KeyEvent);
                break;
            case R.id.dialog_keyboard_number_9:
                dispatchKey(digit9KeyEvent);
                break;
            case R.id.dialog_keyboard_number_video:
                // The call and video buttons differ only in the third argument: true for video,
                // false for a voice call.
                application.getCallManager().startCallByNumber(activity, phoneNumber, true, false);
                break;
            case R.id.dialog_keyboard_number_call:
                application.getCallManager().startCallByNumber(activity, phoneNumber, false, false);
                break;
            case R.id.dialog_keyboard_number_delete:
                dispatchKey(deleteKeyEvent);
                break;
        }
    }

    private void addContact(String number) {
        // The phone book is offered the number only when the last lookup found no contact,
        // matching when the add link is visible.
        if (matchedContact == null) {
            application.getPhoneBook().addContact(activity, number, null);
        }
    }

    private void dispatchKey(KeyEvent keyDownEvent) {
        // The field handles the event like a hardware key press at the cursor. The resulting text
        // change then runs the watcher and the lookup.
        numberInput.dispatchKeyEvent(keyDownEvent);
    }

    private void searchContact(String query) {
        // A superseded lookup is cancelled even when the new query is empty, so no stale result
        // can repaint the views.
        if (lookupTask != null) {
            lookupTask.cancel(true);
        }
        if (TextUtils.isEmpty(query)) {
            addContactText.setVisibility(View.INVISIBLE);
            contactNumberText.setVisibility(View.INVISIBLE);
        } else {
            lookupTask = new NumberLookupTask();
            // THREAD_POOL_EXECUTOR runs the lookup in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        }
    }

    private class NumberLookupTask extends AsyncTask<String, Void, Contact> {

        @Override
        protected Contact doInBackground(String... numbers) {
            String number = numbers[0];
            PhoneNumberHelper phoneNumberHelper = PhoneNumberHelper.getInstance();
            // The number is parsed for the account's region. If parsing succeeds, it is formatted
            // as E.164 and converted back to local form so it matches how the phone book stores
            // numbers. If parsing fails, the raw input is searched as typed.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberHelper.parsePhoneNumber(application.getPhoneUtil(),
                    number, application.getAccountManager().getRegion());
            String searchPhoneNumber;
            if (phoneNumber != null) {
                String phoneE164 = application.getPhoneUtil().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                searchPhoneNumber = PhoneNumberHelper.getInstance().toLocalNumber(phoneE164);
            } else {
                searchPhoneNumber = number;
            }
            return application.getPhoneBook().getContactByNumber(searchPhoneNumber);
        }

        @Override
        protected void onPostExecute(Contact contact) {
            super.onPostExecute(contact);
            matchedContact = contact;
            if (contact == null) {
                addContactText.setVisibility(View.VISIBLE);
                contactNumberText.setVisibility(View.INVISIBLE);
            } else {
                addContactText.setVisibility(View.INVISIBLE);
                contactNumberText.setVisibility(View.VISIBLE);
                contactNumberText.setText(contact.getName());
            }
        }
    }
}

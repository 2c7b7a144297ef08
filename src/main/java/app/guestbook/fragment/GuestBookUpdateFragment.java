/*
 * Lets the user edit the guest book that GuestBookManager holds as its current book: its name,
 * class name, song and private flag. onCreateView sets up the toolbar and views. initData then
 * takes the current book from the manager, and bindGuestBook copies its fields into the inputs. If
 * there is no current book, it shows an error toast and goes back after one second. A song is
 * picked through a ListPickerDialog, and the song list is loaded first if the manager holds none.
 * On submit, isDataChanged compares the trimmed inputs with the stored book; only a difference
 * calls saveBookInfo, and both the saved and the unchanged paths close the screen with
 * onBackPressed.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSong;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.guestbook.ListPickerDialog;

/**
 * Handles clicks on its own controls and the toolbar back button, and receives the song picked in
 * the dialog through onSelected.
 */
public class GuestBookUpdateFragment extends Fragment implements View.OnClickListener,
        ListPickerDialog.OnItemPickedListener {
    private static final String TAG = GuestBookSupport.class.getSimpleName();
    private GuestBookActivity activity;
    private ApplicationController app;
    private GuestBookManager guestBookManager;
    private Resources resources;
    private EllipsisTextView titleView;
    private EditText nameInput;
    private EditText classInput;
    private TextView musicSongText;
    private View musicLayout;
    private View privateLayout;
    private ImageView privateCheckbox;
    private Button updateButton;

    private GuestBook guestBook;
    /**
     * Song shown in the music row. It starts as the book's song and is replaced in onSelected. It
     * is then sent with the save and compared in isDataChanged.
     */
    private GuestBookSong selectedMusic;
    /**
     * Id of the edited book, written to the saved state under book_id. initData reads it back, but
     * it is overwritten whenever a current book exists.
     */
    private String bookId;
    /**
     * Used only for the delayed back press when no book is available.
     */
    private Handler handler = new Handler();

    public static GuestBookUpdateFragment newInstance() {
        GuestBookUpdateFragment fragment = new GuestBookUpdateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindGuestBook() {
        // A null song clears the text, so no name from an earlier bind stays on screen.
        selectedMusic = guestBook.getSong();
        if (selectedMusic != null) {
            musicSongText.setText(selectedMusic.getName());
        } else {
            musicSongText.setText("");
        }
        nameInput.setText(guestBook.getName());
        classInput.setText(guestBook.getClassName());
        // Privacy 0 shows the box unselected and any other value shows it selected. submitUpdate
        // writes back only 1 or 0.
        if (guestBook.getPrivacy() == 0) {
            privateCheckbox.setSelected(false);
        } else {
            privateCheckbox.setSelected(true);
        }
    }

    private void showMusicDialog() {
        // Songs are requested only when the manager's list is empty, so once a load has filled it
        // the dialog opens at once.
        if (guestBookManager.getSongs().isEmpty()) {
            activity.showLoadingWithRes(null, R.string.waiting);
            guestBookManager.requestMusics(new GuestBookManager.LoadCallback() {
                @Override
                public void onError(int code) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.request_send_error);
                }

                @Override
                public void onSuccess() {
                    activity.dismissLoadingDialog();
                    // Refers to the outer instance explicitly, because plain this here is the
                    // anonymous callback.
                    ListPickerDialog.newInstance(guestBookManager.getSongs(), GuestBookUpdateFragment.this)
                            .show(getFragmentManager(), TAG);
                }
            });
        } else {
            ListPickerDialog.newInstance(guestBookManager.getSongs(), this)
                    .show(getFragmentManager(), TAG);
        }
    }

    private void submitUpdate() {
        String name = nameInput.getText().toString().trim();
        String className = classInput.getText().toString().trim();
        // The selected state of the image serves as the checkbox value: selected gives 1,
        // otherwise 0.
        int privacy = privateCheckbox.isSelected() ? 1 : 0;
        // When nothing differs from the stored book, no request is sent and the screen simply
        // closes.
        if (isDataChanged(name, className, privacy, selectedMusic)) {
            activity.showLoadingWithRes(null, R.string.waiting);
            guestBookManager.saveBookInfo(guestBook.getId(), guestBook.getType(), name, className,
                    selectedMusic, privacy, new GuestBookManager.SaveCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            activity.dismissLoadingDialog();
                            activity.showToastWithDuration(msg, Toast.LENGTH_LONG);
                            // Asks the manager to update this book in its list before the screen
                            // closes.
                            guestBookManager.updateBookInList(guestBook, false);
                            activity.onBackPressed();
                        }

                        @Override
                        public void onError(String msg) {
                            activity.dismissLoadingDialog();
                            // On failure the screen stays open with the inputs kept, so the user
                            // can press update again.
                            activity.showToastWithDuration(msg, Toast.LENGTH_LONG);
                        }
                    });
        } else {
            Logger.debug(TAG, "handleUpdateInfo no data changed");
            activity.onBackPressed();
        }
    }

    private void setListeners() {
        updateButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the name is checked here; the class field may stay empty. A name of three
                // spaces still enables the button, although submitUpdate trims it to an empty
                // string.
                if (TextUtils.isEmpty(s)) {
                    updateButton.setEnabled(false);
                } else {
                    updateButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a GuestBookActivity. The later
        // setup in onCreateView relies on activity, app and resources being set here.
        this.activity = (GuestBookActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        resources = this.activity.getResources();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.guest_book_update_music:
                showMusicDialog();
                break;
            case R.id.guest_book_update_private:
                privateCheckbox.setSelected(!privateCheckbox.isSelected());
                break;
            case R.id.guest_book_update_button:
                submitUpdate();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be found before initData, because bindGuestBook writes
        // into them, and setListeners needs them too.
        View rootView = inflater.inflate(R.layout.fragment_guest_book_update_info, container, false);
        initToolbar(inflater);
        initViews(rootView, container, inflater);
        initData(savedInstanceState);
        setListeners();
        KeyboardHelper.setupHideKeyboard(rootView, activity);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelected(GuestBookSong song) {
        // Replaces only the pending song; nothing is saved until the update button is pressed.
        Logger.debug(TAG, "onMusicSelected: " + song.toString());
        selectedMusic = song;
        musicSongText.setText(selectedMusic.getName());
    }

    private void initToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View abView = activity.getToolbar();
        titleView = abView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_setting_title));
        ImageView backButton = abView.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
    }

    private void initData(Bundle savedInstanceState) {
        activity.setBannerType(0);
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id", null);
        }
        guestBookManager = GuestBookManager.getInstance(app);
        guestBook = guestBookManager.getCurrentBook();
        if (guestBook != null) {
            bookId = guestBook.getId();
            bindGuestBook();
        } else {
            activity.showToastRes(R.string.request_send_error);
            // The 1000 ms delay lets the error toast appear before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            }, 1000);
        }
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        nameInput = rootView.findViewById(R.id.guest_book_update_name);
        classInput = rootView.findViewById(R.id.guest_book_update_class);
        musicSongText = rootView.findViewById(R.id.guest_book_update_music_song);
        musicLayout = rootView.findViewById(R.id.guest_book_update_music);
        privateLayout = rootView.findViewById(R.id.guest_book_update_private);
        privateCheckbox = rootView.findViewById(R.id.guest_book_update_private_checkbox);
        updateButton = rootView.findViewById(R.id.guest_book_update_button);
    }

    /**
     * Returns true at the first difference found. A null song always counts as a change, even when
     * the book has no song either. A name counts as changed only when at least one side is
     * non-empty and the two differ. For example, input "" against a stored null gives no change.
     * Input "Ann" against a stored "Ann " gives a change, because only the input is trimmed. The
     * class name follows the same rule.
     */
    private boolean isDataChanged(String name, String className, int privacy, GuestBookSong song) {
        // With no loaded book there is nothing to compare, so no save is attempted.
        if (guestBook == null) {
            return false;
        }
        if (song == null || !song.equals(guestBook.getSong())) {
            return true;
        }
        if (privacy != guestBook.getPrivacy()) {
            return true;
        }
        if ((!TextUtils.isEmpty(name) || !TextUtils.isEmpty(guestBook.getName()))
                && !name.equals(guestBook.getName())) {
            return true;
        }
        if ((!TextUtils.isEmpty(className) || !TextUtils.isEmpty(guestBook.getClassName()))
                && !className.equals(guestBook.getClassName())) {
            return true;
        }
        return false;
    }
}

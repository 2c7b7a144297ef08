/*
 * Sets up the toolbar and a multi-choice list of candidate members from the arguments built by
 * newInstance. When the agree text is tapped, done sends the checked numbers to the message layer
 * on a background task and ends the host activity with the outcome. The action type read in
 * onCreateView decides the title, whether the group-name field shows, and which call done makes;
 * any value other than 21 takes the add-to-thread path. The activity and application are cast in
 * onAttach, so the host must be a BaseSlidingFragmentActivity.
 */
package com.jalrolix.mocha.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.GiftFriendAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.api.response.ApiResponse;
import app.call.ErrorMessages;

/**
 * The contact picker's group actions: 21 makes a new group of the picked people (and, asked to
 * forward, opens it with the messages given), 25 adds the picked people to the thread given. The
 * list holds the people of the phone book who use the app, but the thread's present members.
 * The picker's result carries the thread's id ("thread_id").
 */
public class GroupMembersFragment extends Fragment {
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private int actionType;
    private int threadId;
    private GiftFriendAdapter adapter;
    private EditText nameInput;

    /**
     * Packs everything the fragment reads later into its arguments; members are the numbers to
     * leave out of the list, and messages are read back only after a group is created.
     */
    public static GroupMembersFragment newInstance(int actionType, int threadId, ArrayList<String> members,
                                                   ArrayList<ChatMessage> messages, boolean autoForward) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_id", threadId);
        args.putStringArrayList("list_member", members);
        args.putSerializable("list_reeng_message", messages);
        args.putBoolean("auto_forward", autoForward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseSlidingFragmentActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionType = getArguments().getInt("action_type");
        // Reads as -1 when absent; only the add path looks the id up.
        threadId = getArguments().getInt("thread_id", -1);
        View view = inflater.inflate(R.layout.fragment_choose_members, container, false);
        // The toolbar view is inflated without a parent and handed to the activity; the close,
        // search and more buttons are hidden, back goes to the activity, and the agree text starts
        // done.
        View bar = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(bar);
        ((TextView) bar.findViewById(R.id.ab_title)).setText(actionType == 21 ? R.string.title_create_group : R.string.title_add_people);
        bar.findViewById(R.id.ab_close).setVisibility(View.GONE);
        bar.findViewById(R.id.ab_search_btn).setVisibility(View.GONE);
        bar.findViewById(R.id.ab_more_btn).setVisibility(View.GONE);
        bar.findViewById(R.id.ab_back_btn).setOnClickListener(v -> activity.onBackPressed());
        bar.findViewById(R.id.ab_agree_text).setOnClickListener(v -> done());

        nameInput = view.findViewById(R.id.choose_members_group_name);
        nameInput.setVisibility(actionType == 21 ? View.VISIBLE : View.GONE);
        ArrayList<String> present = getArguments().getStringArrayList("list_member");
        String myNumber = app.getAccountManager().getJidNumber();
        ArrayList<Contact> people = new ArrayList<>();
        for (Contact contact : app.getPhoneBook().getAppUserNumbers()) {
            String number = contact.getJidNumber();
            // Also skips the user's own number, so the creator is never offered as a member.
            if (number.equals(myNumber) || (present != null && present.contains(number))) continue;
            people.add(contact);
        }
        // The empty label shows when no candidate is left after filtering.
        view.findViewById(R.id.choose_members_empty).setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = view.findViewById(R.id.choose_members_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new GiftFriendAdapter(app, people, null, 4);
        adapter.setMultiChoice(true);
        list.setAdapter(adapter);
        return view;
    }

    private void done() {
        final ArrayList<String> numbers = new ArrayList<>();
        // Checked items are cast to Contact, matching the list given to the adapter.
        for (Object item : adapter.getCheckedItems()) numbers.add(((Contact) item).getJidNumber());
        // With nobody checked, a toast asks for a choice and no request is made.
        if (numbers.isEmpty()) {
            activity.showToastRes(R.string.msg_choose_members);
            return;
        }
        // The name is read on the main thread before the task starts; it is only sent when
        // creating a group.
        final String name = nameInput.getText().toString().trim();
        activity.showLoadingWithRes("", R.string.waiting);
        new AsyncTask<Void, Void, ApiResponse>() {
            // Set in the background and read in onPostExecute; success needs both code 200 and a
            // non-null thread.
            private ThreadModel thread;

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                if (actionType == 21) {
                    ApiResponse response = app.getMessageBusiness().createGroup(name, numbers);
                    thread = response.getThread();
                    return response;
                }
                thread = app.getMessageBusiness().findThreadById(threadId);
                // An unknown thread id yields a locally made 404 response instead of a server
                // call, which onPostExecute turns into an error toast.
                return thread == null ? new ApiResponse(404, null) : app.getMessageBusiness().inviteMembers(numbers, thread);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                activity.dismissLoadingDialog();
                // Any failure shows the text ErrorMessages gives for the response code and leaves
                // the picker open.
                if (response.getCode() != 200 || thread == null) {
                    activity.showToastRes(ErrorMessages.getErrorStringRes(response.getCode()));
                    return;
                }
                @SuppressWarnings("unchecked")
                ArrayList<ChatMessage> messages = (ArrayList<ChatMessage>) getArguments().getSerializable("list_reeng_message");
                // Forwarding happens only for a new group with auto_forward set and at least one
                // message; otherwise the caller gets the thread id as an OK result.
                if (actionType == 21 && getArguments().getBoolean("auto_forward") && messages != null && !messages.isEmpty()) {
                    ActivityNavigator.openChatWithMessages(activity, thread, messages);
                } else {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("thread_id", thread.getId()));
                }
                // Both success paths close the picker.
                activity.finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

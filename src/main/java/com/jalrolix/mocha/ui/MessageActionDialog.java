/*
 * Lists a message's reactions as a dialog built in onCreateView. newInstance stores the message in
 * the fragment arguments, and onCreateView reads it back. Each of the six kinds becomes a row
 * holding its label, its count from the message's reaction lists, and a check mark on the user's
 * own reaction. Tapping a row hands that kind to the listener set through setListener, then closes
 * the dialog.
 */
package com.jalrolix.mocha.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.model.message.MessageConstants.ReactionType;

/**
 * The reactions a message got: each kind with how many people chose it (the user's own marked).
 * Tapping a kind reacts to the message with it.
 */
public class MessageActionDialog extends DialogFragment {
    public static final String TAG = MessageActionDialog.class.getSimpleName();
    /**
     * KINDS and LABELS are parallel: index i of one goes with index i of the other. The rows are
     * built in the same order, so a row's position indexes both arrays.
     */
    private static final ReactionType[] KINDS = {ReactionType.LIKE, ReactionType.LOVE, ReactionType.SMILE,
            ReactionType.SURPRISE, ReactionType.SAD, ReactionType.HUH};
    private static final int[] LABELS = {R.string.reaction_like, R.string.reaction_love, R.string.reaction_smile,
            R.string.reaction_surprise, R.string.reaction_sad, R.string.reaction_huh};
    /**
     * Read from the arguments in onCreateView; it stays null when there are none.
     */
    private ChatMessage message;
    /**
     * Held only in this field, not in the arguments, so a recreated dialog has no listener, and a
     * tap then only closes it.
     */
    private OnMessageActionListener listener;

    /** Told the reaction the user chose. */
    public interface OnMessageActionListener {
        void onMessageAction(ChatMessage message, ReactionType reactionType);
    }

    public static MessageActionDialog newInstance(ChatMessage message) {
        MessageActionDialog dialog = new MessageActionDialog();
        Bundle args = new Bundle();
        // Stored as a Serializable argument, so the message survives the fragment being recreated.
        args.putSerializable("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without a message, every count shows 0, no row is marked, and taps only dismiss.
        message = getArguments() == null ? null : (ChatMessage) getArguments().getSerializable("message");
        ListView list = new ListView(requireContext());
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < KINDS.length; i++) {
            String row = getString(LABELS[i]) + "  " + countOf(KINDS[i]);
            // getMyReaction is compared with the kind's VALUE code; a match appends a check mark
            // to that row.
            if (message != null && message.getMyReaction() == KINDS[i].VALUE) row = row + "  \u2713";
            rows.add(row);
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position maps straight to KINDS because the ListView has no header rows.
            if (listener != null && message != null) listener.onMessageAction(message, KINDS[position]);
            dismiss();
        });
        return list;
    }

    /** How many chose the kind: the count beside it in the message's reaction lists. */
    private int countOf(ReactionType kind) {
        // Any missing list counts as 0.
        if (message == null || message.getReactions() == null || message.getReactionCounts() == null) return 0;
        ArrayList<Integer> kinds = message.getReactions();
        ArrayList<Integer> counts = message.getReactionCounts();
        // getReactions holds kind codes and getReactionCounts holds their counts at the same
        // index, and the first match wins. For example, codes [LIKE, LOVE] with counts [3, 1] give
        // 1 for LOVE. The loop stops at the end of the shorter list.
        for (int i = 0; i < kinds.size() && i < counts.size(); i++) {
            // Null elements are skipped before unboxing, so they are passed over instead of
            // throwing.
            if (kinds.get(i) != null && kinds.get(i) == kind.VALUE && counts.get(i) != null) return counts.get(i);
        }
        return 0;
    }
}

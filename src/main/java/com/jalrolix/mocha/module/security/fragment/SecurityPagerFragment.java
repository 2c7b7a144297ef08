/*
 * Builds the spam or firewall screen from one argument: TYPE 231 gives the firewall, and anything
 * else, or no arguments, gives spam. Each reload rereads the latest SMS per number and the number
 * lists from the helper, rebuilds their adapters and hides the actions bar. Selection is a flag on
 * the LogModel objects in logs, so selected() scans that list. The tap handling and the block,
 * mark read and delete buttons all work on that result.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.security.adapter.SecurityListAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.listener.SecurityActionListener;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.ui.dialog.InputDialog;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The caught SMS, the latest one per number: spam received (type 230) or SMS held by the firewall
 * (type 231), with the number lists of that protection below them: for spam its white list (226)
 * and black list (225), for the firewall its white list (222). A tap opens all SMS of that number;
 * a long press selects SMS for the actions bar (block, ignore, mark read, delete). A number typed
 * under a list is checked and added; each row's delete button takes it off.
 */
public class SecurityPagerFragment extends SecurityListFragment implements SecurityActionListener {
    /**
     * The rows the SMS adapter shows; selected() reads the selection flags from these objects.
     */
    private ArrayList<LogModel> logs = new ArrayList<>();
    private SecurityListAdapter smsAdapter;
    /**
     * Found in onViewCreated, which runs before onStart's first reload hides it.
     */
    private View actions;

    public static SecurityPagerFragment newInstance() {
        return new SecurityPagerFragment();
    }

    private boolean isFirewall() {
        return getArguments() != null && getArguments().getInt("TYPE") == 231;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_security_pager;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final boolean firewall = isFirewall();
        actions = view.findViewById(R.id.layout_sms_actions);
        // The firewall has no black list, so its section is hidden and reload never fills that
        // list.
        view.findViewById(R.id.layout_black_list).setVisibility(firewall ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.button_add_white).setOnClickListener(v -> askNumber(firewall ? 222 : 226));
        view.findViewById(R.id.button_add_black).setOnClickListener(v -> askNumber(225));
        view.findViewById(R.id.button_block).setOnClickListener(v -> block(false));
        view.findViewById(R.id.button_ignore).setOnClickListener(v -> block(true));
        // Marks the selected SMS read in the log that matches this screen, then reloads to read
        // the lists again.
        view.findViewById(R.id.button_mark_read).setOnClickListener(v -> {
            if (firewall) SecurityHelper.markFirewallSmsRead(activity, selected());
            else SecurityHelper.markSpamSmsRead(activity, selected());
            reload();
        });
        view.findViewById(R.id.button_delete_sms).setOnClickListener(v -> delete(selected()));
    }

    @Override
    protected void reload() {
        boolean firewall = isFirewall();
        logs = firewall ? SecurityHelper.getLatestFirewallSms(activity) : SecurityHelper.getLatestSpamSms(activity);
        // The spam list's header row is the adapter's own (list type 224).
        smsAdapter = new SecurityListAdapter(activity, firewall ? 223 : 224, new ArrayList<Object>(logs));
        smsAdapter.setItemListener(this);
        smsAdapter.setActionListener(this);
        showItems(smsAdapter, logs);
        actions.setVisibility(View.GONE);
        showNumbers(R.id.recycler_white_list, firewall ? 222 : 226,
                firewall ? "PREF_SECURITY_FIREWALL_WHITE_LIST" : "PREF_SECURITY_SPAM_WHITE_LIST");
        if (!firewall) showNumbers(R.id.recycler_black_list, 225, "PREF_SECURITY_SPAM_BLACK_LIST");
    }

    /**
     * Fills one number list from a preference key. Its rows report delete taps to this fragment,
     * but no item taps. getView must not be null, which holds while reload runs from onStart or
     * from an event received while the screen is started.
     */
    private void showNumbers(int listId, int listType, String key) {
        RecyclerView list = getView().findViewById(listId);
        SecurityListAdapter adapter = new SecurityListAdapter(activity, listType,
                new ArrayList<Object>(SecurityHelper.getPhoneNumberModels(activity, key)));
        adapter.setActionListener(this);
        list.setAdapter(adapter);
    }

    /**
     * Asks for a number and adds it to the list of listType: 225 is the spam black list, 226 the
     * spam white list, and any other value the firewall white list. An invalid number only shows a
     * toast. Nothing reloads here.
     */
    private void askNumber(final int listType) {
        new InputDialog(activity, true)
                .setTitleText(getString(listType == 225 ? R.string.security_black_list : R.string.security_white_list))
                .setHint(getString(R.string.security_add_number))
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setNegativeLabel(getString(R.string.cancel))
                .setPositiveLabel(getString(R.string.ok))
                .setPositiveListener(number -> {
                    if (!SecurityHelper.isValidPhoneNumber(number)) {
                        activity.showToastRes(R.string.phone_number_invalid);
                    } else if (listType == 225) {
                        SecurityHelper.updateSpamBlackList(activity, number, true);
                    } else if (listType == 226) {
                        SecurityHelper.updateSpamWhiteList(activity, number, true);
                    } else {
                        SecurityHelper.updateFirewallWhiteList(activity, number, true);
                    }
                }).show();
    }

    /**
     * Collects the SMS whose selection flag is set, in list order; an empty result means no
     * selection is active.
     */
    private ArrayList<LogModel> selected() {
        ArrayList<LogModel> selected = new ArrayList<>();
        for (LogModel log : logs) {
            if (log.isSelected()) selected.add(log);
        }
        return selected;
    }

    /**
     * Blocks the selected SMS, or ignores them when isIgnore is true, in this screen's log; this
     * method itself does not reload.
     */
    private void block(boolean isIgnore) {
        if (isFirewall()) SecurityHelper.blockFirewallSms(activity, selected(), isIgnore);
        else SecurityHelper.blockSpamSms(activity, selected(), isIgnore);
    }

    /**
     * Deletes the given SMS and reloads, which also hides the actions bar.
     */
    private void delete(ArrayList<LogModel> dataList) {
        if (isFirewall()) SecurityHelper.deleteFirewallSms(activity, dataList);
        else SecurityHelper.deleteSpamSms(activity, dataList);
        reload();
    }

    @Override
    public void onItemClick(View view, int pos, Object item) {
        if (!(item instanceof LogModel)) return;
        // With nothing selected, a tap opens all SMS of that number. Once a selection exists, a
        // tap toggles the row instead: with one SMS selected, tapping a second one selects it too.
        if (selected().isEmpty()) {
            ActivityNavigator.openSecurityLog(activity, (LogModel) item);
        } else {
            onItemLongClick(view, pos, item);
        }
    }

    /**
     * Selects the SMS, or takes it out of the selection; the actions bar shows while any is
     * selected.
     */
    @Override
    public void onItemLongClick(View view, int pos, Object item) {
        if (!(item instanceof LogModel)) return;
        LogModel log = (LogModel) item;
        log.setSelected(!log.isSelected());
        // Only the toggled row is redrawn, so pos must be that row's adapter position.
        smsAdapter.notifyItemChanged(pos);
        actions.setVisibility(selected().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDeleteAllSpam() {
        // Passes every shown row, the latest SMS per number, to delete; this works in spam and
        // firewall mode alike.
        delete(logs);
    }

    @Override
    public void onDeleteSpamNumber(PhoneNumberModel phoneNumber) {
        // A spam number comes off the spam black list; below, an ignored number comes off the spam
        // white list and a plain phone number off the firewall white list.
        SecurityHelper.updateSpamBlackList(activity, phoneNumber.getPhoneNumber(), false);
    }

    @Override
    public void onDeleteIgnoredNumber(PhoneNumberModel phoneNumber) {
        SecurityHelper.updateSpamWhiteList(activity, phoneNumber.getPhoneNumber(), false);
    }

    @Override
    public void onDeletePhoneNumber(PhoneNumberModel phoneNumber) {
        SecurityHelper.updateFirewallWhiteList(activity, phoneNumber.getPhoneNumber(), false);
    }
}

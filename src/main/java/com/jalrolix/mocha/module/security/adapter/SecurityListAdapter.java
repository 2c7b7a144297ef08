/*
 * Shows one flat list of security records. The listType passed to the constructor, not the items,
 * chooses each row's layout and binding. getItemCount and getItem adjust for the extra rows some
 * list types add, and getItemViewType maps listType to a view type from 1 to 9. onCreateViewHolder
 * inflates a layout per view type, and onBindViewHolder fills the row only if the item has the
 * class that view type expects. Taps and long presses on a row go to itemListener through
 * bindClickListeners; delete buttons report to actionListener. The items reference is stored as
 * given, so the caller's later edits show once the adapter is notified.
 */
package com.jalrolix.mocha.module.security.adapter;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.module.keeng.base.KeengViewHolder;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.listener.SecurityActionListener;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.Date;

public class SecurityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SecurityListAdapter";
    private BaseSlidingFragmentActivity activity;
    /**
     * Fixed for the adapter's lifetime, it alone decides every row's view type. A list type
     * outside the switch gives view type 0 and the empty layout.
     */
    private int listType;
    /**
     * May be null, which counts as zero items.
     */
    private ArrayList<Object> items;
    private ItemClickListener itemListener;
    private SecurityActionListener actionListener;
    /**
     * When true, delete buttons on phone number rows are hidden. It takes effect on the next bind.
     */
    private boolean editMode;

    public SecurityListAdapter(BaseSlidingFragmentActivity activity, int listType, ArrayList<Object> items) {
        this.activity = activity;
        this.listType = listType;
        this.items = items;
    }

    public Object getItem(int position) {
        if (listType == 224) {
            // List type 224 keeps position 0 for its header row, so positions shift down by one.
            // With items [a, b, c], position 1 returns a and position 0 returns null.
            position = position - 1;
        }
        // Out-of-range positions, including -1 and any position on a null list, return null
        // instead of throwing.
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Worked counts: type 224 with 3 items gives 4 rows, but with 0 items gives 0, so no lone
        // header appears. Type 228 with 0 items gives 1 row whose getItem is null, so its bind
        // sets no fields. Every other type gives the plain item count.
        int size = 0;
        if (items != null) {
            size += items.size();
        }
        if (listType == 224 && size > 0) {
            size += 1;// header
        }
        if (listType == 228 && size == 0) {
            size += 1;// empty
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 224 is the only one whose view type depends on position: row 0 is view type 1 and
        // every later row is 2. Types 233 and 234 share view type 9.
        switch (listType) {
            case 224:
                // header
                // sms
                return position == 0 ? 1 : 2;
            case 225:
                return 3;
            case 226:
                return 4;
            case 222:
                return 5;
            case 223:
                return 6;
            case 227:
                return 7;
            case 228:
                return 8;
            case 233:
            case 234:
                return 9;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Object object = null;
        // onCreateViewHolder always returns a KeengViewHolder; the check only guards the cast.
        if (holder instanceof KeengViewHolder) {
            // getItem applies the header shift, so object matches the row even for list type 224.
            // Each case checks the object's class and skips binding when it does not match,
            // including the null from a header or placeholder position.
            object = getItem(position);
            KeengViewHolder viewHolder = (KeengViewHolder) holder;
            switch (viewType) {
                case 1:
                    // Header row: underlines the delete-all text and reports taps to
                    // actionListener.onDeleteAllSpam. Taps do nothing while no action listener is
                    // set.
                    TextView buttonDeleteAllSmsSpam = (TextView) viewHolder.findView(R.id.button_delete);
                    if (buttonDeleteAllSmsSpam != null) {
                        buttonDeleteAllSmsSpam.setPaintFlags(buttonDeleteAllSmsSpam.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        buttonDeleteAllSmsSpam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteAllSpam();
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    if (object instanceof LogModel) {
                        final LogModel smsSpam = (LogModel) object;
                        // Selection shows twice: as the root view's selected state and as the
                        // selected icon replacing the SMS icon.
                        viewHolder.rootView.setSelected(smsSpam.isSelected());
                        viewHolder.setImageRes(R.id.icon, !smsSpam.isSelected() ? R.drawable.ic_security_sms_spam : R.drawable.ic_security_selected);
                        TextView title = (TextView) viewHolder.findView(R.id.tv_title);
                        if (title != null) {
                            // The title is the contact name resolved from the sender, and it stays
                            // bold until the entry is read.
                            String displayName = SecurityHelper.getContactName(smsSpam.getSrc(), true);
                            title.setText(displayName);
                            title.setTypeface(null, smsSpam.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
                        }
                        String description = smsSpam.getContent();
                        // Null or empty content hides the description; otherwise it is rendered as
                        // HTML.
                        if (TextUtils.isEmpty(description)) {
                            viewHolder.setVisible(R.id.tv_description, false);
                        } else {
                            viewHolder.setVisible(R.id.tv_description, true);
                            viewHolder.setHtmlText(R.id.tv_description, description);
                        }
                        long timeCurrent = smsSpam.getTimeInt();
                        // Relative time is measured against the clock at bind time. A stored time
                        // of zero or less hides the field entirely.
                        if (timeCurrent > 0) {
                            long dateSent = new Date().getTime();
                            viewHolder.setVisible(R.id.tv_datetime, true);
                            viewHolder.setHtmlText(R.id.tv_datetime, TimeHelper.formatRelativeTime(timeCurrent, dateSent, activity.getResources()));
                        } else {
                            viewHolder.setVisible(R.id.tv_datetime, false);
                        }
                        // A row click reports the log entry itself together with its adapter
                        // position.
                        bindClickListeners(viewHolder.getRootView(), position, smsSpam);
                    }
                    break;
                case 3:
                    if (object instanceof PhoneNumberModel) {
                        final PhoneNumberModel phonenumber = (PhoneNumberModel) object;
                        viewHolder.rootView.setSelected(phonenumber.isSelected());
                        viewHolder.setImageRes(R.id.icon, !phonenumber.isSelected() ? R.drawable.ic_security_sms_spam : R.drawable.ic_security_selected);
                        viewHolder.setHtmlText(R.id.tv_title, phonenumber.getName());
                        viewHolder.setVisible(R.id.tv_description, false);
                        viewHolder.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(viewHolder.getRootView(), position, phonenumber);

                        // The delete button is hidden in edit mode. The three phone number view
                        // types call different actionListener methods with the same model: 3 calls
                        // onDeleteSpamNumber, 4 calls onDeleteIgnoredNumber, 5 calls
                        // onDeletePhoneNumber.
                        viewHolder.setVisible(R.id.button_delete, !editMode);
                        viewHolder.setOnClick(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteSpamNumber(phonenumber);
                                }
                            }
                        });
                    }
                    break;
                case 4:
                    if (object instanceof PhoneNumberModel) {
                        final PhoneNumberModel phonenumber = (PhoneNumberModel) object;
                        viewHolder.rootView.setSelected(phonenumber.isSelected());
                        // Same layout as view type 3, but unselected rows show the ignore icon.
                        viewHolder.setImageRes(R.id.icon, !phonenumber.isSelected() ? R.drawable.ic_security_number_ignore : R.drawable.ic_security_selected);
                        viewHolder.setHtmlText(R.id.tv_title, phonenumber.getName());
                        viewHolder.setVisible(R.id.tv_description, false);
                        viewHolder.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(viewHolder.getRootView(), position, phonenumber);

                        viewHolder.setVisible(R.id.button_delete, !editMode);
                        viewHolder.setOnClick(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteIgnoredNumber(phonenumber);
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    if (object instanceof PhoneNumberModel) {
                        final PhoneNumberModel phonenumber = (PhoneNumberModel) object;
                        viewHolder.rootView.setSelected(phonenumber.isSelected());
                        viewHolder.setImageRes(R.id.icon, !phonenumber.isSelected() ? R.drawable.ic_security_number_ignore : R.drawable.ic_security_selected);
                        viewHolder.setHtmlText(R.id.tv_title, phonenumber.getName());
                        viewHolder.setVisible(R.id.tv_description, false);
                        viewHolder.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(viewHolder.getRootView(), position, phonenumber);

                        viewHolder.setVisible(R.id.button_delete, !editMode);
                        viewHolder.setOnClick(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeletePhoneNumber(phonenumber);
                                }
                            }
                        });
                    }
                    break;
                case 6:
                    if (object instanceof LogModel) {
                        final LogModel smsFirewall = (LogModel) object;
                        viewHolder.rootView.setSelected(smsFirewall.isSelected());
                        viewHolder.setImageRes(R.id.icon, !smsFirewall.isSelected() ? R.drawable.ic_security_sms_firewall : R.drawable.ic_security_selected);
                        TextView title = (TextView) viewHolder.findView(R.id.tv_title);
                        if (title != null) {
                            // Unlike view type 2, the title shows the raw destination value, not a
                            // looked-up contact name.
                            title.setText(smsFirewall.getDest());
                            title.setTypeface(null, smsFirewall.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
                        }
                        String description = smsFirewall.getContent();
                        if (TextUtils.isEmpty(description)) {
                            viewHolder.setVisible(R.id.tv_description, false);
                        } else {
                            viewHolder.setVisible(R.id.tv_description, true);
                            viewHolder.setHtmlText(R.id.tv_description, description);
                        }
                        long timeCurrent = smsFirewall.getTimeInt();
                        if (timeCurrent > 0) {
                            long dateSent = new Date().getTime();
                            viewHolder.setVisible(R.id.tv_datetime, true);
                            viewHolder.setHtmlText(R.id.tv_datetime, TimeHelper.formatRelativeTime(timeCurrent, dateSent, activity.getResources()));
                        } else {
                            viewHolder.setVisible(R.id.tv_datetime, false);
                        }
                        bindClickListeners(viewHolder.getRootView(), position, smsFirewall);
                    }
                    break;
                case 7:
                    if (object instanceof NewsModel) {
                        NewsModel news = (NewsModel) object;
                        viewHolder.setHtmlText(R.id.tv_title, news.getTitle());
                        // News rows carry no selection state; only the description can be hidden,
                        // when empty.
                        String description = news.getShortContent();
                        if (TextUtils.isEmpty(description)) {
                            viewHolder.setVisible(R.id.tv_description, false);
                        } else {
                            viewHolder.setVisible(R.id.tv_description, true);
                            viewHolder.setHtmlText(R.id.tv_description, description);
                        }
                        bindClickListeners(viewHolder.getRootView(), position, news);
                        ImageView coverImage = (ImageView) viewHolder.findView(R.id.iv_cover);
                        if (coverImage != null) {
                            try {
                                // The cover is held as a Base64 string and decoded to bytes for
                                // Glide. Decode failures, other exceptions and OutOfMemoryError
                                // are caught and printed, so a bad image cannot crash the bind.
                                Glide.with(activity).load(Base64.decode(news.getImage(), Base64.DEFAULT))
                                        .into(coverImage);
                            } catch (OutOfMemoryError oome) {
                                oome.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 8:
                    if (object instanceof VulnerabilityModel) {
                        VulnerabilityModel vulnerability = (VulnerabilityModel) object;
                        // Icon, title and hint all come from resource ids held by the model, not
                        // from text.
                        viewHolder.setImageRes(R.id.icon, vulnerability.getResIcon());
                        viewHolder.setTextRes(R.id.tv_title, vulnerability.getResName());
                        viewHolder.setTextRes(R.id.tv_description, vulnerability.getResHint());
                        bindClickListeners(viewHolder.getRootView(), position, vulnerability);
                    }
                    break;
                case 9:
                    if (object instanceof LogModel) {
                        LogModel smsFirewall = (LogModel) object;
                        viewHolder.setHtmlText(R.id.tv_message_content, smsFirewall.getContent());

                        // The received-info block is always hidden in this detail row.
                        viewHolder.setVisible(R.id.layout_info_received, false);
                        long timeReceived = smsFirewall.getTimeInt();
                        // Only a positive time shows the time field, formatted with
                        // TimeHelper.formatTime.
                        if (timeReceived > 0) {
                            viewHolder.setVisible(R.id.tv_message_time, true);
                            viewHolder.setHtmlText(R.id.tv_message_time, TimeHelper.formatTime(timeReceived));
                        } else {
                            viewHolder.setVisible(R.id.tv_message_time, false);
                        }

                        // A date separator is shown above the first row and wherever the day
                        // changes from the previous row. For position 0, getItem(-1) returns null,
                        // so the first row always gets one. Example: rows at 09:00 and 18:00 on
                        // one day share one separator; a row on the next day gets its own.
                        Object previous = getItem(position - 1);
                        if (!(previous instanceof LogModel)) {
                            viewHolder.setVisible(R.id.tv_message_separator_date, true);
                            viewHolder.setHtmlText(R.id.tv_message_separator_date, TimeHelper.formatDate(activity.getResources(), smsFirewall.getTimeInt()));

                        } else {
                            LogModel pre = (LogModel) previous;
                            boolean isSameDay = TimeHelper.isSameDay(pre.getTimeInt(), smsFirewall.getTimeInt());
                            if (isSameDay) {
                                viewHolder.setVisible(R.id.tv_message_separator_date, false);
                            } else {
                                viewHolder.setVisible(R.id.tv_message_separator_date, true);
                                viewHolder.setHtmlText(R.id.tv_message_separator_date, TimeHelper.formatDate(activity.getResources(), smsFirewall.getTimeInt()));
                            }
                        }

                        bindClickListeners(viewHolder.getRootView(), position, smsFirewall);
                    }
                    break;
            }
        }
    }

    /**
     * Only stores the flag. Rows already bound keep their delete button state until they are bound
     * again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public KeengViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView;
        switch (viewType) {
            case 1:
                // Each layout must contain the ids its bind case looks up. View types 2 and 6
                // share the SMS layout, and 3, 4 and 5 share the phone number layout.
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_header_spam_sms, parent, false);
                break;
            case 2:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_sms, parent, false);
                break;
            case 3:
            case 4:
            case 5:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_phonenumber, parent, false);
                break;
            case 6:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_sms, parent, false);
                break;
            case 7:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_news, parent, false);
                break;
            case 8:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_vulnerability, parent, false);
                break;
            case 9:
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_security_sms_detail, parent, false);
                break;
            default:
                // Unknown view types, such as 0 from an unlisted listType, are logged and fall
                // back to holder_empty.
                Logger.d(TAG, "unknown viewHolder");
                rowView = LayoutInflater.from(activity).inflate(R.layout.holder_empty, parent, false);
                break;
        }
        return new KeengViewHolder(rowView);
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setActionListener(SecurityActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Position and item are captured at bind time, so a click reports them as they were at that
     * bind. itemListener is read at click time, so setting it later still takes effect. A long
     * press is consumed only when a listener exists.
     */
    public void bindClickListeners(View view, final int position, final Object item) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemClick(view, position, item);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(view, position, item);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}

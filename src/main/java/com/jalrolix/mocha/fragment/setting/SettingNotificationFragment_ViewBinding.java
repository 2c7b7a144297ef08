/*
 * Extends the base setting binding. The constructor first lets the parent bind its views, then
 * looks up fourteen labels of the notification screen by id. unbind clears the same fourteen
 * fields and only then calls the parent's unbind. Each label must exist with the given type, or
 * construction fails at the first one that does not.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.Utils;

import com.natcom.superapp.R;

/**
 * Binds the labels of SettingNotificationFragment on top of the setting toolbar. Every label is
 * required.
 */
public class SettingNotificationFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  /**
   * This class's own reference to the fragment, separate from the parent's. It drives the
   * double-unbind check in this class.
   */
  private SettingNotificationFragment target;

  @UiThread
  public SettingNotificationFragment_ViewBinding(SettingNotificationFragment target, View source) {
    // The parent binds first, so its views are in place before these lookups.
    super(target, source);
    this.target = target;
    // Several ids differ from their field names; for example, txtStateNotification fills
    // tvNotificationOnOff. Renaming either side must keep each pair together.
    target.tvNotificationDes = Utils.findRequiredViewAsType(source, R.id.tvNotificationDescription, "field 'tvNotificationDes'", AppCompatTextView.class);
    target.tvAllowPreviewMessage = Utils.findRequiredViewAsType(source, R.id.txtAllowPreviewMessage, "field 'tvAllowPreviewMessage'", AppCompatTextView.class);
    target.tvAllowPreviewMessageDes = Utils.findRequiredViewAsType(source, R.id.txtAllowPreviewMessageDes, "field 'tvAllowPreviewMessageDes'", AppCompatTextView.class);
    target.tvNofityNewUserDes = Utils.findRequiredViewAsType(source, R.id.txtNotifyNewUserDes, "field 'tvNofityNewUserDes'", AppCompatTextView.class);
    target.tvNotifyNewUser = Utils.findRequiredViewAsType(source, R.id.txtNotifyNewUser, "field 'tvNotifyNewUser'", AppCompatTextView.class);
    target.tvQuickReplyUnlock = Utils.findRequiredViewAsType(source, R.id.txtQuickReplyUnlock, "field 'tvQuickReplyUnlock'", AppCompatTextView.class);
    target.tvQuickReplyUnlockDes = Utils.findRequiredViewAsType(source, R.id.txtQuickReplyUnlockDes, "field 'tvQuickReplyUnlockDes'", AppCompatTextView.class);
    target.tvSettingRingtone = Utils.findRequiredViewAsType(source, R.id.txtSettingRingtone, "field 'tvSettingRingtone'", AppCompatTextView.class);
    target.tvSettingRingtoneDes = Utils.findRequiredViewAsType(source, R.id.txtSettingRingtoneDes, "field 'tvSettingRingtoneDes'", AppCompatTextView.class);
    target.tvSettingVibrate = Utils.findRequiredViewAsType(source, R.id.txtSettingVibrate, "field 'tvSettingVibrate'", AppCompatTextView.class);
    target.tvSettingVibrateDes = Utils.findRequiredViewAsType(source, R.id.txtSettingVibrateDes, "field 'tvSettingVibrateDes'", AppCompatTextView.class);
    target.tvNotificationOnOff = Utils.findRequiredViewAsType(source, R.id.txtStateNotification, "field 'tvNotificationOnOff'", AppCompatTextView.class);
    target.tvQuickReplyDescription = Utils.findRequiredViewAsType(source, R.id.tvQuickReplyDes, "field 'tvQuickReplyDescription'", AppCompatTextView.class);
    target.tvTitleQuickReply = Utils.findRequiredViewAsType(source, R.id.tvTitleQuickReply, "field 'tvTitleQuickReply'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    SettingNotificationFragment target = this.target;
    // A second unbind throws here, before reaching super.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvNotificationDes = null;
    target.tvAllowPreviewMessage = null;
    target.tvAllowPreviewMessageDes = null;
    target.tvNofityNewUserDes = null;
    target.tvNotifyNewUser = null;
    target.tvQuickReplyUnlock = null;
    target.tvQuickReplyUnlockDes = null;
    target.tvSettingRingtone = null;
    target.tvSettingRingtoneDes = null;
    target.tvSettingVibrate = null;
    target.tvSettingVibrateDes = null;
    target.tvNotificationOnOff = null;
    target.tvQuickReplyDescription = null;
    target.tvTitleQuickReply = null;
    // Runs last, after this class has cleared its own fields.
    super.unbind();
  }
}

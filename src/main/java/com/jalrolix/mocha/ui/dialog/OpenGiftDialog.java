/*
 * Shows a full-screen dialog for a received gift message, with its text and either the formatted
 * amount and sender or, when there is no amount, a note naming the sender. Tapping the share
 * button renders the content view into a bitmap and passes it to ShareCallback, then closes the
 * dialog; touching the content view also closes it. The content's size is recorded once, after its
 * first layout, and captureBitmap uses that recorded size for the bitmap.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;

import c.g.b.menu.Logger;
import me.grantland.widget.AutofitTextView;

public class OpenGiftDialog extends Dialog {

	private TextView overlayView;
	private AutofitTextView amountView;
	private RoundLinearLayout button;
	private BaseSlidingFragmentActivity activity;
	private ApplicationController app;
	private static final String TAG = OpenGiftDialog.class.getSimpleName();
	private ChatMessage lixiMessage;
	private ThreadModel thread;
	private ShareCallback shareListener;
	private TextView emptyView;
	private TextView fromView;
	private View parentView;
	/**
	 * These stay at 0 until the first layout pass; Bitmap.createBitmap requires both to be
	 * positive.
	 */
	private int viewHeight;
	private int viewWidth;

	public interface ShareCallback {
		void onShare(Bitmap bitmap);
	}

	public OpenGiftDialog(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage lixiMessage, ShareCallback listener) {
		super(activity, R.style.DialogFullscreen);
		this.app = (ApplicationController) activity.getApplication();
		this.activity = activity;
		this.thread = thread;
		this.lixiMessage = lixiMessage;
		this.shareListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_open_gift_lixi);
		parentView = findViewById(R.id.view_parent);
		overlayView = (TextView) findViewById(R.id.tvw_msg_lixi);
		amountView = (AutofitTextView) findViewById(R.id.tvw_amount_money_lixi);
		emptyView = (TextView) findViewById(R.id.tvw_msg_lixi_empty);
		button = (RoundLinearLayout) findViewById(R.id.btn_share_fb);
		fromView = (TextView) findViewById(R.id.tvw_lixi_from);
		dismissOnTouch(parentView);
		if (this.getWindow() != null)
			this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bindData();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) shareListener.onShare(captureBitmap());
				OpenGiftDialog.this.dismiss();
			}
		});
		// The listener removes itself on its first call, so the size is taken once and later size
		// changes are not picked up.
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				parentView.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
				viewWidth = parentView.getWidth();
				viewHeight = parentView.getHeight();
				Logger.debug(getTag(), "width: " + viewWidth + " height: " + viewHeight);
			}
		});
	}

	private Bitmap captureBitmap(){
		// The views are changed for good, with a solid background and the button and note hidden,
		// so the image shows only the message, amount and sender; the dialog is dismissed right
		// after. RGB_565 stores no alpha, so the solid background matters.
		parentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_gift_lixi));
		button.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		parentView.draw(canvas);
		return bitmap;
	}

	static String getTag() {
		return TAG;
	}

	private void bindData() {
		overlayView.setText(lixiMessage.getContent());
		if (thread != null) {
			String name;
			// Threads of type 1 name the sender through a phone-book lookup and fall back to the
			// raw sender number; other thread types use the thread's name.
			if (thread.getThreadType() == 1) {
				Contact contact = app.getPhoneBook().findContact(lixiMessage.getSenderNumber());
				if(contact != null){
					name = contact.getDisplayName();
				} else {
					name = lixiMessage.getSenderNumber();
				}
			} else {
				name = thread.getName();
			}
			// A missing amount and the exact string "0" both count as no amount and show the note;
			// "00" is not equal to "0" and so takes the amount branch.
			if (TextUtils.isEmpty(lixiMessage.getAmount()) || "0".equals(lixiMessage.getAmount())) {
				amountView.setVisibility(View.GONE);
				fromView.setVisibility(View.GONE);
				String msg = String.format(app.getResources().getString(R.string.note_receive_lixi), name);
				emptyView.setText(msg);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				amountView.setVisibility(View.VISIBLE);
				fromView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				String formatted = TextHelper.formatAmount(lixiMessage.getAmount());
				amountView.setText(String.format(activity.getResources().getString(R.string.unit_vnd), formatted));
				fromView.setText(String.format(activity.getResources().getString(R.string.lixi_from), name));
			}
		} else {
			// Without a thread, only the message text stays visible.
			Logger.warn(TAG, "threadMessage null");
			emptyView.setVisibility(View.GONE);
			amountView.setVisibility(View.GONE);
			fromView.setVisibility(View.GONE);
		}
	}

	private void dismissOnTouch(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				OpenGiftDialog.this.dismiss();
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs after the dismiss.
				return false;
			}
		});
	}
}

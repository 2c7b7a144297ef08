/*
 * Wires LoginFragment's views. The constructor finds each required view in the inflated root and
 * assigns it to the fragment's field after a type check. Taps on the back icon go to onViewClicked
 * through a debouncing listener. unbind clears every field and the click listener, and it can run
 * only once.
 */
package com.jalrolix.mocha.fragment.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.view.PinEntryEditText;

public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the bindings as cleared.
     */
    private LoginFragment target;

    /**
     * Kept so that unbind can remove the click listener from the back icon.
     */
    private View viewIvBack;

    @UiThread
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout; the description names the field and method
        // for that error.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener ignores taps that arrive too quickly after a previous one, so
        // back is not triggered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
        target.etOtp = Utils.findRequiredViewAsType(source, R.id.etOtp, "field 'etOtp'", PinEntryEditText.class);
        target.tvNotReceivedOtp = Utils.findRequiredViewAsType(source, R.id.tvNotReceivedOtp, "field 'tvNotReceivedOtp'", TextView.class);
        target.tvResendOtp = Utils.findRequiredViewAsType(source, R.id.tvResendOtp, "field 'tvResendOtp'", TextView.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", AppCompatTextView.class);
        target.tvEnterNumber = Utils.findRequiredViewAsType(source, R.id.tvEnterNumber, "field 'tvEnterNumber'", AppCompatTextView.class);
        target.tvEnterNumberDes = Utils.findRequiredViewAsType(source, R.id.tvEnterNumberDes, "field 'tvEnterNumberDes'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginFragment target = this.target;
        // A second call throws, because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment's view fields are null, which is why its delayed callbacks
        // check them before use.
        target.ivBack = null;
        target.tvPhoneNumber = null;
        target.etOtp = null;
        target.tvNotReceivedOtp = null;
        target.tvResendOtp = null;
        target.tvError = null;
        target.tvEnterNumber = null;
        target.tvEnterNumberDes = null;

        // Removes the listener so the back icon no longer calls into the fragment.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;

    }
}

/*
 * Shows ConfirmDialog and RadioDialog on a Robolectric activity, clicks their buttons or rows, and
 * checks what reaches the listener through a Recorder that logs each call as text. Each dialog is
 * shown and then the main looper is idled, so its view exists before the test looks it up; the
 * expected log follows the order of the clicks.
 */
package com.jalrolix.mocha.v5.dialog;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class V5DialogsTest {

    /** Records the listener calls as text, in order. */
    private static class Recorder implements DialogEvents.OptionSelectListener {
        /**
         * Entries are kept in call order, and the list's toString gives the form the tests compare
         * against.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onOptionSelected(int option) {
            calls.add("option " + option);
        }
    }

    private FragmentActivity host() {
        // setup takes the activity through create, start and resume, so its fragment manager can
        // show dialogs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        return activity;
    }

    @Test
    public void confirmButtonsReportTheOptionOrTheCancel() {
        FragmentActivity activity = host();
        Recorder recorder = new Recorder();
        ConfirmDialog dialog = ConfirmDialog.newInstance("Title", "Message", 7, R.string.cancel, R.string.delete);
        dialog.setListener(recorder);
        dialog.show(activity.getSupportFragmentManager(), "");
        // show commits its fragment transaction later; idling the main looper runs it, so getView
        // is not null.
        ShadowLooper.idleMainLooper();
        // The positive button reports the option number passed to newInstance, 7 here.
        dialog.getView().findViewById(R.id.btnDialogPositive).performClick();

        // A second dialog on the same manager, with no title, checks that the negative button
        // gives onCancel instead.
        ConfirmDialog second = ConfirmDialog.newInstance(null, "Message", 7, R.string.cancel, R.string.delete);
        second.setListener(recorder);
        second.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        second.getView().findViewById(R.id.btnDialogNegative).performClick();

        assertEquals("[option 7, cancel]", recorder.calls.toString());
    }

    @Test
    public void radioRowReportsItsIndexAndShowsTheTypeOptions() {
        FragmentActivity activity = host();
        Recorder recorder = new Recorder();
        RadioDialog dialog = RadioDialog.newInstance(0, 1, R.string.auto_backup);
        dialog.setListener(recorder);
        dialog.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();

        RadioGroup group = dialog.getView().findViewById(R.id.rgDialogOptions);
        // The group has one row per entry of the string array, so the row count follows that
        // resource.
        assertEquals(activity.getResources().getStringArray(R.array.radio_auto_backup).length, group.getChildCount());
        ((ViewGroup) group).getChildAt(2).performClick();

        // Clicking the third row reports index 2, counted from zero.
        assertEquals("[option 2]", recorder.calls.toString());
    }
}

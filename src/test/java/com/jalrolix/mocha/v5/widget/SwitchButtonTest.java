/*
 * Checks how SwitchButton's tap, enabled state and setChecked drive its checked-change and click
 * listeners, by logging each listener call as text and comparing the whole log at the end.
 */
package com.jalrolix.mocha.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchButtonTest {

    @Test
    public void tapFlipsAndTellsBothListenersButNotWhenDisabled() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        button.setOnCheckedChangeListener((view, checked) -> calls.add("checked " + checked));
        button.setOnClickListener(v -> calls.add("click " + button.isChecked()));

        // A tap flips unchecked to checked, and the log shows the checked listener runs before the
        // click listener.
        button.performClick();
        assertTrue(button.isChecked());

        button.setEnabled(false);
        // While disabled the tap still reaches the click listener but leaves the state and the
        // checked listener alone.
        button.performClick();
        assertTrue(button.isChecked());

        // Setting the value it already has logs nothing; only the change to false adds an entry.
        button.setChecked(true);
        button.setChecked(false);
        assertFalse(button.isChecked());
        assertEquals("[checked true, click true, click true, checked false]", calls.toString());
    }
}

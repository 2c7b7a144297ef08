/*
 * Starts the app through StartApp under Robolectric, once with no account and once signed in on a
 * chosen screen, and checks the activity that comes up or the text that StartApp prints.
 */
package com.natcom.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrolix.mocha.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** The app starts, with no account yet, to its login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToLoginScreen() throws Exception {
        // The resulting activity must be the login screen, still open, with some visible text in
        // its window.
        Activity activity = StartApp.open("", "");
        assertEquals(LoginActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertFalse(StartApp.visibleTexts(activity.getWindow().getDecorView()).isEmpty());
    }

    /**
     * The README's start, signed in, on the music tab: it waits for the tab's sections to arrive
     * before it prints the screen's texts.
     */
    @Test
    public void signedInStartPrintsTheMusicTabsSections() throws Exception {
        // These properties are set just for the start call and cleared after it.
        System.setProperty("start.number", "50934000823");
        System.setProperty("start.activity", "com.jalrolix.mocha.module.ModuleActivity");
        System.setProperty("start.extras", "TYPE=15");
        // A temporary file gives the image a path to be written to, removed when the JVM exits.
        File png = File.createTempFile("start", ".png");
        png.deleteOnExit();
        System.setProperty("start.png", png.getPath());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output goes to a buffer with auto-flush on, so the test can search what start
        // printed.
        System.setOut(new PrintStream(printed, true));
        try {
            new StartApp().start();
        } finally {
            System.setOut(out);
            for (String name : new String[]{"start.number", "start.activity", "start.extras", "start.png"}) System.clearProperty(name);
        }
        // The whole output is the failure message, showing what was printed instead.
        assertTrue(printed.toString(), printed.toString().contains("[start] text: Hot songs"));
    }
}

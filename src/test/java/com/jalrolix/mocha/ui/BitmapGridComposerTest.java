/*
 * Checks the avatar grid composer under Robolectric's native graphics mode, which draws real
 * pixels that the test can read back. One test composes a single small bitmap into a 200 pixel
 * output; the other passes no list at all.
 */
package com.jalrolix.mocha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapGridComposerTest {

    @Test
    public void singleAvatarFillsTheCenteredSquareOnly() {
        // A 10 by 10 source filled with red, so any red pixel in the output came from scaling it.
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        Bitmap out = BitmapGridComposer.composeGrid(null, 200, Collections.singletonList(red), 1, 0f);

        assertEquals(200, out.getWidth());
        // Red at (100, 100) and (7, 7) but transparent at (2, 2) and (198, 198): the avatar covers
        // a square inset a few pixels from each edge of the 200 pixel canvas, and the border
        // around it stays empty.
        assertEquals(Color.RED, out.getPixel(100, 100));
        assertEquals(Color.RED, out.getPixel(7, 7));
        assertEquals(Color.TRANSPARENT, out.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, out.getPixel(198, 198));
    }

    @Test
    public void noListGivesNoImage() {
        // A null list returns null, not an empty bitmap.
        assertNull(BitmapGridComposer.composeGrid(null, 200, null, 1, 0f));
    }
}

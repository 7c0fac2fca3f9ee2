/*
 * Checks that a screen built on FontScaleBaseActivity caps the system font scale: 1.5 comes back
 * as 1.3, while 1.15 is kept, each compared within 0.001.
 */
package com.belvetec.ang.cabinet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontScaleBaseActivityTest {
    /**
     * Public and static so Robolectric can create it; empty because only the base class is under
     * test.
     */
    public static class Screen extends FontScaleBaseActivity {
    }

    /**
     * Sets the system scale before the screen is built, then reads the scale its resources ended
     * up with.
     */
    private static float fontScaleAt(float systemScale) {
        RuntimeEnvironment.setFontScale(systemScale);
        Activity screen = Robolectric.buildActivity(Screen.class).setup().get();
        return screen.getResources().getConfiguration().fontScale;
    }

    @Test
    public void largeSystemFontIsCapped() {
        assertEquals(1.3f, fontScaleAt(1.5f), 0.001f);
    }

    @Test
    public void normalSystemFontIsKept() {
        assertEquals(1.15f, fontScaleAt(1.15f), 0.001f);
    }
}

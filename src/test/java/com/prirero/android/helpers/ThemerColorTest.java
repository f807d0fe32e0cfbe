/*
 * Checks that Themer turns a theme document's colour strings into view colours. It covers rgba,
 * short hex and long hex text colours. It also checks that an unparsable or empty colour leaves
 * the view's existing text colour or background as it was.
 */
package com.prirero.android.helpers;

import android.provider.Settings;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Theme colours as the theme documents write them reach the views through Themer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemerColorTest {

    @Test
    public void themeColourNotations() throws Exception {
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // 0.5 of 255 is 127.5, and the expected top byte 0x80 (128) shows it rounds up, while red
        // 255 gives FF.
        assertEquals(0x80FF0000, themedTextColor("rgba(255, 0, 0, 0.5)", 0));
        // Each digit of a three-digit hex is doubled, so a, b and c become AA, BB and CC, with
        // full opacity FF.
        assertEquals(0xFFAABBCC, themedTextColor("#abc", 0));
        assertEquals(0xFF102030, themedTextColor("#102030", 0));
        // An unparsable colour leaves the view's colour alone.
        assertEquals(0xFF123456, themedTextColor("not-a-colour", 0xFF123456));
    }

    @Test
    public void buttonWithAnUnparsableBackgroundColourKeepsItsBackground() throws Exception {
        android.widget.Button button = new android.widget.Button(RuntimeEnvironment.getApplication());
        android.graphics.drawable.Drawable before = button.getBackground();
        JsonNode directives = ObjectMapperFactory.getObjectMapper()
                .readTree("{\"button\": {\"background_color\": \"\"}}");
        Themer.themeButton("button", button, directives);
        // Comparing the same Drawable reference shows the background was not replaced at all.
        assertEquals(before, button.getBackground());
    }

    /**
     * Wraps the colour in a title font_color directive, themes a view preset to before and returns
     * its text colour; the colour is pasted into the JSON unescaped, so it must contain no double
     * quote.
     */
    private static int themedTextColor(String colour, int before) throws Exception {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextColor(before);
        JsonNode directives = ObjectMapperFactory.getObjectMapper()
                .readTree("{\"title\": {\"font_color\": \"" + colour + "\"}}");
        Themer.themeTextView("title", view, directives);
        return view.getCurrentTextColor();
    }
}

package com.prirero.android.ui;

import android.support.v4.app.Fragment;

import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertNotNull;

/**
 * The carousel nav: its slides. From the app's start on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void carouselShowsItsSlides() throws Exception {
        Fragment carousel = open("nav_carousel_nav");

        assertNotNull(waitForText(carousel, "Main hall"));
    }
}

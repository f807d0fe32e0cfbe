package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prirero.android.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, carousel.getView().getBackground().getOpacity());
        // The slide's image is drawn, its caption over it in the caption's whole width.
        TextView caption = (TextView) waitForText(carousel, "Where the talks are");
        // The image is looked up under the caption's parent, so it belongs to the same slide.
        ImageView image = ((View) caption.getParent()).findViewById(R.id.image);
        assertTrue(SampleEvent.idleUntil(() -> image.getDrawable() != null));
        // Idles and lays the view out again, so the widths below are measured after the image
        // arrived.
        idle();
        layout(carousel.getView());
        // A caption at least as wide as its measured text is shown without being cut.
        assertTrue(image.getWidth() > 0 && caption.getWidth() >= caption.getPaint().measureText(caption.getText().toString()));
    }
}

/*
 * Opens the sample event's slides document and inspects the PSPDFKit annotation defaults held by
 * its fragment. It checks the highlight tool's colour provider and which properties that tool
 * supports. It also checks the note tool's icon preference.
 */
package com.prirero.android.pdf;

import android.support.v4.content.ContextCompat;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.R;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The document screen gives each of the app's annotation tools (highlight, note) its own defaults. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationDefaultsPerToolTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test starts the activated sample event.
        StandInServer.start();
    }

    @Test
    public void highlightAndNoteToolsHaveTheirOwnDefaults() throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        PdfFragment fragment = OpenDocumentNavTest.openDocumentNav(activity, "nav_slides_doc");

        AnnotationDefaultsManager defaults = fragment.getAnnotationDefaults();
        // The highlight tool's defaults are fetched as a colour provider, so its default colour
        // can be compared.
        AnnotationDefaultsColorProvider highlight =
                defaults.getAnnotationDefaultsProvider(AnnotationTool.HIGHLIGHT, AnnotationDefaultsColorProvider.class);
        // The expected colour is PSPDFKit's own highlight colour resource, resolved through
        // ContextCompat with the activity as context.
        assertEquals(ContextCompat.getColor(activity, R.color.pspdf__color_default_highlight), highlight.getDefaultColor());
        // Highlight must allow an alpha setting but no thickness setting.
        assertTrue(defaults.supportsAnnotationProperty(AnnotationTool.HIGHLIGHT, AnnotationProperty.ANNOTATION_ALPHA));
        assertFalse(defaults.supportsAnnotationProperty(AnnotationTool.HIGHLIGHT, AnnotationProperty.THICKNESS));
        // The note tool's default icon name comes from the annotation preferences, not from the
        // defaults manager.
        assertEquals("Note", fragment.getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE));
    }
}

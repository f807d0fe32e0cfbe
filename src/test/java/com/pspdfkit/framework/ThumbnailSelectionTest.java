/*
 * Builds a thumbnail grid for a three-page document by hand. It uses a listener that records
 * opened pages, a selection manager shared by the adapter and the test, and an adapter whose
 * selectedPage marks the framed page. After a 600 x 600 layout, the test taps children directly,
 * first in normal mode and then with selection mode on. It checks the listener's record and the
 * manager's selected positions.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.prirero.android.pdf.TestPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The thumbnail grid: the page shown is framed, a tap opens a page, and in selection mode a tap
 * selects or unselects the page instead. The grid needs nothing of the app, so a plain application
 * hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailSelectionTest {

    @Test
    public void tapOpensAPageAndInSelectionModeTogglesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = TestPdfs.write(app.getCacheDir(), "thumbnails.pdf",
                new int[][]{{500, 400}, {250, 400}, {500, 400}}, new String[]{"one", "two", "three"});
        PdfDocument document = PdfDocument.openDocument(app, Uri.fromFile(file), null);

        // Collects the page index of each onPageClick; the other two callbacks stay empty because
        // the test checks only opens.
        final List<Integer> opened = new ArrayList<>();
        ThumbnailGridRecyclerView.SelectionListener listener = new ThumbnailGridRecyclerView.SelectionListener() {
            @Override
            public void onPageClick(int pageIndex) {
                opened.add(pageIndex);
            }

            @Override
            public void onPageLongClick(int pageIndex) {
            }

            @Override
            public void onPageSelectionStateChanged() {
            }
        };
        // The viewer reads its theme before it shows any page; a theme without explicit colours.
        ThemeConfigurations.formSelectionTheme = new FormSelectionThemeConfiguration();
        PageSelectionManager selection = new PageSelectionManager();
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(app, document, new ThumbnailStyle(0, 0), listener,
                selection, new PdfConfiguration.Builder().build(), 100, false);
        // Set before the grid lays out, so the child bound for page 1 comes out highlighted.
        adapter.selectedPage = 1;
        ThumbnailGridRecyclerView grid = new ThumbnailGridRecyclerView(app, 3);
        grid.setAdapter(adapter);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 600);

        // All three pages are laid out at once, so child i shows page i.
        assertEquals(3, grid.getChildCount());
        assertFalse(((ThumbnailItemView) grid.getChildAt(0)).isHighlighted());
        assertTrue(((ThumbnailItemView) grid.getChildAt(1)).isHighlighted());

        grid.getChildAt(2).performClick();
        assertEquals(Collections.singletonList(2), opened);

        // The adapter received this same manager, so its selectedPositions reflect each tap made
        // from here on.
        selection.setSelectionMode(true);
        grid.getChildAt(0).performClick();
        assertEquals(Collections.singleton(0), selection.selectedPositions);
        grid.getChildAt(0).performClick();
        // A second tap on page 0 unselects it, and opened still holds only the 2 from before, so
        // taps in selection mode open nothing.
        assertTrue(selection.selectedPositions.isEmpty());
        assertEquals(Collections.singletonList(2), opened);
    }
}

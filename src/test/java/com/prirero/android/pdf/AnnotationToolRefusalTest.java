package com.prirero.android.pdf;

import android.support.annotation.NonNull;

import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.pspdfkit.framework.AnnotationEventDispatcher;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prirero.android.pdf.OpenDocumentNavTest.openDocumentNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A creation tool (what the creation toolbar's note item asks for) is refused without an annotation
 * editing licence: the page gets no note mode and the creation toolbar stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationToolRefusalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theNoteToolIsRefusedWithoutLicence() throws Exception {
        ShowPdfFragment fragment = openDocumentNav(SampleEvent.startActivated(), "nav_slides_doc");

        fragment.enterAnnotationCreationMode(AnnotationTool.NOTE);
        ShadowLooper.idleMainLooper();

        DocumentView documentView = (DocumentView) fragment.getDocumentView();
        assertNull(documentView.getPageLayout(fragment.getPageIndex()).getPageModeView().getCurrentModeHandler());
        assertFalse(fragment.isEditViewVisible());
    }

    /**
     * The creation mode listeners (the document screens' toolbars) hear a controller that is added
     * as the mode entered, one that is activated as the mode changed, and one that is removed as
     * the mode left.
     */
    @Test
    public void creationControllerNotificationsMatchTheModeChange() {
        AnnotationEventDispatcher dispatcher = new AnnotationEventDispatcher();
        List<String> heard = new ArrayList<>();
        dispatcher.addOnAnnotationCreationModeChangeListener(new AnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("enter");
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("change");
            }

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("exit");
            }
        });
        AnnotationCreationController controller = (AnnotationCreationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AnnotationCreationController.class}, (proxy, method, args) -> null);

        dispatcher.addCreationController(controller);
        dispatcher.activateCreationController(controller);
        dispatcher.removeCreationController(controller);

        assertEquals(Arrays.asList("enter", "change", "exit"), heard);
    }
}

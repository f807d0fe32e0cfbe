package com.prirero.android.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** What the nav screen tests share: opening a nav from the app's start and finding what a screen shows. */
final class Screens {

    private Screens() {
    }

    static Fragment open(String navId) throws Exception {
        PrireRoActivity activity = SampleEvent.startActivated();
        Fragment screen = openNav(activity, navId);
        assertNotNull(navId + " not shown", screen);
        return screen;
    }

    static Fragment openNav(PrireRoActivity activity, String navId) throws Exception {
        return SampleEvent.openNav(activity, navId);
    }

    static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View waitForText(Fragment fragment, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (fragment.getView() != null) {
                layout(fragment.getView());
                View found = findText(fragment.getView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean waitForNoText(Fragment fragment, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            layout(fragment.getView());
            if (findText(fragment.getView(), text) == null) {
                return true;
            }
        }
        return false;
    }

    static View findText(View view, String text) {
        return SampleEvent.findText(view, text);
    }

    /** The search field of the screen's menu, opened as a tap on its search icon opens it. */
    static SearchView searchView(Fragment fragment) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            MenuItem item = ((PrireRoActivity) fragment.getActivity()).getMainToolbar().getMenu().findItem(R.id.menu_search);
            if (item != null) {
                item.expandActionView();
                return (SearchView) item.getActionView();
            }
        }
        throw new AssertionError("no search field");
    }

    static <T extends View> T find(View view, Class<T> type) {
        return SampleEvent.find(view, type);
    }

    static View clickableParent(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}

/*
 * Base for the views behind each fragment. It keeps the owning fragment, its root view and the
 * shared theme and translation helpers; subclasses supply a view holder and setupViews, and may
 * override the themeViews and reThemeViews hooks, which do nothing here. Toasts use the
 * application context. Snackbars are dropped while the fragment is hidden; on phones with bottom
 * navigation on and a non-fullscreen nav they go to a visible bottom navigation fragment, and
 * otherwise they attach to the root view. executeNavEvents renders each event target with
 * Mustache, parses it as a URI and runs its function against the fragment.
 */
package com.prirero.android.ui.views;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public abstract class CoreFragmentView {

    protected final ThemeHelper themeHelper = ThemeHelper.getInstance();
    protected final TrHelper trHelper = TrHelper.getInstance();
    /**
     * Static, so every view instance shares the one application object taken when the class is
     * loaded.
     */
    protected  static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private final CoreFragment coreFragment;

    protected final View fragmentView;

    protected static final String TAG = CoreFragmentView.class.getSimpleName();

    public abstract static class FragmentViewHolder {

        public final View view;

        protected FragmentViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Making the root clickable lets it consume touches so they do not fall through to views
     * beneath the fragment. A null view skips this step.
     */
    protected CoreFragmentView(final CoreFragment frg, final View view) {
        coreFragment = frg;
        fragmentView = view;
        if (fragmentView != null) {
            fragmentView.setClickable(true);
        }
    }

    public abstract FragmentViewHolder getViewHolder();

    public abstract void setupViews();

    public void showProgressBar() {}

    public void hideProgressBar() {}

    public void displayToast(String message) {
        Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public void displayShortToast(String string) {
        Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    public void displaySnackbar(String message) {
        displaySnackbar(message, BaseTransientBottomBar.LENGTH_SHORT);
    }

    public void displaySnackbar(String message, BaseTransientBottomBar.BaseCallback<Snackbar> snackBarCallback) {
        displaySnackbar(message, BaseTransientBottomBar.LENGTH_SHORT, snackBarCallback);
    }

    public void displaySnackbar(String message, int duration) {
        displaySnackbar(message, duration, null);
    }

    /**
     * Returns silently while the fragment is not visible. On a phone with bottom navigation
     * enabled and a non-fullscreen nav, a visible fragment tagged "bottom_navigation" shows the
     * message instead, with the same duration and callback. If that fragment is absent or hidden,
     * the snackbar falls back to this fragment's root view.
     */
    public void displaySnackbar(String message, int duration, final BaseTransientBottomBar.BaseCallback<Snackbar> snackBarCallback) {

        if (!coreFragment.isVisible()) {
            return;
        }

        if (BottomNavUtils.isEnabled() && !mApp.isTablet() && !isNavFullscreen()) {

            BottomNavigationNavFragment bottomNavigationNavFragment = (BottomNavigationNavFragment)getFragment().getActivityFragmentManager().findFragmentByTag("bottom_navigation");

            if (bottomNavigationNavFragment != null && bottomNavigationNavFragment.isVisible()) {

                bottomNavigationNavFragment.displaySnackbar(message, duration, snackBarCallback);
                return;
            }
        }

        Snackbar snackBar = Snackbar.make(fragmentView, message, duration);

        if (snackBarCallback != null) {
            snackBar.addCallback(snackBarCallback);
        }

        snackBar.show();
    }

    /**
     * Vote and comment fragments read the fullscreen flag from their parent, which must be a
     * VoteCommentNavFragment for the cast to succeed. Other nav fragments read their own nav doc,
     * and any other fragment counts as not fullscreen.
     */
    private boolean isNavFullscreen() {

        if (getFragment() instanceof VoteFragment || getFragment() instanceof CommentFragment) {

            return ((VoteCommentNavFragment)getFragment().getParentFragment()).getNavDoc().isFullscreen();

        } else if (getFragment() instanceof NavFragment) {

            return ((NavFragment)getFragment()).getNavDoc().isFullscreen();
        }

        return false;
    }

    /**
     * Each event is handled on its own: a render, parse or execution failure is logged with its
     * target and the loop moves on, so one bad target does not stop the rest.
     */
    protected void executeNavEvents(List<NavEvent> events, RenderValues mappings)
    {
        for (NavEvent event : events) {
            try {
                String soomeUriString = MustacheHelper.execute(event.getTarget(), mappings);
                PrireRoUri soomeUri = PrireRoUri.parse(soomeUriString);
                soomeUri.getFunction().execute(coreFragment);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to execute nav event: " + event.getTarget(), e);
            }
        }
    }


    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }

    public TrHelper getTrHelper() {
        return trHelper;
    }

    public View getView() {
        return fragmentView;
    }

    /**
     * Both hooks are empty here; subclasses override them to apply their themes.
     */
    public void reThemeViews() {}

    protected void themeViews() {}

    protected CoreFragment getFragment() {
        return coreFragment;
    }

    protected FragmentManager getFragmentManager() {
        return coreFragment.getFragmentManager();
    }

    protected FragmentManager getChildFragmentManager() {
        return coreFragment.getChildFragmentManager();
    }
}

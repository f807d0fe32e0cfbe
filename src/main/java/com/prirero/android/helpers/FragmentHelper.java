/*
 * Places fragments into the activity's containers, which are the main nav frame, a second pane on
 * tablets, a full-screen frame and a sync frame. It also clears the back stack back to the first
 * screen. Most operations are deferred through AppHelper.INSTANCE.onActivityVisible and use the
 * fragment manager that callback supplies. addTopFragment names each back-stack entry with the
 * fragment's tag, and getPreviousBackStackFragment and getTopFragmentTag depend on that.
 * addTopFragment also removes any "loading_fragment" that addLoadingFragment placed and disables
 * accessibility on the "home" NavFragment. A full back-stack clear re-enables that accessibility
 * and resets the bottom-nav history.
 */
package com.prirero.android.helpers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.BottomNavUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentHelper {

    private static final String TAG = FragmentHelper.class.getSimpleName();

    /**
     * Read once when the class loads. It decides, from tablet and dual-pane state, whether a
     * fragment goes into the second nav pane.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Pops all fragments from the back stack of the visible activity, returning the app to the 1st nav home screen.
     * @param fmgr fragment manager of navigation backstack
     */
    public static void clearFragmentsBackStack(FragmentManager fmgr) {
        clearFragmentsBackStack(fmgr, "");
    }

    /**
     * The breadcrumb is built before popping, so it still lists the entries being removed.
     * popBackStackImmediate with entry 0 and the inclusive flag empties the whole stack at once.
     * The bottom-nav history is then cleared and home accessibility restored.
     */
    public static void clearFragmentsBackStack(FragmentManager fmgr, final String possibleTag) {
        AppHelper.INSTANCE.onActivityVisible(fm -> {
            StringBuilder sb = new StringBuilder();
            buildGoingTo1stScreenBreadCrumbText(sb, fm, possibleTag);
            ReportingUtils.leaveBreadcrumb(sb.toString());
            fm.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            BottomNavUtils.clearBackstack();
            enableHomeAccessibility(fm);
        });
    }

    /**
     * Lazy version of returning to the 1st nav screen. For now use only when definitely nothing will be added after has returned.
     * @param fmgr fragment manager of navigation backstack
     */
    public static void clearFragmentsBackStackLazy(FragmentManager fmgr) {
        // Runs right away on the given manager instead of waiting for a visible activity. It does
        // not reset bottom-nav history or home accessibility.
        StringBuilder sb = new StringBuilder("Lazy ");
        buildGoingTo1stScreenBreadCrumbText(sb, fmgr, "");
        ReportingUtils.leaveBreadcrumb(sb.toString());
        fmgr.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE); // lazy
    }

    /**
     * Lists entries newest first, each followed by a comma. Example: tag "logout" with entries [a,
     * b] gives "Going back to 1st screen. Caused by logout. Following screens will be removed:
     * b,a,".
     */
    protected static void buildGoingTo1stScreenBreadCrumbText(StringBuilder sb, FragmentManager fmgr, String possibleTag) {
        sb.append("Going back to 1st screen. ");
        if (!Strings.isNullOrEmpty(possibleTag)) {
            sb.append("Caused by ").append(possibleTag).append(". ");
        }
        int backStackEntryCount = fmgr.getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            sb.append("Following screens will be removed: ");
            for (int i = backStackEntryCount - 1; i >= 0; --i) {
                FragmentManager.BackStackEntry backStackEntryAt = fmgr.getBackStackEntryAt(i);
                sb.append(backStackEntryAt.getName()).append(",");
            }
        } else {
            sb.append("No screens was opened, nothing to remove.");
        }
    }

    public static void addLoadingFragment(LoadingFragment newFragment) {
        AppHelper.INSTANCE.onActivityVisible(currentNewFragmentManager -> {
            FragmentTransaction ft = currentNewFragmentManager.beginTransaction();
            int targetFrame;
            // The loading fragment uses the second pane only on a dual-pane tablet that already
            // has a back stack. Otherwise it uses the main nav container.
            if(currentNewFragmentManager.getBackStackEntryCount() == 0 || !mApp.isTablet() || !mApp.isDualPanes()) {
                targetFrame = R.id.nav_container;
            } else {
                targetFrame = R.id.nav_container2;
            }
            Fragment fullscreenFrg = currentNewFragmentManager.findFragmentById(R.id.fullscreen_container);

            boolean previousFragmentWasFullscreen = fullscreenFrg != null && fullscreenFrg.isVisible();
            // A visible full-screen fragment takes precedence. The loading fragment then covers it
            // in the same container and shows no toolbar of its own.
            if (previousFragmentWasFullscreen) {
                newFragment.setOwnToolbar(false);
                ft.add(R.id.fullscreen_container, newFragment, "loading_fragment");
            } else {
                ft.add(targetFrame, newFragment, "loading_fragment");
            }
            // Committed synchronously and kept off the back stack. Its "loading_fragment" tag is
            // what removeLoadingFragmentIfNecessary looks up later.
            ft.commitNow();
        });
    }

    public static void addTopFragment(Fragment newFragment, String tag, boolean fullScreenRequired) {
        AppHelper.INSTANCE.onActivityVisible(currentNewFragmentManager -> {
            // Runs earlier commits first, so the back-stack count and the container lookups below
            // reflect them.
            currentNewFragmentManager.executePendingTransactions();
            int targetFrame;
            // Unlike addLoadingFragment, this does not check dual-pane mode. Any tablet with at
            // least one back-stack entry targets nav_container2.
            if (!mApp.isTablet() || currentNewFragmentManager.getBackStackEntryCount() == 0 ) {
                targetFrame = R.id.nav_container;
            } else {
                targetFrame = R.id.nav_container2;
            }
            Fragment fullscreenFrg = currentNewFragmentManager.findFragmentById(R.id.fullscreen_container);

            boolean previousFragmentWasFullscreen = fullscreenFrg != null && fullscreenFrg.isVisible();
            boolean openNewFragmentFullscreen = fullScreenRequired || previousFragmentWasFullscreen;

            Fragment syncContainerFrg = currentNewFragmentManager.findFragmentById(R.id.sync_container);
            boolean previousFragmentWasInSyncContainer = syncContainerFrg != null && syncContainerFrg.isVisible();

            FragmentTransaction fragmentTransaction = currentNewFragmentManager.beginTransaction();
            try {
                Fragment previousFragment;
                // The previous fragment is chosen in this order: a visible sync-container
                // fragment, then a visible full-screen fragment, then the fragment tagged with the
                // top back-stack entry's name.
                if(previousFragmentWasInSyncContainer) {
                    previousFragment = syncContainerFrg;
                } else if (previousFragmentWasFullscreen) {
                    previousFragment = fullscreenFrg;
                } else {
                    previousFragment = getPreviousBackStackFragment(currentNewFragmentManager);
                }
                DeviceHelper.hideKeyboard(previousFragment.getActivity(), previousFragment.getView());
                Integer previousFrame = previousFragment.getView() != null
                        ? ((ViewGroup) previousFragment.getView().getParent()).getId()
                        : null;
                // Example: on a tablet with one entry, the target is nav_container2. A previous
                // fragment whose parent view is nav_container2 is replaced. One in nav_container
                // stays beside the new fragment.
                boolean previousFragmentIsOnTheSameFrameAndRemovingNecessary = previousFrame != null && targetFrame == previousFrame;
                if (previousFragmentIsOnTheSameFrameAndRemovingNecessary
                        || openNewFragmentFullscreen
                        || previousFragmentWasInSyncContainer) {
                    fragmentTransaction.remove(previousFragment);
                }
            } catch (IllegalStateException e) {
                // NO OP
            }

            // The new fragment goes where the previous one was shown, in the sync or full-screen
            // container. CoreFragments there get no own toolbar, and only the nav-frame case
            // notifies bottom navigation.
            if (previousFragmentWasInSyncContainer) {
                if (newFragment instanceof CoreFragment) {
                    ((CoreFragment) newFragment).setOwnToolbar(false);
                }
                fragmentTransaction.add(R.id.sync_container, newFragment, tag);
            } else if (openNewFragmentFullscreen) {
                if (newFragment instanceof CoreFragment) {
                    ((CoreFragment) newFragment).setOwnToolbar(false);
                }
                fragmentTransaction.add(R.id.fullscreen_container, newFragment, tag);
            } else {
                fragmentTransaction.add(targetFrame, newFragment, tag);
                if (BottomNavUtils.isNavAvailable()) {
                    BottomNavUtils.onFragmentAdded(currentNewFragmentManager, newFragment);
                }
            }

            // The back-stack entry name equals the fragment tag, so the top fragment can later be
            // found by that entry name.
            fragmentTransaction.addToBackStack(tag);
            // The commit is asynchronous, while the loading fragment's removal and the home
            // accessibility change are requested right after.
            fragmentTransaction.commit();
            removeLoadingFragmentIfNecessary(currentNewFragmentManager);
            disableHomeAccessibility(currentNewFragmentManager);
        });
    }

    public static void enableHomeAccessibility(FragmentManager fragmentManager) {
        // Looks up the fragment tagged "home" and casts it to NavFragment. If none is found,
        // nothing happens.
        NavFragment homeFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (homeFragment != null) {
            homeFragment.enableViewAccessibility();
        }
    }

    private static void disableHomeAccessibility(FragmentManager fragmentManager) {
        NavFragment homeFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (homeFragment != null) {
            homeFragment.disableViewAccessibility();
        }
    }

    private static void removeLoadingFragmentIfNecessary(FragmentManager currentFragmentManager) {
        Fragment loadingFragment = currentFragmentManager.findFragmentByTag("loading_fragment");
        if (loadingFragment != null) {
            ((LoadingFragment) loadingFragment).removeSelf();
        }
    }

    /**
     * Throws when the stack is empty, and addTopFragment catches that and removes nothing. It
     * returns null if no fragment carries the top entry's name as its tag.
     */
    private static Fragment getPreviousBackStackFragment(FragmentManager fmgr) throws IllegalStateException {
        int backStackEntryCount = fmgr.getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            throw new IllegalStateException("No nav fragment yet added");
        }
        FragmentManager.BackStackEntry lastBackStackEntry = fmgr.getBackStackEntryAt(backStackEntryCount - 1);
        Fragment lastFragment = fmgr.findFragmentByTag(lastBackStackEntry.getName());
        return lastFragment;
    }

    /**
     * Add EventListFragment to the full-screen container, sliding in from the bottom.
     */
    public static void addEventListFragment(FragmentManager fmgr, Map<String, Object> params) {
        addEventListFragmentInner(fmgr, params, true);
    }

    public static void displayEventListFragment(FragmentManager fmgr) {
        addEventListFragmentInner(fmgr, null, false);
    }

    protected static void addEventListFragmentInner(FragmentManager fmgr, Map<String, Object> params, boolean addToBackStack) {
        EventListFragment eventListFragment = new EventListFragment();

        if(params != null) {
            Bundle args = new Bundle();
            // The params are put into a LinkedHashMap, which is serializable and keeps their
            // order, under the "params" key.
            args.putSerializable("params", new LinkedHashMap<>(params));
            eventListFragment.setArguments(args);
        }

        // Enter slides up from the bottom and popping slides back down. The fragments underneath
        // stay still.
        FragmentTransaction transaction = fmgr.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.freeze, R.anim.freeze, R.anim.slide_out_bottom)
            .add(R.id.fullscreen_container, eventListFragment, "events");
        // addEventListFragment makes the list poppable with Back, while displayEventListFragment
        // shows it without a back-stack entry.
        if (addToBackStack)
            transaction.addToBackStack("events");
        transaction.commit();
    }

    public static void addLoginFragment(FragmentManager fmgr) {
        addLoginFragmentInner(fmgr, true, null);
    }

    public static void displayLoginFragment(FragmentManager fmgr) {
        addLoginFragmentInner(fmgr, false, null);
    }

    public static void displayLoginFragmentWithBundle(FragmentManager fmgr, Bundle bundle) {
        addLoginFragmentInner(fmgr, false, bundle);
    }

    private static void addLoginFragmentInner(FragmentManager fmgr, boolean addToBackStack, Bundle bundleArgs) {
        LoginFragment loginFragment = new LoginFragment();
        Fragment currentFullscreenFragment = fmgr.findFragmentById(R.id.fullscreen_container);
        Fragment currentSyncContainerFragment = fmgr.findFragmentById(R.id.sync_container);
        FragmentTransaction transaction = fmgr.beginTransaction();

        if(bundleArgs != null) {
            loginFragment.setArguments(bundleArgs);
        }

        // Any fragment in the sync or full-screen container is removed, so login is the only one
        // left in those containers.
        if (currentSyncContainerFragment != null) {
            transaction.remove(currentSyncContainerFragment);
        }

        if (currentFullscreenFragment != null) {
            transaction.remove(currentFullscreenFragment);
        }

        transaction.add(R.id.sync_container, loginFragment, "login");

        if (addToBackStack) {
            transaction.addToBackStack("login");
        }

        // State loss is allowed, so login can still be shown after the activity has saved its
        // state, at the cost of losing this change if state is restored.
        transaction.commitAllowingStateLoss();

        // Records -1 on the bottom-nav back stack for the login screen.
        BottomNavUtils.pushToBackstack(-1);
    }

    @Nullable
    public static String getTopFragmentTag(FragmentManager fragmentManager) {
        int entryCount = fragmentManager.getBackStackEntryCount();
        // Because addTopFragment names entries after fragment tags, this returns the newest added
        // fragment's tag, or null when the stack is empty.
        return entryCount > 0 ? fragmentManager.getBackStackEntryAt(entryCount-1).getName() : null;
    }

}

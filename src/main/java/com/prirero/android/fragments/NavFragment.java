package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.NavFragmentType;
import com.prirero.android.R;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.actions.NavigationBarAction;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.HomeEvent;
import com.prirero.android.utils.analytics.events.NavEvent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base class for all PrireRo Nav fragments. Provides
 * basic working of navigation and other logistics.
 */
public abstract class NavFragment<ND extends NavDoc, V extends NavFragmentView> extends CoreFragment {

    protected ND navDoc;

    protected String title;
    protected V view;
    protected boolean isBeforeStart = false;
    private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);
    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    protected volatile int greatestBackStackSize;
    protected BroadcastReceiver themeUpdateReceiver;
    protected BaseAppReloadReceiver updateReceiver;


    // parameters passed to the fragment by its predecessor
    protected Map<String, Object> mParams;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // avoid odd cases by ensuring the view has no parent when it is attached to
        // this fragment. Given the fragment may be destroyed before its onCreateView is
        // invoked again, the existing view must no longer have a parent container
        if (view != null && view.getView() != null && view.getView().getParent() != null) {
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // Delegates with retainInstance true and, through the next overload, hasMenu true; the
        // super call happens in that chain, which is why the lint check is suppressed.
        onCreate(savedInstanceState, true);//retain instance

        if (getNavDoc().isFullscreen()) {
            if(mApp.isDualPanes()) {
                setOwnToolbar(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getNavDoc().isTopBarHidden()) {
            // A hidden top bar also makes the window fullscreen and locks the drawer closed;
            // onDestroyView undoes both, so the two must stay paired.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar();
            if (getFragmentToolbar()!=null) {
                getFragmentToolbar().setVisibility(View.GONE);
            }
            if (getPrireRoActivity().getDrawerLayout()!=null) {
                getPrireRoActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean retainInstance) {
         onCreate(savedInstanceState, retainInstance, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean retainInstance, boolean hasMenu) {
        super.onCreate(savedInstanceState, retainInstance, hasMenu);
        if (savedInstanceState != null) {
            // Restoring from the saved state lets the doc survive recreation when the arguments no
            // longer hold it.
            ND savedDoc = (ND) savedInstanceState.get("nav_doc_saved");
            if (navDoc == null && savedDoc != null) {
                navDoc = savedDoc;
            }
        }

        // The title is rendered once at creation with empty render values; later changes to the
        // doc title are not reflected.
        title = MustacheHelper.execute(getNavDoc().getTitle(), new RenderValues());
        // Reload triggers are registered in onCreate and removed only in onDestroy, so reloads
        // keep arriving while the fragment is stopped.
        registerReloadTriggers();
    }

    // make a call to setNavMenu when needed
    // e.g. If your nav/query updates at regular intervals and you want to update your menu,
    // call setNavMenu inside your onReloadTriggered
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (getActionBar() != null) {
            if (!getActionBar().isShowing()) {
                getActionBar().show();
            }
            // Home, spotman and bottom navigation fragments keep the existing menu; other
            // fragments clear it before adding their own actions.
            if (!isHomeFragment() && !isSpotmanFragment() && !isBottomNavigationFragment()) {
                clearMenu();
            }
        }
        setNavMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    //For child fragments to override
    public boolean providesOptionsMenu() {
        Fragment fullScreenFragment = getFragmentManager().findFragmentById(R.id.fullscreen_container);
        String topFragmentTag = FragmentHelper.getTopFragmentTag(getFragmentManager());
        Fragment topFragment = null;
        if (topFragmentTag != null) {
            topFragment = getFragmentManager().findFragmentByTag(topFragmentTag);
        }

        // Actions are offered only when the doc has any, no other visible fragment fills the
        // fullscreen container, and this fragment is the top of the back stack, the stack is
        // empty, or the app shows two panes.
        return !getNavDoc().getNavigationBarActions().isEmpty() &&
               (fullScreenFragment == null || fullScreenFragment == this || !fullScreenFragment.isVisible()) &&
               (mApp.isDualPanes() || (topFragment != null && topFragment == this) ||
               getFragmentManager().getBackStackEntryCount() == 0);
    }

    public void setNavMenu() {
        final Toolbar menuToolbar;
        if(mApp.isDualPanes()) {
            Fragment secondNavFragment = getFragmentManager().findFragmentById(R.id.nav_container2);
            if (secondNavFragment != null && secondNavFragment == this) {
                menuToolbar = toolbar;
            } else {
                menuToolbar = getFragmentToolbar();
            }
        } else {
            menuToolbar = getFragmentToolbar();
        }

        // The menu is taken from the chosen toolbar before the provides check, so a null toolbar
        // throws here even when no menu would be built.
        final Menu menu = menuToolbar.getMenu();
        if (!providesOptionsMenu()) {
            return;
        }

        final ArrayList<NavigationBarAction> actions = getNavDoc().getNavigationBarActions();
        if (!actions.isEmpty()) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            for(int i = 0; i < actions.size(); i++) {
                final NavigationBarAction action = actions.get(i);
                String imageUri = action.getIconUrl();
                final int finalI = i;
                if (TextUtils.isEmpty(imageUri)) {
                    MenuItem item = menu.add(Menu.NONE, Menu.NONE, finalI, action.getTitle());
                    item.setOnMenuItemClickListener(menuItem -> {
                        handleNavigationAction(action);
                        return true;
                    });
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else {
                    // Image items are added asynchronously when each load completes, so they may
                    // arrive after text items and in any order; the order argument keeps their
                    // position matching the action list. A failed load adds no item at all for
                    // that action.
                    imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            MenuItem item = menu.add(Menu.NONE, Menu.NONE, finalI, action.getTitle());
                            LayoutInflater inflater = (LayoutInflater) mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Workaround to inflate menu via an image
                            View navItemLayout = inflater.inflate(R.layout.navigation_menu_item, null);

                            // Add a ripple effect when item is clicked on (if supported on api level)
                            TypedValue outValue = new TypedValue();
                            mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                            navItemLayout.setBackgroundResource(outValue.resourceId);

                            ImageView navIcon = navItemLayout.findViewById(R.id.navIcon);
                            navIcon.setImageDrawable(new BitmapDrawable(loadedImage));
                            navIcon.setContentDescription(action.getTitle());
                            // The icon is tinted with the navigation bar title font colour from
                            // the theme, and falls back to white when that value is absent or
                            // cannot be parsed.
                            int iconColor = ThemeHelper.getInstance().parseColor(getNavThemeDirectives()
                                    .path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE);
                            navIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                            item.setTitle(action.getTitle());
                            // Always show the items when there are at most three, otherwise only if there is room
                            item.setShowAsAction((actions.size() <= 3) ? MenuItem.SHOW_AS_ACTION_ALWAYS
                                                                       : MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            item.setActionView(navItemLayout);
                            item.getActionView().setOnClickListener(v ->
                                    handleNavigationAction(action));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                }

            }
        }
    }

    private void handleNavigationAction(final NavigationBarAction action) {
        // The executing flag blocks a second run of the same action while its script is still
        // running; it is cleared only by the script callbacks, so if runScript never calls back
        // the action stays blocked.
        if (!TextUtils.isEmpty(action.getJsPath()) && !action.isExecuting()) {
            action.setExecuting(true);
            AsExecutor executor = AsExecutor.getInstance();
            try {
                // params from nav bar action as key value pairs
                Map<String, Object> params = new HashMap<>();
                if (action.getParams() != null) {
                    params.putAll(action.getParams());
                }
                // in some cases parsed blocks are required by navigation bar action
                if ("send_data".equals(action.getActionKey())) {
                    addBlockDataParams(params);
                }
                // execute jsPath
                String scriptSource = AppScripts.INSTANCE.getJsSourceCode(action.getJsPath());
                executor.runScript(scriptSource, params, action.getJsPath(),
                        new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {
                                action.setExecuting(false);
                            }

                            @Override
                            public void onErrorResult(Throwable error) {
                                action.setExecuting(false);
                            }
                        }
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void addBlockDataParams(Map<String, Object> params) {

    }

    protected boolean isHomeFragment() {
        return (getNavDoc() != null && ("nav_home".equalsIgnoreCase(getNavDoc().getId()) || "nav_home1".equalsIgnoreCase(getNavDoc().getId())));
    }

    protected boolean isSpotmanFragment() {
        return getNavDoc() == null ? false : "nav_spotman".equalsIgnoreCase(getNavDoc().getId());
    }

    protected boolean isBottomNavigationFragment() {
        return getNavDoc() == null ? false : "nav_navigation_bar".equalsIgnoreCase(getNavDoc().getId());
    }

    @Override
    public void onStart() {
        super.onStart();
        themeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context content, Intent intent) {
                if (view != null) {
                    view.reThemeViews();
                }
            }
        };

        // Root fragments do not take back presses, so back handling stays with the activity for
        // them.
        if (!isSpotmanFragment() && !isHomeFragment() && !isBottomNavigationFragment()) {
            registerBackPressedListener();
        }

        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(themeUpdateReceiver, new IntentFilter("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION"));
        trackNavigationEventOnStart();
        //make sure app bar is hidden
        if (getNavDoc().isTopBarHidden() && view != null && view.getView() != null) {
            // Posted so it runs after the action bar may have been shown again by the menu setup
            // in onCreateOptionsMenu.
            view.getView().post(() -> {
                //App bar might have been displayed already by now, hence hide on post if required
                if (getPrireRoActivity().getSupportActionBar() != null) {
                    getPrireRoActivity().getSupportActionBar().hide();
                }
            });
        }
    }

    private void trackNavigationEventOnStart() {
        if (mApp.getActiveEvent() == null) {
            return;
        }

        if (isSpotmanFragment()) {
            return;
        }
        // The home doc counts as a home event only at the root of the back stack; elsewhere it is
        // logged as an ordinary nav event.
        if (isHomeFragment() && (getFragmentManager().getBackStackEntryCount() == 0)) {
            AnalyticManager.getInstance().add(new HomeEvent());
        } else {
            AnalyticManager.getInstance().add(new NavEvent(this));
        }
    }

    @Override
    public void setTitle(String title) {
        if (!isSpotmanFragment()) {
            super.setTitle(title);
        }
    }

    protected void registerBackStackListener() {
        //Notify onPoppedFromBackStack whenever the back stack shrinks below its greatest size
        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int currentBackStackSize = getFragmentManager().getBackStackEntryCount();

                // The maximum only ever grows; it is never reset when the stack shrinks.
                if (currentBackStackSize > greatestBackStackSize) {
                    greatestBackStackSize = currentBackStackSize;
                }

                // Fires on every back stack change while the stack is below its recorded maximum,
                // not only on the shrinking change itself, so onPoppedFromBackStack can run more
                // than once after one pop. For example, growing to 3 and popping to 2 fires once;
                // a later push back to 3 does not fire, but a push to 4 followed by a pop to 3
                // fires again.
                if (greatestBackStackSize > currentBackStackSize && !isRemoving()) {
                    onPoppedFromBackStack();
                }
            }
        };

        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }

    //Override this method and add implementation if you intend to be notified of back stack pop event
    protected void onPoppedFromBackStack() {

    }

    @Override
    public void onPause() {
        DeviceHelper.forceHideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onStop() {
        trackNavigationEventOnStop();
        // Must match the registration in onStart; a fresh receiver is created each start, so every
        // start is paired with this stop.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeUpdateReceiver);
        super.onStop();
    }

    private void trackNavigationEventOnStop() {
        if (mApp.getActiveEvent() == null) {
            return;
        }
        //Spotman fragment is not tracked
        if (isSpotmanFragment()) {
            return;
        }
        //non-root fragments (fragments returned to from other fragments) are tracked
        AnalyticManager.getInstance().add(new NavEvent(this));
        //Root fragments are also tracked as home
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            AnalyticManager.getInstance().add(new HomeEvent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("nav_doc_saved", getNavDoc());
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        if (getNavDoc().isTopBarHidden()) {
            // Consuming the press keeps the user on a screen with no top bar, so neither back
            // navigation nor the drawer can be opened.
            result = true; //disables back or drawer open
        } else {
            ReportingUtils.leaveBreadcrumb("Going back from "+getNavDoc().getBreadcrumbName());
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        unregisterFromChanges();

        // The listener is only set if registerBackStackListener was called, so it may still be
        // null here.
        if (onBackStackChangedListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }

        // Tells listeners that the before-start screen has finished, once it is destroyed.
        if (isBeforeStart) {
            final Intent intent = new Intent("before_start_executed");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the window, action bar and drawer changed in onActivityCreated when the top bar was
        // hidden.
        if (getNavDoc().isTopBarHidden()) {
            if (getPrireRoActivity() != null) {
                getPrireRoActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getPrireRoActivity().getSupportActionBar() != null) {
                    getPrireRoActivity().getSupportActionBar().show();
                }
                if (getPrireRoActivity().getDrawerLayout() != null) {
                    getPrireRoActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }
    }

    protected void unregisterFromChanges() {
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    protected JsonNode getNavThemeDirectives() {
        EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();
        return currentTheme.getNav(getNavDoc());
    }

    public void enableViewAccessibility() {
        //Android change the app focus automatically, thus disable (or enable) UI accessibility from within the app.
        if (view != null && view.getView() != null) {
            view.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public void disableViewAccessibility() {
        if (view != null && view.getView() != null) {
            view.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Create a new NavFragment from the given navDoc. <br/>
     * Returns null if navDoc is null or the fragment can't be created,
     * throws an error in case the navtype is not supported
     */
    public static NavFragment createNavFragment(NavDoc navDoc) throws IllegalStateException {
        return createNavFragment(navDoc, false, true);
    }

    public static NavFragment createNavFragment(NavDoc navDoc, boolean isBeforeStart, boolean fragmentWithToolbar) throws IllegalStateException {

        // nothing to do, return null
        if (navDoc == null) {
            return null;
        }

        // throw error here
        NavFragmentType type = navDoc.getNavType();
        // An unknown nav type is a hard error, while a null doc or a failed instantiation only
        // returns null.
        if (type == NavFragmentType.UNKNOWN) {
            throw new IllegalStateException("Unknown 'navtype' in nav doc: " + navDoc);
        }

        final Class<? extends NavFragment> klass = type.getFragmentClass();

        try {
            NavFragment fragment = klass.newInstance();
            // The doc is both set on the field and stored in the arguments, so getNavDoc works
            // after the field is lost on recreation.
            fragment.setOwnToolbar(fragmentWithToolbar);
            fragment.setNavDoc(navDoc);
            fragment.setArgumentsNavDoc(navDoc);
            fragment.setBeforeStart(isBeforeStart);
            return fragment;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to create new NavFragment of type: " + klass.getSimpleName(), e);
        }

        return null;
    }

    public ND getNavDoc() {

        // WARNING: Nested fragments in tab navigation are
        // using the bundle documents, not an object reference
        // DO NOT just return the navDoc local field here.  you will break tab fragments.
        if (navDoc == null && getArguments() != null) {
            ND doc = (ND) getArguments().get("nav_doc");
            if (doc != null) {
                navDoc = doc;
            }
        }
        return navDoc;
    }

    public enum DecorationType implements Serializable {
        PlainDecoration("plain"),
        IndexedDecoration("index"),
        GroupedDecoration("grouped");
        String decorationType;

        private DecorationType(String type) {
            this.decorationType = type;
        }

        public String toString() {
            return decorationType;
        }

        /**
         * A null or unmatched text falls back to plain decoration; matching ignores case.
         */
        public static DecorationType fromString(String text) {
            if (text != null) {
                for (DecorationType type : DecorationType.values()) {
                    if (text.equalsIgnoreCase(type.decorationType)) {
                        return type;
                    }
                }
            }
            return PlainDecoration;
        }
    }

    /*
     * These maintain the parameters passed to the fragment by its predecessor
     */
    public Map<String, Object> getParameters() {
        return mParams;
    }

    public void setBeforeStart(boolean beforeStart) {
        this.isBeforeStart = beforeStart;
    }

    public void setArgumentsNavDoc(ND navDoc) {
        // Existing arguments are kept and only the "nav_doc" entry is replaced.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("nav_doc", navDoc);
        setArguments(args);
    }

    // WARNING: do not use... see docs above in getNavDoc()...
    public void setNavDoc(ND doc) {
        navDoc = doc;
    }

    public void setParameters(Map<String, Object> params) {
        mParams = params;
    }

    @Override
    public void setTitle() {
        if (title != null) {
            setTitle(title);
        }
    }

    public void executeEvents(RenderValues rv) {
        executeEvents(getNavDoc().getNavEventSpecs(), rv);
    }

    public void executeEvents(com.prirero.android.models.NavEvent.NavEventType targetEventType, RenderValues rv) {
        executeEvents(getNavDoc().getNavEventSpecs(), targetEventType, rv);
    }

    protected V getNavView() {
        return view;
    }

    protected ReloadTriggers getReloadTriggers() {
        ReloadTriggers reloadTriggers = null;
        try {
            // Any failure while reading the data source is treated as having no triggers, so a
            // fresh set is used.
            DataSource ds = getNavDoc().getDataSource();
            if (ds != null) {
                reloadTriggers = ds.getReloadTriggers();
            }
        } catch (Exception e) {
            // nothing
        }

        if (reloadTriggers == null) {
            reloadTriggers = new ReloadTriggers();
        }
        // The home doc also reloads when its own document changes, and spotman reloads when the
        // activated person is updated.
        if (isHomeFragment()) {
            reloadTriggers.addDocId(getNavDoc().getId());
        }
        if (isSpotmanFragment()) {
            reloadTriggers.addTimerOrInAppNotice("activatedperson_updated");
        }
        return reloadTriggers;
    }

    public void forceReload() {
        onReloadTriggered();
    }

    public void setNavView(V mView) {
        this.view = mView;
    }

    protected void registerReloadTriggers() {
        updateReceiver = getAppReloadReceiver();
        broadcastManager.registerReceiver(updateReceiver, new AppReloadFilter(getReloadTriggers()));
    }

    /**
     * A template method for returning a receiver that should be registered for a given navigation fragment.
     * <p>A fragment may register multiple receivers, so they may have different purposes. It is up to every fragment
     * to sort it out. A common structure is to have one or more generic receivers with similar behavior to the
     * out-of-the-box ones for the most commonly used resource types (e.g. renders a recycler view if any updates for
     * a specific resource have occurred) as well as resource-type specific receivers, to override some default
     * behavior for more specific resources (e.g. installing incremental updates rather than refreshing the whole list)
     *
     * @return a newly created instance of {@link BaseAppReloadReceiver}, or a subclass thereof, that should be
     * immediately registered for the respective fragment, so it stays alive as long as the fragment's lifecycle is OK.
     */
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // The receiver forwards every trigger to this fragment's onReloadTriggered; subclasses may
        // return a different receiver to handle updates themselves.
        return new SimpleDelayedAppReloadReceiver() {
            @Override
            public void onReloadTriggered() {
                NavFragment.this.onReloadTriggered();
            }
        };
    }

    /**
     * Handle reloading events triggered by {@link BaseAppReloadReceiver}
     */
    protected abstract void onReloadTriggered();
}

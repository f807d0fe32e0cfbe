package com.prirero.android.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

/**
 * Base fragment that optionally wraps its content under its own toolbar, runs navigation events
 * and routes titles to the right toolbar in dual pane mode.
 */
public abstract class CoreFragment extends Fragment implements PrireRoActivity.BackPressedListener {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final TrHelper mTrHelper = TrHelper.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();

    protected static final String TAG = CoreFragment.class.getSimpleName();

    protected boolean isBackPressedListenerRegistered;
    protected Toolbar toolbar;
    //By default the fragment has its own toolbar.
    private boolean hasOwnToolbar = true;

    public CoreFragment() {
    }

    @MainThread
    public PrireRoActivity getPrireRoActivity() {
        return (PrireRoActivity) super.getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     *
     * By default, the toolbar visibility is updated and setTitle is called.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setFragmentToolbarVisibility();
        setTitle();
    }

    protected View inflateFragmentView(final LayoutInflater inflater,
                                       final ViewGroup container,
                                       final int layoutId) {
        View view;
        // When the fragment owns a toolbar, the content is placed in a RelativeLayout below it;
        // otherwise the layout is inflated on its own.
        if(hasOwnToolbar){
            //Set a relative Layout
            RelativeLayout relLayout = new RelativeLayout(getActivity());
            view = relLayout;
            relLayout.setId(R.id.fragment_toolbar_layout_id);
            ViewGroup.LayoutParams globalLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relLayout.setLayoutParams(globalLp);
            toolbar = (Toolbar) inflater.inflate(R.layout.toolbar_fragment, null);
            //Add a toolbar
            toolbar.setId(R.id.fragment_toolbar_id);
            // Only the fragment in the second pane of dual pane mode gets a full width themed
            // toolbar.
            if (container != null && mApp.isDualPanes() && container.getId() == R.id.nav_container2) {
                //Second pane in dual pane mode, so return a normal one
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                toolbar.setLayoutParams(lp);
                //Customize the Toolbar
                final JsonNode defaultDirectives = mThemeHelper.getInstance().getEventTheme().getDefault();
                Themer.themeToolbar("navigation_bar",toolbar,defaultDirectives);
            } else {
                //Otherwise, keep it small, transparent and aligned to the right
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                toolbar.setLayoutParams(lp);
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }
            relLayout.addView(toolbar);
            //Inflate given content
            View contentToAdd = inflater.inflate(layoutId, null);
            //Set it below the toolbar
            RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLp.addRule(RelativeLayout.BELOW, toolbar.getId());
            contentToAdd.setLayoutParams(contentLp);
            //Add the content to the layout
            relLayout.addView(contentToAdd);
            // The toolbar is hidden again right away unless the app is in dual pane mode.
            setFragmentToolbarVisibility();
        } else {
            //No own toolbar: inflate the layout directly
            view = inflater.inflate(layoutId, container, false);
        }
        return view;
    }

    protected void registerBackPressedListener() {
        isBackPressedListenerRegistered = true;
        getPrireRoActivity().registerBackPressedListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Do nothing special
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * {@inheritDoc}
     * This will make called onCreate() with:
     * <ul>
     *     <li><code>savedInstanceState</code>: same as {@link #onCreate(Bundle, boolean)}</li>
     *     <li><code>retainInstance: </code>true</li>
     *     <li><code>hasMenu</code>: true</li>
     *
     * </ul>
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Defaults to retaining the instance across configuration changes and showing an options
        // menu.
        onCreate(savedInstanceState, true);
    }

    /**
     * This allows one to change the default policy
     * for whether this fragment will retain its state.
     *
     * @param savedInstanceState Same as {@link #onCreate(Bundle)}
     * @param retainInstance     Will call setRetainInstance with this value.
     */
    public void onCreate(final Bundle savedInstanceState, final boolean retainInstance) {
        onCreate(savedInstanceState, retainInstance, true);
    }

    /**
     * This allows one to change the default policy
     * for whether this fragment will retain its state, and
     * for whether it displays menu items.
     *
     * @param savedInstanceState            Same as {@link #onCreate(Bundle)}
     * @param retainInstance                Will call setRetainInstance with this value.
     * @param hasMenu                       Will call setHasOptionsMenu with this value.
     */
    public void onCreate(final Bundle savedInstanceState,
                         final boolean retainInstance,
                         final boolean hasMenu) {
        super.onCreate(savedInstanceState);
        setRetainInstance(retainInstance);
        setHasOptionsMenu(hasMenu);
    }

    /**
     * Removes the back pressed listener if it was registered.
     */
    @Override
    public void onStop() {
        // Only unregisters when registerBackPressedListener was called, so fragments that never
        // registered do not touch the activity list.
        if (isBackPressedListenerRegistered) {
            getPrireRoActivity().removeBackPressedListener(this);
        }
        super.onStop();
    }

    public ActionBar getActionBar() {
        return getPrireRoActivity() == null ? null : getPrireRoActivity().getSupportActionBar();
    }

    protected void hideActionBar() {
        if (getActionBar() != null && getActionBar().isShowing()) {
            getActionBar().hide();
        }
    }

    protected void showActionBar() {
        if (getActionBar() != null && !getActionBar().isShowing()) {
            getActionBar().show();
        }
    }

    public ServiceManager getServiceManager() {
        return ServiceManager.getInstance();
    }

    public TrHelper getTrHelper() {
        return mTrHelper;
    }

    public ThemeHelper getThemeHelper() {
        return mThemeHelper;
    }

    /**
     * Executes all nav events
     */
    public void executeEvents(final List<NavEvent> eventList,
                              final RenderValues rv) {
        executeEvents(eventList, null, rv);
    }

    /**
     * Executes only all nav events that of a specific type.
     */
    public void executeEvents(final List<NavEvent> eventList,
                              final NavEvent.NavEventType targetEventType, final RenderValues rv) {
        if (eventList != null) {
            for (NavEvent event : eventList) {
                // Skip the NavEvent if it's null or is not of the target type:
                if (event == null
                        || targetEventType != null && event.getType() != targetEventType) {
                    continue;
                }
                // Each event runs in its own try block so one failing target does not stop the
                // rest of the list.
                try {

                    String target = MustacheHelper.execute(event.getTarget(), rv);
                    PrireRoUri uri = PrireRoUri.parse(target);
                    uri.getFunction().execute(CoreFragment.this);
                }
                catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to execute event!", e);
                }
            }
        }
    }

    /**
     * Sets an empty title.
     */
    public void setTitle() {
        setTitle("");
    }

    public void setTitle(final String title) {
        String truncTitle = truncateTitleIfInDualPanes(title);
        //In dual pane mode, the fragment of the second pane sets the title of its own toolbar
        if (mApp.isDualPanes()) {
            Fragment fragment = getActivityFragmentManager().findFragmentById(R.id.nav_container2);
            if( fragment != null ){
                if (fragment == CoreFragment.this) {
                    toolbar.setTitle(truncTitle);
                    return;
                }
            }
        }
        if (getPrireRoActivity().getSupportActionBar() != null) {
            getPrireRoActivity().getSupportActionBar().setTitle(truncTitle);
        }
    }

    private String truncateTitleIfInDualPanes(final String title) {
        // Titles over 35 characters are cut in dual pane mode; for example a 40 character title
        // becomes its first 35 characters plus three dots.
        if (mApp.isDualPanes() && title.length() > 35) {
            return title.substring(0, 35) + "...";
        }
        return title;
    }
    /**
     * Inflates a themed version of a View, using the given
     * LayoutInflater and theme.
     *
     * @param container ViewGroup, fed to Inflater.inflate
     * @param inflater The Inflater
     * @param viewid the resource id of the View you want to inflate
     * @param theme the theme you want to apply
     * @param attach boolean: should this be attached to the root ViewGroup
     * @return The View, now themed.
     */
    protected View inflateThemedView(final ViewGroup container, final LayoutInflater inflater,
                                     final int viewid, final int theme, final boolean attach) {
        Context ctx = new ContextThemeWrapper( getActivity(), theme );
        LayoutInflater localInflater = inflater.cloneInContext(ctx);
        return localInflater.inflate(viewid, container, attach);
    }

    protected boolean isActive() {
        return isAdded() && !isDetached();
    }
    protected JsonNode getNavThemeDirectives(){
        EventTheme eventTheme = ThemeHelper.getInstance().getEventTheme();
        return eventTheme.getDefault();
    }

    protected void clearCustomActionBar() {
        if (getActionBar().getCustomView() != null) {
            getActionBar().getCustomView().setVisibility(View.GONE);
        }
    }
    public FragmentManager getActivityFragmentManager() {
        return getActivity() == null ? null : getActivity().getSupportFragmentManager();
    }
    protected Toolbar getFragmentToolbar() {
        // We need to avoid getMainToolBar() if we have our own toolbar
        return hasOwnToolbar && mApp.isDualPanes() ? this.toolbar : getPrireRoActivity() != null ? getPrireRoActivity().getMainToolbar() : null;
    }
    protected Menu inflateMenu(final int menuId) {
        if (getFragmentToolbar() == null) {
            return null;
        } else {
            getFragmentToolbar().inflateMenu(menuId);
            return getFragmentToolbar().getMenu();
        }
    }

    public void setOwnToolbar( boolean ownToolbar ) {
        // An own toolbar can only be enabled on tablets; on other devices this always clears it.
        hasOwnToolbar = mApp.isTablet() && ownToolbar;
    }
    protected void setFragmentToolbarVisibility(){
        if( toolbar != null ){
            // Outside dual pane mode the fragment toolbar is hidden and the activity toolbar is
            // used.
            if(!mApp.isDualPanes()){
                toolbar.setVisibility(View.GONE);
            }else{
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }
    public void clearMenu(){
        if( getFragmentToolbar() != null ){
            getFragmentToolbar().getMenu().clear();
        }
    }
}

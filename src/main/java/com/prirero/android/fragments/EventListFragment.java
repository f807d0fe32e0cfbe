/*
 * Shows the user's installed events and pending invitations in a grid, with a collapsing header
 * for the selected event, and lets the user open, install, remove or search them. Loading runs in
 * loadEventInvitationList: a background task starts one installed-events load plus one invitation
 * load per email, account-login or third-party account, then blocks on a latch until they report
 * back. The rows land in the static cache eventRowInfos, which is shared by every instance, so a
 * recreated view can show the last list without reloading. showEventsInList pushes that cache into
 * the adapter, and updateSelectedEvent picks the header row. Opening an event or installing an
 * invitation closes this fragment and hands control to SyncFragment.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.adapters.recyclerviews.EventAdapter.EventRowInfo;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.RemoveInstalledEventDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.PrireRoEvent.EventTimeStatus;
import com.prirero.android.tasks.LoadEmailInvitationsTask;
import com.prirero.android.tasks.LoadInstalledEventsTask;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.AccessibilityUtils;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.UsageEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class EventListFragment extends CoreFragment implements RemoveInstalledEventDialog.RemoveInstalledEventListener,
        AccountsFragment.AccountFragmentListener {
    /**
     * Key inside the "params" map. When true, an installed event is dropped from the list if its
     * parent event is also installed.
     */
    public static final String HIDE_INNER_EVENTS = "hide_inner_events";
    /**
     * Bundle argument holding an account id. If present, onCreateView skips the cached rows, and a
     * landing event returned for that account is installed at once instead of being listed.
     */
    public static final String NEW_ACCOUNT = "new_account";
    /**
     * Milliseconds the query text must stay unchanged before the list is filtered.
     */
    protected static final long SEARCH_DELAY = 300;
    /**
     * Static row cache kept across fragment instances until clearCache or clearList empties it.
     * Being a set, a row equal to one already held is not added twice.
     */
    private static Set<EventRowInfo> eventRowInfos = new HashSet<>();
    /**
     * Row shown in the collapsing header. Null collapses the header and shows the placeholder
     * image.
     */
    private static EventRowInfo selectedEventInfo;
    /**
     * Categories from the last invitation response that had any. A response with no categories
     * leaves the previous value in place.
     */
    private static List<InvitationResponse.Category> categories;
    private EventAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private TextView noInstanceMessage;
    private MenuItem searchButton;
    /**
     * Event chosen in a remove dialog. It is held here until onRemoveConfirmed or onEventRemoved
     * acts on it.
     */
    private PrireRoEvent eventToRemove;
    /**
     * Built during field initialisation, so mApp must already be usable then. Images are cached on
     * disk, and a failed load shows the event placeholder.
     */
    private DisplayImageOptions imageOptions = mApp.getImageOptionBuilder()
            .cacheOnDisk(true)
            .showImageOnFail(AppCompatResources.getDrawable(mApp, R.drawable.event_placeholder))
            .build();
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView headerImage;
    /**
     * Options read in onCreate from the serialized "params" argument. Stays null when no map was
     * passed, in which case no filtering option applies.
     */
    private Map<String, Object> arguments;
    /**
     * Debounce for the search box. Each text change removes the pending what=0 message and posts a
     * new one, so only text left alone for SEARCH_DELAY ms is filtered. The isActive check drops
     * messages that arrive after the fragment stops being active.
     */
    protected Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
            if (isActive()) {
                filter(s);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("params") != null)
            arguments = (Map<String, Object>) getArguments().getSerializable("params");
        setOwnToolbar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads in refresh mode, so the whole list is replaced at once when all
        // sources are done rather than appended piece by piece.
        registerBackPressedListener();
        loadEventInvitationList(true);
        AnalyticManager.getInstance().add(new UsageEvent());
        // When this fragment sits above others, the one below is hidden from accessibility
        // services; onStop turns it back on.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            AccessibilityUtils.disableAccessibilityOnPreviousFragment(getFragmentManager());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticManager.getInstance().add(new UsageEvent());
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            AccessibilityUtils.enableAccessibilityOnPreviousFragment(getFragmentManager());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Returns the activity views to their default theming, undoing what themeBranding applied
        // to them.
        getPrireRoActivity().themeViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rerender
        ((ViewGroup) headerImage.getParent()).getLayoutParams().height = (int) getResources().getDimension(R.dimen.selected_event_height);
        setLayoutManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateFragmentView(inflater, container, R.layout.fragment_events);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        noInstanceMessage = rootView.findViewById(R.id.no_instance_error);
        noInstanceMessage.setText(TrHelper.getInstance().findBundled("eventslist.invitations.no_invite"));
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);
        headerImage = rootView.findViewById(R.id.header_image);
        // A tap returns to the already-open event by popping the back stack when one is active and
        // the stack is not empty. Otherwise it opens the header's selected event, first clearing
        // any lock screen left by a locked active event.
        headerImage.setOnClickListener(view -> {
            if (mApp.getActiveEvent() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                PrireRoActivity prireRoActivity = getPrireRoActivity();
                prireRoActivity.themeViews();
                prireRoActivity.getSupportFragmentManager().popBackStackImmediate();
            } else if (selectedEventInfo != null) {
                removeEventLockFragmentIfActiveEventIsLocked();
                openEvent(selectedEventInfo.event);
            }
        });

        // A long press offers removal of the header's event. Returning false when nothing is
        // selected leaves the press unconsumed.
        headerImage.setOnLongClickListener(view -> {
            if (selectedEventInfo == null) return false;
            eventToRemove = selectedEventInfo.event;
            RemoveInstalledEventDialog removeInstalledEventDialog = new RemoveInstalledEventDialog();
            removeInstalledEventDialog.setListener(EventListFragment.this);
            removeInstalledEventDialog.show(getFragmentManager(), "remove_installed_event_dialog");
            return true;
        });

        if (mApp.getActiveEvent() != null) {
            headerImage.setContentDescription(mApp.getActiveEvent().getEventName());
        }

        toolbar = rootView.findViewById(R.id.events_toolbar);
        setToolbarMenu(toolbar);
        swipeRefreshLayout = rootView.findViewById(R.id.event_list_refresh);
        // Pull-to-refresh runs a full replacing reload.
        swipeRefreshLayout.setOnRefreshListener(() -> loadEventInvitationList(true));
        adapter = new EventAdapter(new EventAdapter.EventAdapterListener() {
            @Override
            public void onItemClick(View v, int position, EventRowInfo eventRowInfo) {
                DeviceHelper.hideKeyboard(v.getContext(), v);
                if (eventRowInfo.type == EventRowInfo.Type.EVENT) {
                    // The check compares object identity, so the tapped row must hold the very
                    // same instance as the active event. In that case the user goes back to the
                    // open event by popping, rather than syncing it again.
                    if (mApp.getActiveEvent() != null && mApp.getActiveEvent() == eventRowInfo.event && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        PrireRoActivity prireRoActivity = getPrireRoActivity();
                        prireRoActivity.themeViews();
                        prireRoActivity.getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        removeEventLockFragmentIfActiveEventIsLocked();
                        openEvent(eventRowInfo.event);
                    }
                } else if (eventRowInfo.type == EventRowInfo.Type.INVITATION) {
                    // Invitations are not installed straight away; their legal requirements are
                    // checked first.
                    installInvitationOrShowLegalRequirements(eventRowInfo.invitation.actcode);
                }
            }

            @Override
            public void onItemLongClick(View v, int position, EventRowInfo eventRowInfo) {
                if (eventRowInfo.type == EventRowInfo.Type.EVENT) {
                    eventToRemove = eventRowInfo.event;
                    RemoveInstalledEventDialog removeInstalledEventDialog = new RemoveInstalledEventDialog();
                    removeInstalledEventDialog.setListener(EventListFragment.this);
                    removeInstalledEventDialog.show(getFragmentManager(), "remove_installed_event_dialog");
                }
            }

            @Override
            public void onListFiltered() {
                // Scroll to first item.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
        setLayoutManager();
        recyclerView.setAdapter(adapter);

        // The cached rows are reused unless a new account was just added. A new account needs a
        // fresh load so its landing-event check can run. reloadEventList appends rows as each
        // source finishes.
        if (!eventRowInfos.isEmpty() && (getArguments() == null || getArguments().getString(NEW_ACCOUNT) == null)) {
            showEventsInList();
            showSelectedRow();
        } else {
            reloadEventList();
        }
        // Theme colours arrive asynchronously and are applied when the container theme emits.
        themeBranding();
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only when this fragment occupies the fullscreen container. A first press
        // clears and closes an open search. The next press returns to the active event if the
        // "spotman" fragment exists, and otherwise finishes the activity. The return value tells
        // the caller whether back was consumed.
        boolean found;
        android.support.v4.app.Fragment fullScreenFragment = getActivityFragmentManager().findFragmentById(R.id.fullscreen_container);
        if (fullScreenFragment.equals(EventListFragment.this)) {
            if (!searchView.isIconified()) {
                // Submitting an empty query restores the unfiltered list before the search view
                // collapses.
                searchView.setQuery("", true);
                searchView.setIconified(true);
            } else {
                if (mApp.getActiveEvent() != null && getFragmentManager().findFragmentByTag("spotman") != null) {
                    closeEventListFragment();
                } else {
                    getActivity().finish();
                }
            }

            found = true;
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Takes the "eventslist_nav" section of the container theme and applies it to the activity
     * views and the collapsing toolbar on the main thread.
     */
    private void themeBranding() {
        mThemeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    JsonNode eventsListNav = theme.getNav("eventslist_nav");
                    getPrireRoActivity().themeViews(eventsListNav);
                    Themer.themeCollapsingToolbarLayout("navigation_bar", collapsingToolbarLayout, eventsListNav);
                });
    }

    /**
     * Empties both the shared cache and the adapter. The categories field is kept.
     */
    private void clearList() {
        eventRowInfos.clear();
        adapter.refreshEventList(Collections.EMPTY_LIST, null);
    }

    private void clearSelectedEvent() {
        selectedEventInfo = null;
    }

    /**
     * Resets the shared cache without touching any view, so it can be called when no fragment
     * exists. The categories are kept.
     */
    public static void clearCache() {
        eventRowInfos.clear();
        selectedEventInfo = null;
    }

    /**
     * Wires the toolbar actions: navigation closes this list, add-event opens login, accounts
     * opens the accounts screen, and search filters the grid.
     */
    public void setToolbarMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.add_event_menu);
        toolbar.setNavigationOnClickListener(v -> {
            DeviceHelper.hideKeyboard(getActivity(), v);
            closeEventListFragment();

        });

        // The back arrow appears only when the top back-stack entry is "events" and the "spotman"
        // fragment exists. Otherwise no navigation icon is set here.
        if (backStackContainsEventList(getFragmentManager()) && getFragmentManager().findFragmentByTag("spotman") != null) {
            toolbar.setNavigationIcon(R.drawable.arrow_left);
            toolbar.setNavigationContentDescription(getResources().getString(R.string.back));
        }

        MenuItem addEventButton = toolbar.getMenu().findItem(R.id.menu_add_event);
        addEventButton.setOnMenuItemClickListener(item -> {
            // The login fragment is added only once the activity is visible, through the fragment
            // manager current at that moment.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> FragmentHelper.addLoginFragment(currentFragmentManager));
            return true;
        });

        final MenuItem accountsButton = toolbar.getMenu().findItem(R.id.menu_accounts);
        accountsButton.setOnMenuItemClickListener(item -> {
            // AccountsFragment is added over the fullscreen container under the back-stack name
            // "accounts_fragment". This fragment is its listener, so account changes call
            // reloadEventList or onEventRemoved here.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                AccountsFragment accountsFragment = new AccountsFragment();
                accountsFragment.setAccountFragmentListener(EventListFragment.this);
                currentFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.fullscreen_container, accountsFragment)
                        .addToBackStack("accounts_fragment")
                        .commit();
            });
            return false;
        });

        searchButton = toolbar.getMenu().findItem(R.id.search);
        searchView = (SearchView) searchButton.getActionView();
        // The URI input variation plus the no-extract and no-fullscreen IME flags keep the search
        // field inline, instead of opening a full-screen editor in landscape.
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setQueryHint(TrHelper.getInstance().findBundled("eventslist.search.placeholder"));
        TextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Replaces any pending filter message with the new text, so typing quickly filters
                // once after the pause.
                searchHandler.removeMessages(0);
                Message msg = searchHandler.obtainMessage(0, s);
                searchHandler.sendMessageDelayed(msg, SEARCH_DELAY);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

        // The accounts action starts hidden in the menu and is shown only once MeDoc reports at
        // least one account.
        MeDoc.get().observeOn(AndroidSchedulers.mainThread()).subscribe(meDoc -> {
            if (!meDoc.getAccounts().isEmpty()) {
                accountsButton.setVisible(true);
            }
        });

        // While searching, the other actions are hidden and the header collapses to make room for
        // results.
        searchView.setOnSearchClickListener(view -> {
            accountsButton.setVisible(false);
            addEventButton.setVisible(false);
            appBarLayout.setExpanded(false, true);
        });

        // On close, the actions and the expanded header come back once MeDoc emits. Returning
        // false lets SearchView carry out its own close.
        searchView.setOnCloseListener(() -> {
            MeDoc.get().observeOn(AndroidSchedulers.mainThread()).subscribe(meDoc -> {
                if (meDoc != null) {
                    if (!meDoc.getAccounts().isEmpty()) {
                        accountsButton.setVisible(true);
                    }
                    addEventButton.setVisible(true);
                    appBarLayout.setExpanded(true, true);
                }
            });
            return false;
        });
    }

    /**
     * Makes the app bar and scrim transparent before this fragment goes away. It then pops the
     * stack if the top entry is "events", and otherwise removes whatever fragment occupies the
     * fullscreen container.
     */
    private void closeEventListFragment() {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            if (getActivity() != null) {
                appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                collapsingToolbarLayout.setContentScrim(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
            }
            if (backStackContainsEventList(currentFragmentManager)) {
                // We remove the fragment by popping the back stack
                currentFragmentManager.popBackStack();
            } else {
                Fragment fullScreenFragment = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
                FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();
                fragmentTransaction.remove(fullScreenFragment);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity action bar is hidden because this screen uses its own toolbar.
        hideActionBar();
    }

    /**
     * Builds a grid whose column count comes from resources. Content rows take one span and every
     * other row type takes the full width. Example: with 3 columns, a section row spans 3 and the
     * events below it fill three per line.
     */
    public void setLayoutManager() {
        final int numberOfColumns = getResources().getInteger(R.integer.events_number_of_colums);
        layoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 2 takes a single column, all other rows span the full width
                return adapter.getItemViewType(position) == EventAdapter.VIEW_TYPE_CONTENT ? 1 : numberOfColumns;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Filters the rows by the given text and then jumps back to the first row.
     */
    public void filter(String text) {
        adapter.filter(text);
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * The first three characters of the activation code form the short code used to look up legal
     * requirements, so the code must have at least three characters or substring throws. If
     * requirements exist, a policy dialog must be accepted before installing. If none exist, the
     * invitation installs directly. If the download fails, an error is shown and nothing is
     * installed.
     */
    private void installInvitationOrShowLegalRequirements(String actcode) {
        final String actcodePrefix = actcode.substring(0, 3);
        final String brand = mApp.getAppBranding();
        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand, actcodePrefix,
                new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                    @Override
                    public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                        showPolicyDialog(actcode, legalRequirements);
                    }

                    @Override
                    public void onDownloadFailed(@NonNull Throwable throwable) {
                        Timber.e(throwable.toString());
                        ErrorUiNotifier.showDialogBundled(
                                1721, "general.operation_failed");
                    }

                    @Override
                    public void onDownloadMissing() {
                        installInvitation(actcode);
                    }
                });
    }

    private void showPolicyDialog(final String actcode, final ArrayList<LegalRequirement> legalRequirements) {
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(@NonNull FragmentManager currentFragmentManager) {
                // The dialog's accept callback is the only path from here to installInvitation.
                EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> installInvitation(actcode));
                Bundle policyDialogBundle = new Bundle();
                policyDialogBundle.putSerializable(EventPolicyDialog.LEGAL_REQUIREMENTS_ARG, legalRequirements);
                eventPolicyDialog.setArguments(policyDialogBundle);
                eventPolicyDialog.show(currentFragmentManager, "event_policy_dialog");
            }
        });
    }

    /**
     * Clears the active event, then closes this list. If the cached MeDoc already knows the event
     * for this code, sync starts with that event; otherwise sync starts from the code alone. The
     * selection and cached rows are cleared so the next display loads afresh.
     */
    public void installInvitation(String actcode) {
        PrireRoEvent event = null;
        mApp.setActiveEvent(null);
        if (MeDoc.getCachedMeDocument() != null) {
            event = MeDoc.getCachedMeDocument().getEvent(actcode);
        }
        closeEventListFragment();
        if (event != null) {
            SyncFragment.startSyncFragmentWithPendingEvent(event);
        } else {
            // Start sync process with the event actcode.
            SyncFragment.startSyncFragmentWithActCode(actcode, true);
        }
        BottomNavUtils.remove(getActivityFragmentManager());
        clearSelectedEvent();
        clearList();
    }

    /**
     * Clears the header selection, closes the list, removes the bottom navigation, and starts
     * syncing the chosen event.
     */
    private void openEvent(PrireRoEvent event) {
        clearSelectedEvent();
        closeEventListFragment();
        SyncFragment.startSyncFragmentWithPendingEvent(event);
        BottomNavUtils.remove(getActivityFragmentManager());
    }

    /**
     * Looks only at the topmost back-stack entry; an "events" entry deeper in the stack does not
     * count.
     */
    private boolean backStackContainsEventList(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount() > 0 && "events".equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }

    /**
     * A locked active event has a lock screen on the stack. Clearing the stack down to
     * "event_lock_fragment" keeps it from staying behind the newly opened event.
     */
    private void removeEventLockFragmentIfActiveEventIsLocked() {
        if (mApp.getActiveEvent() != null && mApp.getActiveEvent().isLocked()) {
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager ->
                    FragmentHelper.clearFragmentsBackStack(currentFragmentManager, "event_lock_fragment"));
        }
    }

    /**
     * With refresh true, rows from all sources are collected in listToRefresh and swapped in
     * together after every source has reported. With refresh false, each batch is added to the
     * cache and shown as soon as it is converted. The spinner starts here and is stopped by the
     * sources as they report.
     */
    public void loadEventInvitationList(final boolean refresh) {
        swipeRefreshLayout.setRefreshing(true);
        new AsyncTask<Void, Void, List<EventRowInfo>>() {
            @Override
            protected List<EventRowInfo> doInBackground(Void... params) throws Exception {
                // The latch counts one for installed events plus one per account; for example, two
                // accounts give a count of 3. The completion paths below count down, and await
                // holds this background thread until the count reaches zero. Conversions count
                // down only after adding their rows, so listToRefresh is complete when await
                // returns.
                final CountDownLatch doneSignal = new CountDownLatch(MeDoc.getCachedMeDocument().getAccounts().size() + 1);
                final List<EventRowInfo> listToRefresh = new ArrayList<>();

                // Run all events.
                final java.util.Date start = new java.util.Date();
                new LoadInstalledEventsTask() {
                    @Override
                    protected void onSuccess(Collection<PrireRoEvent> prireRoEvents) {
                        // No installed events means an empty list: the selection and cache are
                        // cleared at once and the spinner stops.
                        if (prireRoEvents != null && !prireRoEvents.isEmpty()) {
                            if (arguments != null) {
                                // Inner-event filter. Example: if installed event B has parent id
                                // equal to installed event A's id, B is removed and A stays. An
                                // event whose parent is not installed is kept.
                                if (CouchTyper.toBoolean(arguments.get(HIDE_INNER_EVENTS), false)) {
                                    // Filters a copy, so the collection handed back by the task is
                                    // left unchanged.
                                    prireRoEvents = new ArrayList<>(prireRoEvents);
                                    for (Iterator<PrireRoEvent> iterator = prireRoEvents.iterator(); iterator.hasNext(); ) {
                                        PrireRoEvent prireRoEvent = iterator.next();
                                        if (prireRoEvent.getParentEvent() != null) {
                                            for (PrireRoEvent e : prireRoEvents) {
                                                if (prireRoEvent.getParentEvent().equals(e.getEventId())) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            java.util.Date end = new java.util.Date();
                            PrireRoLog.i(TAG, "Load installed event took " + (end.getTime() - start.getTime()) + " ms");
                            new EventToEventRowInfo(prireRoEvents) {
                                @Override
                                protected void onSuccess(List<EventRowInfo> eventRowInfos) {
                                    super.onSuccess(eventRowInfos);
                                    if (refresh) {
                                        listToRefresh.addAll(eventRowInfos);
                                    } else {
                                        addItemsInList(eventRowInfos);
                                    }
                                    // With no accounts, the installed events are the only source,
                                    // so the spinner stops here.
                                    if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    doneSignal.countDown();
                                }
                            }.execute();
                        } else {
                            clearSelectedEvent();
                            clearList();
                            swipeRefreshLayout.setRefreshing(false);
                            doneSignal.countDown();
                        }

                    }
                }.execute();

                // Each account starts its own invitation load. Email and account-login accounts
                // share one loader, while third-party accounts use their endpoint and credentials.
                for (final MeDoc.AccountType account : MeDoc.getCachedMeDocument().getAccounts().values()) {
                    if (account.getType() == MeDoc.AccountType.Type.Email || account.getType() == MeDoc.AccountType.Type.AccountLogin) {
                        // Run invitations from services
                        final java.util.Date emailStart = new java.util.Date();
                        new LoadEmailInvitationsTask(account.id, account.token) {
                            @Override
                            protected void onError(Throwable t) {
                                doneSignal.countDown();
                            }

                            @Override
                            protected void onSuccess(InvitationResponse invitationResponse) {
                                // A null response counts down at once, since no rows are built for
                                // it.
                                if (invitationResponse != null) {
                                    // Landing-event shortcut. It applies when the response names a
                                    // landing event, this fragment was opened for this very
                                    // account, and at least one invitation exists. The first
                                    // invitation's event is then saved as the landing event and
                                    // installed at once, and NEW_ACCOUNT is dropped so later loads
                                    // only list invitations.
                                    if (!Strings.isNullOrEmpty(invitationResponse.landingEvent) && getArguments() != null
                                            && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(account.id)
                                            && invitationResponse.invitations != null && !invitationResponse.invitations.isEmpty()) {

                                        Invitation invitation = invitationResponse.invitations.get(0);
                                        saveLandingEvent(invitation.eid);
                                        installInvitation(invitation.actcode);
                                        getArguments().remove(NEW_ACCOUNT);
                                        doneSignal.countDown();
                                    } else {
                                        // Keep the categories and add the invitations to the list
                                        if (invitationResponse.categories != null && !invitationResponse.categories.isEmpty()) {
                                            // Replaced only by a non-empty category list, so a
                                            // later response without categories does not erase
                                            // earlier ones.
                                            categories = invitationResponse.categories;
                                        }
                                        java.util.Date end = new java.util.Date();
                                        PrireRoLog.i(TAG, "Load email invitations took " + (end.getTime() - emailStart.getTime()) + " ms");
                                        new InvitationToEventRowInfo(invitationResponse.invitations) {
                                            @Override
                                            protected void onSuccess(List<EventRowInfo> eventRowInfos) {
                                                super.onSuccess(eventRowInfos);
                                                if (refresh) {
                                                    listToRefresh.addAll(eventRowInfos);
                                                } else {
                                                    addItemsInList(eventRowInfos);
                                                }
                                                doneSignal.countDown();
                                            }
                                        }.execute();
                                        // The spinner stops as soon as the response arrives,
                                        // before row conversion finishes.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    doneSignal.countDown();
                                }
                            }
                        }.execute();
                    } else if (account.getType() == MeDoc.AccountType.Type.ThirdPartyClient) {
                        // Run third party login
                        final java.util.Date thirdPartyStart = new java.util.Date();
                        new LoadInvitationsFromThirdPartyLoginTask(account.endpoint, account.credentials) {
                            @Override
                            protected void failed(int responseCode) {
                                // A 401 shows an unauthorized error, removes the account from
                                // MeDoc and saves it, so it is not queried again. Any other code
                                // shows a generic invitations failure.
                                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    ErrorUiNotifier.showDialogBundled(1704, "account.tpl.unauthorized");
                                    MeDoc.get().subscribe(meDoc -> {
                                        meDoc.getAccounts().remove(account.id);
                                        meDoc.saveAsync();
                                    }, Timber::w);
                                } else {
                                    ErrorUiNotifier.showDialogBundled(1703, "account.tpl.invitations_failed");
                                }
                            }

                            @Override
                            protected void onError(Throwable t) {
                                doneSignal.countDown();
                            }

                            @Override
                            protected void success(InvitationResponse invitationResponse) {
                                // A null response or null invitation list counts down at once,
                                // since no rows are built for it.
                                if (invitationResponse != null && invitationResponse.invitations != null) {
                                    if (!Strings.isNullOrEmpty(invitationResponse.landingEvent) && getArguments() != null
                                            && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(account.id)
                                            && invitationResponse.invitations != null && !invitationResponse.invitations.isEmpty()) {

                                        // Same landing-event shortcut as for email accounts: the
                                        // first invitation is saved as landing and installed right
                                        // away.
                                        Invitation invitation = invitationResponse.invitations.get(0);
                                        saveLandingEvent(invitation.eid);
                                        installInvitation(invitation.actcode);
                                        getArguments().remove(NEW_ACCOUNT);
                                        doneSignal.countDown();
                                    } else {
                                        // Keep the categories and add the invitations to the list
                                        if (invitationResponse.categories != null && !invitationResponse.categories.isEmpty()) {
                                            categories = invitationResponse.categories;
                                        }
                                        java.util.Date end = new java.util.Date();
                                        PrireRoLog.i(TAG, "Load third party login invitations took " + (end.getTime() - thirdPartyStart.getTime()) + " ms");
                                        new InvitationToEventRowInfo(invitationResponse.invitations) {
                                            @Override
                                            protected void onSuccess(List<EventRowInfo> eventRowInfos) {
                                                super.onSuccess(eventRowInfos);
                                                if (refresh) {
                                                    listToRefresh.addAll(eventRowInfos);
                                                } else {
                                                    addItemsInList(eventRowInfos);
                                                }
                                                doneSignal.countDown();
                                            }
                                        }.execute();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    doneSignal.countDown();
                                }
                            }

                        }.execute();
                    }
                }
                // Blocks until every started source has counted down, then returns the gathered
                // rows; the list stays empty in append mode.
                doneSignal.await();
                return listToRefresh;
            }

            @Override
            protected void onSuccess(List<EventRowInfo> result) {
                // Only refresh mode replaces the list here; append mode already showed each batch
                // as it arrived.
                if (refresh) {
                    clearList();
                    addItemsInList(result);
                }
            }
        }.execute();

    }

    @Override
    public void onRemoveConfirmed() {
        if (eventToRemove != null) {
            // The base task removes the event and resets the UI. The override adds the list update
            // after that base handling.
            RemoveEventTask.RemoveEventAndResetUiTask removeEventAndResetUiTask = new RemoveEventTask.RemoveEventAndResetUiTask() {
                @Override
                protected void onSuccess(Boolean isActiveEvent) {
                    super.onSuccess(isActiveEvent);
                    eventRemovedSuccessfully();
                }
            };
            removeEventAndResetUiTask.safelyExecute(eventToRemove);
        }
    }

    private void eventRemovedSuccessfully() {
        // The row is rebuilt from the event and must equal the stored row for both removals to
        // find it. When no active event remains, the header is cleared and the back arrow dropped.
        adapter.removeEvent(EventAdapter.preCalculateRowInfoForEvent(eventToRemove));
        eventRowInfos.remove(EventAdapter.preCalculateRowInfoForEvent(eventToRemove)); // remove From cache
        if (mApp.getActiveEvent() == null) {
            selectedEventInfo = null;
            toolbar.setNavigationIcon(null);
            showSelectedRow();
        }
    }

    @Override
    public void onRemoveCanceled() {
        // NO-OP
    }

    @Override
    public void reloadEventList() {
        loadEventInvitationList(false);
        if (mApp.getActiveEvent() == null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onEventRemoved(PrireRoEvent eventRemoved) {
        // Called when an event is removed elsewhere, such as from the accounts screen; this runs
        // the same cleanup as a confirmed removal.
        eventToRemove = eventRemoved;
        eventRemovedSuccessfully();
    }

    public void addItemsInList(List<EventRowInfo> res) {
        // Adds to the shared set, so rows equal to ones already cached are skipped, then redraws
        // the list.
        eventRowInfos.addAll(res);
        showEventsInList();
    }

    private void showSelectedRow() {

        // Posted so it runs after the app bar is laid out. The icon URL is the node URL with
        // "/api/v1/" appended, passed to PrireRoNode.eventIconUrl with the event id. Any earlier
        // load on the header is cancelled so a late image cannot replace the new one.
        appBarLayout.post(() -> {
            if (selectedEventInfo == null) {
                hideSelectedRow();
            } else {
                String imageURL = selectedEventInfo.event.getNodeUrl() + "/api/v1/";
                imageURL = PrireRoNode.eventIconUrl(imageURL, selectedEventInfo.event.getEventId());
                ImageLoader.getInstance().cancelDisplayTask(headerImage);
                ImageLoader.getInstance().displayImage(imageURL, headerImage, imageOptions);
                collapsingToolbarLayout.setTitle(selectedEventInfo.title);
                appBarLayout.setExpanded(true, true);
            }
        });
    }

    private void hideSelectedRow() {
        collapsingToolbarLayout.setTitle("");
        appBarLayout.setExpanded(false, true);
        // The placeholder is set after 400 ms, so the collapse animation plays before the image
        // changes.
        ViewCompat.postOnAnimationDelayed(appBarLayout, () -> headerImage.setImageDrawable(AppCompatResources.getDrawable(headerImage.getContext(), R.drawable.event_placeholder)), 400);
    }

    public void showEventsInList() {
        // An empty cache shows the no-invitation message, hides search and disables
        // pull-to-refresh. Any row brings them back.
        if (eventRowInfos.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noInstanceMessage.setVisibility(View.VISIBLE);
            searchButton.setVisible(false);
            swipeRefreshLayout.setEnabled(false);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noInstanceMessage.setVisibility(View.GONE);
            searchButton.setVisible(true);
            swipeRefreshLayout.setEnabled(true);
        }
        updateSelectedEvent();
        // The adapter gets a fresh list copied from the set, together with the last kept
        // categories.
        List<EventRowInfo> res = new ArrayList<>(eventRowInfos);
        adapter.refreshEventList(res, categories);
    }

    private void updateSelectedEvent() {
        // Picks the first row reported as SELECTED in the set's iteration order. The header is
        // redrawn only when its id differs from the current one. If no row is selected, the
        // previous selection stays.
        for (EventRowInfo eventRowInfo : eventRowInfos) {
            final EventTimeStatus eventTimeStatus = eventRowInfo.getTimeStatus();
            if (eventTimeStatus == EventTimeStatus.SELECTED) {
                if (selectedEventInfo == null || !selectedEventInfo.id.equals(eventRowInfo.id)) {
                    selectedEventInfo = eventRowInfo;
                    showSelectedRow();
                }
                break;
            }
        }
    }

    private void saveLandingEvent(final String eid) {
        // Writes the landing event into MeDoc and saves it without waiting.
        MeDoc.get().subscribe(meDoc -> {
            meDoc.setLandingEvent(eid);
            meDoc.saveAsync();
        });
    }

    /**
     * Turns installed events into adapter rows off the main thread. The time from onPreExecute to
     * onSuccess is logged, so overriding subclasses call super.onSuccess to keep that log.
     */
    public class EventToEventRowInfo extends AsyncTask<Object, Void, List<EventRowInfo>> {

        private Collection<PrireRoEvent> prireRoEvents;

        private java.util.Date start;

        private java.util.Date end;

        public EventToEventRowInfo(Collection<PrireRoEvent> prireRoEvents) {
            this.prireRoEvents = prireRoEvents;
        }

        @Override
        protected void onPreExecute() {
            start = new java.util.Date();
        }

        @Override
        protected List<EventRowInfo> doInBackground(Object... params) throws Exception {
            List<EventRowInfo> res = new ArrayList<>();
            for (PrireRoEvent event : prireRoEvents) {
                res.add(EventAdapter.preCalculateRowInfoForEvent(event));
            }
            return res;
        }

        @Override
        protected void onSuccess(List<EventRowInfo> eventRowInfos) {
            end = new java.util.Date();
            PrireRoLog.i(TAG, "Events to event info took " + (end.getTime() - start.getTime()) + " ms");
        }
    }

    /**
     * Turns invitations into adapter rows off the main thread and logs how long it took. The list
     * passed in must not be null, because doInBackground iterates over it.
     */
    public class InvitationToEventRowInfo extends AsyncTask<Object, Void, List<EventRowInfo>> {

        private List<Invitation> invitations;

        private java.util.Date start;

        private java.util.Date end;

        public InvitationToEventRowInfo(List<Invitation> invitations) {
            this.invitations = invitations;
        }

        @Override
        protected void onPreExecute() {
            start = new java.util.Date();
        }

        @Override
        protected List<EventRowInfo> doInBackground(Object... params) throws Exception {
            List<EventRowInfo> res = new ArrayList<>();
            for (Invitation invitation : invitations) {
                res.add(EventAdapter.preCalculateRowInfoForInvitation(invitation));
            }
            return res;
        }

        @Override
        protected void onSuccess(List<EventRowInfo> eventRowInfos) {
            end = new java.util.Date();
            PrireRoLog.i(TAG, "Invitation to event info took " + (end.getTime() - start.getTime()) + " ms");

        }
    }
}

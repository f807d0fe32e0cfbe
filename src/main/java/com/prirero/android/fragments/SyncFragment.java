/*
 * Drives the activation and first load of an event behind a progress screen, then replaces itself
 * with the home and side-menu fragments. A static SyncHandler runs the steps as messages.
 * CHECK_ACTIVE_EVENT either loads a pending event directly or starts the code-check chain
 * (FindNodeTask, ActivateByCodeTask, ActivateEventTask, LoadKickbackTask). EVENT_LOADING takes a
 * device lock, starts replication and calls loadEventData, and COMPLETED opens home once the
 * before-start navs are done. Failures in node lookup, activation and data loading post
 * BACK_TO_PREVIOUS_PAGE, which returns to the login or event list screen. Stage durations are kept
 * in instance fields and saved as an ActivationStats document.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RxDatabase;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.dialogs.BlockerDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.functions.RxCache;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.ActivationStats;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.DeviceStatus;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.receivers.ConnectivityChangedReceiver;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.ActivateByCodeTask;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.tasks.BackEndTask;
import com.prirero.android.tasks.FetchAllNavsTask;
import com.prirero.android.tasks.FindNodeTask;
import com.prirero.android.tasks.IndexAllViewsTask;
import com.prirero.android.tasks.LoadKickbackTask;
import com.prirero.android.tasks.ReloadThemeTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.ui.views.SyncFragmentView;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationCanceledEvent;
import com.prirero.android.utils.analytics.events.UsageEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.prirero.android.utils.websockets.WebSocketManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Also listens to the blocker dialogs it shows. Each agreed blocker opens the next one, and
 * agreeing to the last one runs the code check again.
 */
public class SyncFragment extends CoreFragment implements BlockerDialog.BlockerDialogListener {

    public static final String OPEN_FROM_LOGIN_SCREEN_ARG = "open_from_login_screen";
    public static final String ACTCODE_ARG = "actcode";
    public static final String PAX_FIELD_VALUE_ARG = "pax_field_value";
    public static final String PAX_FIELD_LABEL_ARG = "pax_field_label";
    /**
     * Full scale of the progress bar. Document download is scaled into DOCS_LOADING_MAX_VALUE of
     * it, which leaves CALCULATION_TIME_VALUE units for the later stages.
     */
    public static final long PROGRESSBAR_MAX_VALUE = 100;

    private static final String TAG = SyncFragment.class.getSimpleName();
    public static final String NAV_NAME = "instantiation_nav";
    private static final String BREAD_CRUMB_NAME = "event data loading";

    private static final int CALCULATION_TIME_VALUE = 20;
    /**
     * 100 - 20 = 80, so download progress reaches at most 80 when every document is in. For
     * example, 5 of 20 docs gives 80 * 5 / 20 = 20.
     */
    private static final long DOCS_LOADING_MAX_VALUE = PROGRESSBAR_MAX_VALUE - CALCULATION_TIME_VALUE;

    /**
     * checkCode rejects any code whose length is at most this value. So "AB12" fails at once and
     * "AB123" goes on to the node lookup.
     */
    private static final int MIN_POSSIBLE_CODE_LENGTH = 4;

    /**
     * Static because it is set before the fragment exists, by startSyncFragmentWithPublicActCode.
     * It is cleared once it has been written into the MeDoc after a successful activation.
     */
    private static String publicActivationCode;

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected final ServiceManager serviceManager = ServiceManager.getInstance();
    /**
     * One handler shared by every instance. attach in onCreate points it at the current fragment,
     * and detach in clearHandlerAndLocks drops it; after that, every message except CLEAN_LOCKS is
     * ignored.
     */
    protected static final SyncHandler mHandler = new SyncHandler();

    protected SyncFragmentView view;

    protected String actcode;
    /**
     * Set on EVENT_LOADING from whether the event's bootstrap config carries a database snapshot.
     */
    protected boolean isDbSnapshotAvailable;
    /**
     * Becomes true only when the last blocker dialog is agreed. The next checkCode puts it into
     * NodeInfo, so the repeated activation request carries the consent.
     */
    protected boolean agreedBlockers;
    protected List<BlockersInfo.Blocker> blockers;
    /**
     * Event passed in by startSyncFragmentWithPendingEvent. CHECK_ACTIVE_EVENT prefers it over
     * actcode, and EVENT_LOADING sets it back to null.
     */
    protected PrireRoEvent pendingEvent;
    protected BroadcastReceiver themeUpdateReceiver;
    /**
     * Shows the connectivity snackbar when the network drops and hides it when the network
     * returns. It is registered in onResume and unregistered in onPause.
     */
    protected ConnectivityChangedReceiver connectivityChangedReceiver = new ConnectivityChangedReceiver(new ConnectivityChangedReceiver.ConnectivityChangeListener() {
        @Override
        public void onConnected() {
            hideConnectivitySnackbar();
        }

        @Override
        public void onDisconnected() {
            checkConnectionAndShowSnackbar();
        }
    });

    /**
     * Stage timestamps and durations in whole seconds. Kickback time runs from LoadKickbackTask
     * start to its success, replication from then to IndexAllViewsTask start, and view calculation
     * from there to indexing success. A duration stays null if its stage did not run in this
     * instance, and ActivationStats then receives null.
     */
    private Date replStart;
    private Date replEnd;
    private Integer kickbackDuration;
    private Integer replicationDuration;
    private Integer viewCalculationDuration;
    private ActivationStats activationStats;
    private Snackbar snackbar;
    /**
     * activationStarted is set when the first replication is awaited, and activationFinished when
     * all global docs have loaded. If it started but did not finish by onDestroyView, a
     * cancelled-activation analytic event is logged.
     */
    private boolean activationStarted;
    private boolean activationFinished;

    /**
     * Empty by default, which makes isStandardPlusAuth false. They are filled only when the
     * arguments carry the code and both pax fields.
     */
    private String paxFieldLabel = "";
    private String paxFieldValue = "";

    /**
     * Marks the code as public so the MeDoc is tagged after success. It then opens the fragment as
     * if from the login screen, because openedFromEventList is passed as false.
     */
    public static void startSyncFragmentWithPublicActCode(String publicAppCode) {
        SyncFragment.publicActivationCode = publicAppCode;
        startSyncFragmentWithActCode(publicAppCode, false);
    }

    /**
     * Waits until an activity is visible; when offline it only shows the no-internet dialog.
     * Online, it closes the web socket, clears the back stack and bottom nav, and swaps any sync
     * or fullscreen fragment for a fresh SyncFragment in one transaction.
     * OPEN_FROM_LOGIN_SCREEN_ARG is the inverse of openedFromEventList, and it later decides where
     * backToPreviousPage returns.
     */
    public static void startSyncFragmentWithActCode(final String actcode, final boolean openedFromEventList) {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            if (!NetworkHelper.isOnline()) {
                new NoInternetDialog().show(currentFragmentManager, "no_internet_dialog");
            } else {
                WebSocketManager.getInstance().closeWebSocketAndRemoveListeners(1002, "switch event");
                FragmentHelper.clearFragmentsBackStack(currentFragmentManager);
                BottomNavUtils.remove(currentFragmentManager);
                CoreFragment sync = new SyncFragment();
                Bundle args = new Bundle();
                args.putString(ACTCODE_ARG, actcode);
                args.putBoolean(OPEN_FROM_LOGIN_SCREEN_ARG, !openedFromEventList);
                sync.setArguments(args);
                FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                Fragment previousSyncFragment = currentFragmentManager.findFragmentById(R.id.sync_container);
                if (previousSyncFragment != null) {
                    transaction.remove(previousSyncFragment);
                }
                Fragment previousFullscreenFragment = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
                if (previousFullscreenFragment != null) {
                    transaction.remove(previousFullscreenFragment);
                }
                transaction.add(R.id.sync_container, sync, "sync");
                transaction.commit();
            }
        });
    }

    /**
     * Builds, but does not show, a fragment for a code plus a pax field and value. With both pax
     * strings non-null, onCreate stores them, and errors and analytics take the Standard Plus
     * paths.
     */
    public static SyncFragment newInstanceWithActivationPlus(String activationCode, ActivationPlus activationPlus) {
        Bundle args = new Bundle();
        args.putString(ACTCODE_ARG, activationCode);
        args.putString(PAX_FIELD_LABEL_ARG, activationPlus.getPaxField());
        args.putString(PAX_FIELD_VALUE_ARG, activationPlus.getPaxValue());
        args.putBoolean(OPEN_FROM_LOGIN_SCREEN_ARG, true);
        SyncFragment syncFragment = new SyncFragment();
        syncFragment.setArguments(args);
        return syncFragment;
    }

    /**
     * For an event the app already holds. There is no network check here, and the event goes
     * straight into the field rather than the arguments. The event is marked as activating before
     * the fragment switch.
     */
    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event) {
        event.setActivating(true);
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            WebSocketManager.getInstance().closeWebSocketAndRemoveListeners(1002, "switch event");
            FragmentHelper.clearFragmentsBackStack(currentFragmentManager);
            BottomNavUtils.remove(currentFragmentManager);
            SyncFragment sync = new SyncFragment();
            sync.pendingEvent = event;
            currentFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.sync_container, sync, "sync")
                    .commit();
        });
    }

    /**
     * Prepares the screen: closes the drawer, adds the loading background, removes the old home
     * and menu fragments and resets the event theme. It then reads the code arguments and
     * registers the before-start and theme receivers, which onDestroy unregisters. The shared
     * handler is attached last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPrireRoActivity().closeNavDrawer();
        getPrireRoActivity().addLoadingBackground();
        cleanHomeSpotman();
        mThemeHelper.resetEventTheme();

        // The plain activation code is read first. The plus variant then overrides it only when
        // the code and both pax arguments are present.
        setValuesForStandardActivationIfAvailable();
        setValuesForStandardPlusActivationIfAvailable();
        setOwnToolbar(false);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(beforeStartExecutedReceiver, new IntentFilter("before_start_executed"));

        themeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                view.reThemeViews();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(themeUpdateReceiver, new IntentFilter("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION"));

        mHandler.attach(this);
    }

    private void setValuesForStandardActivationIfAvailable() {
        if (getArguments() != null && getArguments().getString(ACTCODE_ARG) != null) {
            actcode = getArguments().getString(ACTCODE_ARG);
        }
    }

    private void setValuesForStandardPlusActivationIfAvailable() {
        if (getArguments() != null && getArguments().getString(ACTCODE_ARG) != null && getArguments().getString(PAX_FIELD_LABEL_ARG) != null && getArguments().getString(PAX_FIELD_VALUE_ARG) != null) {
            actcode = getArguments().getString(ACTCODE_ARG);
            paxFieldLabel = getArguments().getString(PAX_FIELD_LABEL_ARG);
            paxFieldValue = getArguments().getString(PAX_FIELD_VALUE_ARG);
        }
    }

    /**
     * Resetting the splash flag makes the splash draw again for the new layout, and the views are
     * re-themed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view.updateDisplay();
        view.getViewHolder().splash.setAlreadyRendered(false);
        view.reThemeViews();
    }

    @Override
    public void onStart() {
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        hideActionBar();
    }

    /**
     * A non-null view means this instance built its view before, as after a rotation. In that case
     * only the progress bar is shown, so the activation chain does not start twice; otherwise
     * CHECK_ACTIVE_EVENT starts the flow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflateThemedView(container, inflater, R.layout.fragment_sync, android.R.style.Theme_Black_NoTitleBar, false);
        boolean screenRotation = view != null;

        view = new SyncFragmentView(this, contentView);
        if (!screenRotation) {
            mHandler.sendEmptyMessage(SyncActions.CHECK_ACTIVE_EVENT);
        } else {
            view.showProgressBar();
        }

        return view.getView();
    }

    /**
     * Registers the connectivity receiver that onPause unregisters. Both calls go through the
     * activity, so the pair has to stay balanced.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getPrireRoActivity() != null) {
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getPrireRoActivity().registerReceiver(connectivityChangedReceiver, connectivityFilter);
            if (getPrireRoActivity().getSupportActionBar() != null) {
                getPrireRoActivity().getSupportActionBar().hide();
            }
        }
    }

    /**
     * The keyboard is hidden only when neither the app lock nor the event lock is enabled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(connectivityChangedReceiver);
            if (!AppLockManager.getInstance().isLockEnabled() && !EventLockManager.getInstance().isLockEnabled()) {
                DeviceHelper.hideKeyboard(getActivity(), view.getView());
            }
        }
    }

    @Override
    public void onStop() {
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStop();
    }

    /**
     * Checks for a cancelled activation before the view is torn down and the loading background
     * removed.
     */
    @Override
    public void onDestroyView() {
        checkIfTasksFinished();
        getPrireRoActivity().removeLoadingBackground();
        super.onDestroyView();
    }

    /**
     * The view is destroyed first. Then the two local receivers registered in onCreate are
     * unregistered through the same activity.
     */
    @Override
    public void onDestroy() {
        view.destroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(beforeStartExecutedReceiver);
        super.onDestroy();
    }


    private void checkIfTasksFinished() {
        if (activationStarted && !activationFinished) {
            AnalyticManager.getInstance().add(new ProcessActivationCanceledEvent());
        }
    }

    /**
     * Always consumes the back press. Pending handler steps are dropped and the previous screen
     * opens at once.
     */
    @Override
    public boolean onBackPressed() {
        clearHandlerAndLocks();
        backToPreviousPage(getFragmentManager());
        return true;
    }

    /**
     * The order matters. Removing callbacks also drops a delayed COMPLETED retry, and detach turns
     * later messages into no-ops. CLEAN_LOCKS is queued last; the handler still runs it with no
     * fragment attached, which clears the replication flag and releases the loading lock.
     */
    protected void clearHandlerAndLocks() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.detach();
        mHandler.sendEmptyMessage(SyncActions.CLEAN_LOCKS);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows blocker number cpt as a non-cancelable dialog, once an activity is visible. The answer
     * comes back through onBlockerAgreed or onBlockerNotAgreed, and cpt must be a valid index into
     * blockers.
     */
    private void showBlockerDialog(final int cpt) {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            BlockersInfo.Blocker blocker = blockers.get(cpt);
            Bundle blockerArguments = new Bundle();
            blockerArguments.putString(BlockerDialog.TITLE_ARG, blocker.getTitle());
            blockerArguments.putString(BlockerDialog.MESSAGE_ARG, blocker.getMessage());
            blockerArguments.putString(BlockerDialog.CANCEL_BUTTON_TEXT_ARG, blocker.getCancelButtonText());
            blockerArguments.putString(BlockerDialog.NEXT_BUTTON_TEXT_ARG, blocker.getNextButtonText());
            blockerArguments.putInt(BlockerDialog.CPT_ARG, cpt);
            BlockerDialog blockerDialog = new BlockerDialog();
            blockerDialog.setArguments(blockerArguments);
            blockerDialog.setListener(this);
            blockerDialog.setCancelable(false);
            blockerDialog.show(currentFragmentManager, null);
        });
    }

    @Override
    public void onBlockerNotAgreed() {
        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
    }

    /**
     * Walks the blockers one at a time. With three blockers, agreeing at 0 and at 1 opens the next
     * dialog, while agreeing at 2 sets agreedBlockers and repeats checkCode from the node lookup.
     */
    @Override
    public void onBlockerAgreed(int cpt) {
        if (cpt == blockers.size() - 1) {
            agreedBlockers = true;
            checkCode(actcode);
        } else {
            showBlockerDialog(cpt + 1);
        }
    }

    /**
     * Only acts when offline. The text asks the user to finish activation when no event is active
     * or its first load is unfinished; otherwise it only asks for a connection to get updates. The
     * snackbar stays until it is dismissed.
     */
    private void checkConnectionAndShowSnackbar() {
        if (!NetworkHelper.isOnline()) {
            boolean needsInternet = (mApp.getActiveEvent() == null || !mApp.getActiveEvent().isInitialLoadCompleted());
            snackbar = Snackbar.make(view.getView(), needsInternet ?
                            TrHelper.getInstance().find("instantiation.connect_to_finish_activation") :
                            TrHelper.getInstance().find("instantiation.connect_to_update"),
                    Snackbar.LENGTH_INDEFINITE);

            snackbar.show();
        }
    }

    private void hideConnectivitySnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Runs the activation chain for a code. FindNodeTask runs with the upper-cased code and the
     * plus flag, then ActivateByCodeTask with the node info, then ActivateEventTask and
     * LoadKickbackTask, whose success posts EVENT_LOADING. The tasks are built from last to first
     * so that each earlier callback can start the next one.
     */
    protected void checkCode(final String code) {
        actcode = code;
        ReportingUtils.setUsername(ReportingUtils.UserName.fromActivationCode(code));

        // Short codes fail before any network call: error 1175 for plus activation, 1100
        // otherwise. A failed login is tracked and the fragment goes back.
        if (actcode.length() <= MIN_POSSIBLE_CODE_LENGTH) {
            if (isStandardPlusAuth()) {
                ErrorUiNotifier.showDialog(1175, "instantiation.activation_wrong_information");
            } else {
                ErrorUiNotifier.showDialog(1100, "instantiation.invalid_activation_code");
            }
            trackAnalyticLoginEventFailed();
            mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
        } else {
            // On success it posts EVENT_LOADING, marks kickbacks as loaded and logs the kickback
            // time. It also sets replStart, which starts the replication timing.
            LoadKickbackTask kickback = new LoadKickbackTask() {
                private Date startKickbackTime;

                @Override
                protected void doInBackground() throws Exception {
                    if (!mApp.getActiveEvent().isInstantActivationAllowed()) { // if instant activation, no need to fetch the kickbacks
                        super.doInBackground();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    startKickbackTime = new Date();
                }

                @Override
                protected void onSuccess() {
                    mHandler.sendEmptyMessage(SyncActions.EVENT_LOADING);
                    if (mApp.getActiveEvent() != null) {
                        mApp.getActiveEvent().setKickbacksLoaded(true);
                    }
                    replStart = new Date();
                    // Milliseconds divided by 1000 in long arithmetic, then cast. For example,
                    // 2500 ms gives 2 seconds.
                    kickbackDuration = (int) ((replStart.getTime() - startKickbackTime.getTime()) / 1000);
                    PrireRoLog.i(TAG, "Kickbacks took " + String.valueOf(kickbackDuration) + " secondes to load");
                }

                @Override
                protected void onError(Throwable t) {
                    // On failure it shows 1184 and removes the active event while resetting the
                    // UI. No back message is sent from this path.
                    super.onError(t);
                    PrireRoLog.e(TAG, "KickBacks were not loaded: 1184", t);
                    ErrorUiNotifier.showDialog(1184, "instantiation.activation_assistance");
                    new RemoveEventTask.RemoveEventAndResetUiTask().safelyExecute(mApp.getActiveEvent());
                }
            };

            // Shows the activating text and the progress bar. Service and workflow errors clear
            // the active event and go back, and workflow errors also show 1140.
            final ActivateByCodeTask activationTask = new ActivateByCodeTask() {

                private long lastUiUpdateTime;

                @Override
                protected void onPreExecute() {
                    view.setLoadingText(TrHelper.getInstance().findBundled("instantiation.activating"));
                    view.showProgressBar();
                }

                @Override
                protected void onServiceError(BackEndTask.BackEndException e) {
                    disableLogging();

                    super.onServiceError(e);

                    onEventLoadingError(e, "Error at activation on node");
                    trackAnalyticLoginEventFailed();
                }

                @Override
                protected void onWorkflowError(Throwable t) {
                    super.onWorkflowError(t);

                    String logMessage = "Activation at node failed: 1140";
                    ErrorUiNotifier.showDialog(1140, "instantiation.activation_assistance");
                    onEventLoadingError(t, logMessage);

                    trackAnalyticLoginEventFailed();
                }

                @Override
                protected void onBlockersReceived(BlockersInfo blockersInfo) {
                    // Blockers arrive instead of success. SHOW_BLOCKERS opens dialogs only when
                    // this list is non-null.
                    blockers = blockersInfo.getBlockers();
                    mHandler.sendEmptyMessage(SyncActions.SHOW_BLOCKERS);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Limits progress redraws to one per second of uptime. lastUiUpdateTime starts
                    // at 0, so the first update always gets through.
                    if (android.os.SystemClock.uptimeMillis() - lastUiUpdateTime >= TimeUnit.SECONDS.toMillis(1)) {
                        lastUiUpdateTime = android.os.SystemClock.uptimeMillis();
                        Integer dbLoadingAndUnzippingProgress = values[0];
                        view.setProgress(dbLoadingAndUnzippingProgress);
                    }
                }

                @Override
                protected void onSuccess(final PrireRoEvent event) {
                    // With a non-null event, the event is activated before kickbacks load, because
                    // the kickback task needs the event set on it. A null event ends the chain
                    // with no further message.
                    savePublicActivationFlagInMeDocumentEventually();
                    trackAnalyticLoginEventSuccess();
                    // load event
                    if (event != null) {
                        new ActivateEventTask() {
                            @Override
                            protected void onSuccess(Void result) {
                                super.onSuccess(result);
                                kickback.setEvent(event);
                                kickback.execute();
                            }
                        }.execute(event);
                    }
                }
            };
            FindNodeTask nodeTask = new FindNodeTask() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected void onServiceError(BackEndTask.BackEndException e) {
                    super.onServiceError(e);
                    mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
                    trackAnalyticLoginEventFailed();
                }

                @Override
                protected void onWorkflowError(Throwable t) {
                    super.onWorkflowError(t);
                    PrireRoLog.e(TAG, "Unable to find node: 1105", t);
                    ErrorUiNotifier.showDialog(1105, "instantiation.activation_assistance");
                    mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
                }

                @Override
                protected void onSuccess(NodeInfo nodeInfo) {
                    // Passes the blocker consent and the pax pair to activation. Without pax
                    // fields, an ActivationPlus of two empty strings is sent.
                    nodeInfo.setBlockersAgreed(agreedBlockers);
                    nodeInfo.setActivationPlus(new ActivationPlus(paxFieldLabel, paxFieldValue));
                    activationTask.execute(nodeInfo);
                }
            };
            // Upper-cased with the English locale so the result does not change with the device
            // locale, for example the Turkish dotless i.
            String[] nodeTaskParams = new String[]{actcode.toUpperCase(Locale.ENGLISH), String.valueOf(isStandardPlusAuth())};
            nodeTask.execute(nodeTaskParams);
        }
    }

    /**
     * Only for a public code. The MeDoc is fetched asynchronously, and the static code is cleared
     * once the save has started, so later activations are not tagged.
     */
    @SuppressLint("CheckResult")
    private void savePublicActivationFlagInMeDocumentEventually() {
        if (SyncFragment.publicActivationCode != null && !SyncFragment.publicActivationCode.isEmpty()) {
            MeDoc.get().subscribe(meDoc -> {
                meDoc.setPublicAppCode(publicActivationCode);
                meDoc.saveAsync();
                publicActivationCode = null;
            });
        }
    }

    /**
     * Login analytics are recorded only for fragments opened from the login screen, typed as
     * Standard or Standard Plus.
     */
    private void trackAnalyticLoginEventSuccess() {
        if (isFromLoginScreen()) {
            if (isStandardPlusAuth()) {
                AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.StandardPlus, mApp.getAppBranding(), LoginProperty.State.Ok));
            } else {
                AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.Standard, mApp.getAppBranding(), LoginProperty.State.Ok));
            }
        }
    }

    private void trackAnalyticLoginEventFailed() {
        if (isFromLoginScreen()) {
            if (isStandardPlusAuth()) {
                AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.StandardPlus, mApp.getAppBranding(), LoginProperty.State.Ko));
            } else {
                AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.Standard, mApp.getAppBranding(), LoginProperty.State.Ko));
            }
        }
    }

    /**
     * True when either pax field is non-empty. For example, label "" with value "42" still counts
     * as plus.
     */
    private boolean isStandardPlusAuth() {
        return !(paxFieldValue.isEmpty() && paxFieldLabel.isEmpty());
    }

    /**
     * Used for a pending event whose kickbacks are already loaded. It skips the code chain and
     * posts EVENT_LOADING right after activation.
     */
    protected void loadEvent(final PrireRoEvent event) {
        new ActivateEventTask() {
            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                mHandler.sendEmptyMessage(SyncActions.EVENT_LOADING);
            }

            @Override
            protected void onServiceError(BackEndTask.BackEndException e) {
                super.onServiceError(e);
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            }

            @Override
            protected void onWorkflowError(Throwable t) {
                PrireRoLog.w(TAG, t);
                super.onWorkflowError(t);
                ErrorUiNotifier.showDialog(1480, "general.operation_failed");
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            }
        }.execute(event);
    }

    protected void cleanHomeSpotman() {
        // Both fragments are removed only when the spotman fragment is found.
        if (getFragmentManager() != null) {
            Fragment spotman = getFragmentManager().findFragmentByTag("spotman");
            Fragment home = getFragmentManager().findFragmentByTag("home");
            if (spotman != null) {
                getFragmentManager().beginTransaction().remove(spotman).remove(home).commit();
            }
        }
    }

    protected void reloadTheme() {
        if (mApp.getActiveEvent() != null) {
            new ReloadThemeTask().execute();
        }
    }

    /**
     * Two paths decide when initializeDataTask runs. If the first load is done or instant
     * activation is allowed, it runs at once. If the first load is not done, the fragment waits
     * for replication and then IndexAllViewsTask, which calls initializeDataTask afterwards only
     * in the non-instant case, so it runs once either way. For example, a first activation without
     * instant mode goes replicate, index, then initialize.
     */
    protected void loadEventData() {
        PrireRoEvent activeEvent = mApp.getActiveEvent();

        checkConnectionAndShowSnackbar();

        IndexAllViewsTask indexAllViewsTask = new IndexAllViewsTask() {

            private String processingDataText = TrHelper.getInstance().findBundled("general.processing_data");
            private Date endIndexingViews;

            @Override
            protected void onPreExecute() {
                replEnd = new Date();
                if (replStart != null) {
                    // Stays null when the kickback step did not run in this instance, as on the
                    // loadEvent path.
                    replicationDuration = CouchTyper.toInt(replEnd.getTime() - replStart.getTime()) / 1000;
                }
            }

            @Override
            protected Void doInBackground(Void... params) throws IOException, IllegalStateException {
                super.doInBackground(params);
                // Set on the background thread after indexing. A later loadEventData for this
                // event then takes the direct path and does not wait for replication.
                mApp.getActiveEvent().setInitialLoadCompleted(true);
                MeDoc.getAndSaveAsync();
                return null;
            }

            @Override
            protected void onSuccess(Void none) {
                endIndexingViews = new Date();
                viewCalculationDuration = CouchTyper.toInt((endIndexingViews.getTime() - replEnd.getTime()) / 1000);
                PrireRoLog.i(TAG, "IndexAllViews took " + String.valueOf(viewCalculationDuration) + " secondes to load");

                // Stats are saved whether indexing succeeded or failed. Only success also flushes
                // replication and starts the changes feed, through
                // onReplicationAndViewCalculationFinished.
                saveActivationStatsDoc(activeEvent);

                onReplicationAndViewCalculationFinished();

                if (!activeEvent.isInstantActivationAllowed()) { // if not instant activation (is not allowed)
                    initializeDataTask();
                }
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to index all views: ", t);
                saveActivationStatsDoc(activeEvent);
                if (!activeEvent.isInstantActivationAllowed()) { // if not instant activation (is not allowed)
                    initializeDataTask();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values holds done, total and a progress value. The text is the bundled label
                // followed by done/total, and the bar takes the third value as is.
                String loadingText = processingDataText + " " + values[0] + "/" + values[1];
                PrireRoLog.i(TAG, loadingText);
                if (!activeEvent.isInstantActivationAllowed()) {
                    view.setLoadingText(loadingText);

                    view.setProgress(values[2]);
                }
            }
        };

        if (activeEvent.isInitialLoadCompleted() || activeEvent.isInstantActivationAllowed()) {
            initializeDataTask();
        }

        if (!activeEvent.isInitialLoadCompleted()) {
            activationStarted = true;
            // Replication progress and its end are watched only after the replication service has
            // connected.
            serviceManager.addServiceConnectedCallBack(new ReplicationServicesCallBack() {
                @Override
                public void onServiceConnected() {
                    // The class name serves as the listener id, so the listener added here is the
                    // same one removed when replication ends.
                    final String replicationsFinishedListenerId = SyncFragment.class.getSimpleName();

                    PrireRoLog.i(TAG, "Replication service started. Waiting for the end of replication.");

                    serviceManager.getReplicatorsStatus().addListener(replicationsFinishedListenerId,
                            new ReplicatorsStatusListener() {

                                private final Handler uiHandler = new Handler(Looper.getMainLooper());
                                private String downloadingDataText = TrHelper.getInstance().findBundled("general.downloading_data");

                                @Override
                                public void onAllReplicationsFinished() {
                                    // Removes itself first so indexing starts only once. The event
                                    // image path is then computed on an io thread before the MeDoc
                                    // is saved; failures are only logged.
                                    serviceManager.getReplicatorsStatus().removeListener(replicationsFinishedListenerId);
                                    Completable.fromAction(activeEvent::calculateEventImageFilePath)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(MeDoc::getAndSaveAsync, Timber::v);

                                    indexAllViewsTask.execute();
                                }

                                @Override
                                public void onPersistentReplicationError(Throwable persistentReplicationError,
                                                                         ReplStreamType replType) {
                                    String errorMsg = "Unable to perform initial replication of " + activeEvent.getEventId()
                                            + " (" + replType + "): " + persistentReplicationError;

                                    ReportingUtils.leaveBreadcrumb(errorMsg);

                                    // Clears the active event and returns to the previous page,
                                    // then shows 1602.
                                    onEventLoadingError(persistentReplicationError, errorMsg);
                                    ErrorUiNotifier.showDialog(1602, "instantiation.activation_assistance");
                                }

                                @Override
                                public void onProgressChanged(int completedDoc, int totalDocs) {
                                    // A total of 0 is skipped, so the progress division never
                                    // divides by zero.
                                    if (totalDocs != 0) {
                                        String loadingText = downloadingDataText + " " + completedDoc + "/" + totalDocs; // e.g. 2/20
                                        PrireRoLog.i(TAG, loadingText);
                                        if (!activeEvent.isInstantActivationAllowed()) {
                                            // Posting to the main looper runs the view updates on
                                            // the UI thread, whatever thread reports the progress.
                                            uiHandler.post(() -> {
                                                view.setLoadingText(loadingText);
                                                view.setProgress((int) ((DOCS_LOADING_MAX_VALUE * completedDoc) / totalDocs));
                                            });
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Builds the stats for this activation from the event and the collected durations, and writes
     * them asynchronously to the event database. dbSnapshot is true only when a bootstrap config
     * with a snapshot exists.
     */
    private void saveActivationStatsDoc(PrireRoEvent activeEvent) {
        activationStats = new ActivationStats();
        activationStats.fpOwner = activeEvent.getPersonId();
        activationStats.eventUuid = activeEvent.getActivationUuid();
        activationStats.setDurations(kickbackDuration, replicationDuration, viewCalculationDuration);
        activationStats.dbSnapshot = activeEvent.getBootstrapConfig() != null && activeEvent.getBootstrapConfig().getDbSnapshot() != null;
        activationStats.networkType = NetworkHelper.getNetworkClass();
        PrireRoDatabase db = activeEvent.getEventDatabase();
        db.createAsync(activationStats);
    }

    /**
     * Flushes on-demand replication and starts the changes feed, then notifies in-app listeners.
     * It also evicts the activation cache, so cached data from the previous event is not reused.
     */
    private void onReplicationAndViewCalculationFinished() {
        setGlobalMappings();

        serviceManager.flushReplication(ReplStreamType.ON_DEMAND);
        // Start changes feed connection
        serviceManager.startChangesFeed();
        mHandler.sendEmptyMessage(SyncActions.COMPLETED_REPLICATION_AND_VIEW_CALCULATION);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);
        broadcastManager.sendBroadcast(new InAppNotificationIntent("event_data_replicated_and_calculated"));

        // clean cache after new event activation
        RxCache.Activation.evict().subscribe(
                () -> Timber.i("Online-Only RxCache cleaned"),
                e -> Timber.e(e, "Unable to clean RxCache")
        );
    }

    @SuppressLint("CheckResult")
    protected void loadHome() {
        hideConnectivitySnackbar();
        ConfigDocument.FunctionalityConfig homeConfig = mApp.getActiveEvent().getConfigDoc().getHomeConfig();
        if (homeConfig != null && homeConfig.getEnabled()) {
            getPrireRoActivity().registerForHomeConfigChanges(homeConfig.getDataSource().getReloadTriggers());
            SourceLoader.forDataSource(homeConfig.getDataSource(), "home")
                    .load(new TypeReference<Map<String, Object>>() {
                    })
                    .subscribeOn(Schedulers.io())
                    .map(navDocParams -> {
                        String navDocId = CouchTyper.toString(navDocParams.get("_id"));
                        // Params win over stored keys: stored {_id: h, title: A} with params {_id:
                        // h, title: B} gives title B. If the db read fails, doc stays an empty map
                        // and only the params are used.
                        if (!navDocId.isEmpty()) {
                            PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();
                            Map<String, Object> doc = new HashMap<>();
                            try {
                                doc = db.get(Map.class, navDocId);
                            } catch (DatabaseOperationException doe) {
                                Timber.w(doe, "DatabaseOperationException during loading of home-launcher");
                            }
                            doc.putAll(navDocParams);
                            navDocParams = doc;
                        }

                        return navDocParams;
                    })
                    .subscribeOn(Schedulers.computation())
                    .map(docMap -> ObjectMapperFactory.getObjectMapper().convertValue(docMap, NavDoc.class))
                    .compose(RxCache.Activation.readCacheIfFail("home"))
                    .subscribe(doc -> openHomeFragment(doc),
                            e -> {
                                PrireRoLog.e(TAG, "Unable to executes appscript home launcher", e);
                                selectHomeFragment();
                            });
        } else {
            selectHomeFragment();
        }
    }

    private void openHomeFragment(final NavDoc navDoc) {
        ReportingUtils.leaveBreadcrumb("opening screen " + navDoc.getBreadcrumbName());
        final NavFragment<?, ?> navFragment = NavFragment.createNavFragment(navDoc);
        navFragment.setOwnToolbar(false);
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            onHomeFragmentLoaded(navFragment, currentFragmentManager);
        });
    }

    private void selectHomeFragment() {
        // Uses "nav_home" when the manifest has a home blocks config, otherwise "nav_home1".
        if (mApp.getActiveEvent().getEventManifest().getHomeBlocksConfig() != null) {
            loadHomeDocAndShowHomeFragment("nav_home");
        } else {
            loadHomeDocAndShowHomeFragment("nav_home1");
        }
    }

    protected void loadHomeDocAndShowHomeFragment(String docId) {
        // A missing doc reports error 1601, which clears the active event and returns to the
        // previous page.
        if (docId != null) {
            mApp.getActiveEvent().getRxDatabase().getR(NavDoc.class, docId)
                    .observeOn(Schedulers.computation())
                    .map(navDoc -> NavFragment.createNavFragment(navDoc))
                    .doOnSuccess(homeFragment -> homeFragment.setOwnToolbar(false))
                    .subscribe(frg -> AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> onHomeFragmentLoaded(frg, currentFragmentManager)),
                            e -> reportEventLoadingError(e, "Home doc is missing in the db"));
        }
    }

    /**
     * Removes this fragment and adds home and spotman in one immediate commit that allows state
     * loss. It then clears the back stack and runs the start-with URI against home when an
     * activation flow exists. A restored nav URI is replayed once, the active event is announced,
     * and the handler and locks are released last.
     */
    protected void onHomeFragmentLoaded(NavFragment home, FragmentManager currentFragmentManager) {
        SpotManNavFragment fragment = new SpotManNavFragment();

        currentFragmentManager.beginTransaction()
                .remove(this)
                .add(R.id.home_container, home, "home")
                .add(R.id.menu_container, fragment, "spotman")
                .commitNowAllowingStateLoss();

        mApp.setSpotManNavFragment(fragment);

        BottomNavUtils.onNavigationUpdated(currentFragmentManager);

        try {
            FragmentHelper.clearFragmentsBackStack(currentFragmentManager, "new event loading");
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to pop stack on loading home screen.", e);
        }

        String startWithUri = mApp.getActiveEvent().getStartWith();
        if (mApp.getActiveEvent().getEventManifest().getActivationFlow() != null && !Strings.isNullOrEmpty(startWithUri)) {
            String renderedStartUpUrl = MustacheHelper.execute(startWithUri, new RenderValues());
            PrireRoUri.parse(renderedStartUpUrl).getFunction().execute(home);
        }

        if (mApp.getLastRestoredNavFragmentUri() != null) {
            NavEventsUtils.runAction(mApp.getLastRestoredNavFragmentUri(), new RenderValues());
            mApp.setLastRestoredNavFragmentUri(null);
        }

        mApp.setLastNavFragmentUri(null);
        EventHelper.informActiveEvent(mApp.getActiveEvent());

        clearHandlerAndLocks();
    }

    protected void reportEventLoadingError(Throwable t, String logMessage) {
        // Appends code 1601 to the log message, then shows the no-retry assistance dialog.
        onEventLoadingError(t, logMessage + ", 1601");
        // Display assistance popup
        ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance_noretry");
    }

    /**
     * The back message is queued before the active event is cleared, and the handler runs it later
     * on its own looper.
     */
    protected void onEventLoadingError(Throwable t, String logMessage) {
        PrireRoLog.e(TAG, "Unable to load event data: " + logMessage, t);
        ReportingUtils.logHandledException(t, logMessage);
        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
        mApp.setActiveEvent(null);
    }


    protected void setGlobalMappings() {
        RenderValues.addGlobalMappings();
    }

    /**
     * Copies the event's server auth key, private key and person id onto its activated person. It
     * only logs a warning when the event or the person is null.
     */
    private void setActivatedPaxInfo() {
        final PrireRoEvent activeEvent = mApp.getActiveEvent();
        if (activeEvent != null && activeEvent.getActivatedPerson() != null) {
            ActivatedPerson activatedPerson = activeEvent.getActivatedPerson();

            activatedPerson.setServerAuthKey(activeEvent.getServerAuthKey());
            activatedPerson.setPrivateKey(activeEvent.getPrivateKey());
            activatedPerson.setId(mApp.getActiveEvent().getPersonId());
            activeEvent.setActivatedPerson(activatedPerson);
        } else {
            Timber.w("Active event or ActivatedPerson data are NULL!");
        }
    }

    /**
     * Goes to the login screen, prefilled with the code and pax value, when the fragment came from
     * login or the user has no events or accounts. Otherwise it replaces this fragment with the
     * event list.
     */
    public void backToPreviousPage(FragmentManager currentFragmentManager) {
        if (isFromLoginScreen() || !MeDoc.getCachedMeDocument().hasEventsOrAccounts()) {
            FragmentHelper.displayLoginFragmentWithBundle(currentFragmentManager, createExtraActivationBundle());
        } else {
            CoreFragment events = new EventListFragment();

            currentFragmentManager.beginTransaction()
                    .remove(this)
                    .add(R.id.fullscreen_container, events, "events")
                    .commit();
        }
    }

    /**
     * @return Extra keys and values for initializing the Bundle parameter of FragmentHelper.displayLoginFragmentWithBundle
     */
    private Bundle createExtraActivationBundle() {
        // Only the code and the pax value are put; the pax label is not.
        Bundle extraActivationBundle = new Bundle();
        extraActivationBundle.putString(ACTCODE_ARG, actcode);
        extraActivationBundle.putString(PAX_FIELD_VALUE_ARG, paxFieldValue);
        return extraActivationBundle;
    }

    public boolean isFromLoginScreen() {
        // False when there are no arguments, as for fragments started by
        // startSyncFragmentWithPendingEvent.
        return getArguments() != null && getArguments().getBoolean(OPEN_FROM_LOGIN_SCREEN_ARG);
    }

    public void safelyExecuteBeforeStartNav() {
        // If the app lock is on but has no password yet, the set-lock screen comes first, and the
        // before-start navs run after it is dismissed.
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            if (AppLockManager.getInstance().isLockEnabled() && !AppLockManager.getInstance().isLockSet()) {
                // If app lock option is activated and the password is not set, it will ask to set it before executing the navs.
                AppLockManager.getInstance().fetchLockCommand(LockCommand.SHOW_SET_LOCK, currentFragmentManager);
                AppLockManager.getInstance().registerSetLockDismissedListener(SyncFragment.this::executeBeforeStartNav);
            } else {
                executeBeforeStartNav();
            }
        });
    }

    /**
     * Each "before_start_executed" broadcast runs the next before-start nav, which forms a loop
     * with executeBeforeStartNav.
     */
    private BroadcastReceiver beforeStartExecutedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SyncFragment.this.safelyExecuteBeforeStartNav();
        }
    };

    /**
     * Execute the first nav of "before-starts" setted in the event manifest activation-flows.
     */
    private void executeBeforeStartNav() {
        // Each call takes the first before-start URI off the event's list, renders it with
        // Mustache and runs it. Functions without UI broadcast "before_start_executed" here, which
        // leads to the next call; for other functions no broadcast is sent from this method. Only
        // when the list is empty or absent is beforeStartExecuted set to true, and COMPLETED waits
        // for that. For example, with two URIs the first call runs one, the second call runs the
        // other, and the third marks them done.
        if (mApp.getActiveEvent() != null) {
            if (mApp.getActiveEvent().getEventManifest().getActivationFlow() != null && mApp.getActiveEvent().getBeforeStarts() != null && !mApp.getActiveEvent().getBeforeStarts().isEmpty()) {
                mApp.getActiveEvent().setBeforeStartExecuted(false);
                final String beforeStartNavUri = mApp.getActiveEvent().getBeforeStarts().remove(0);
                PrireRoUri uri = PrireRoUri.parse(MustacheHelper.execute(beforeStartNavUri, new RenderValues()), true);

                PrireRoFunction beforeStartNavFunction = uri.getFunction();
                beforeStartNavFunction.execute(this);
                if (beforeStartNavFunction.isBeforeStartFunctionWithoutUi()) {
                    Intent intent = new Intent("before_start_executed");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            } else {
                mApp.getActiveEvent().setBeforeStartExecuted(true);
            }
        }
    }

    private Completable initializeDataTask() {
        // Opens the web socket if enabled and fetches all navs on a first load. It then subscribes
        // to the merged load of the global docs. On completion it starts the changes feed if the
        // first load is done, otherwise onReplicationAndViewCalculationFinished starts it later.
        // It also records analytics and posts COMPLETED. Any failure reports 1601 and goes back.
        WebSocketManager.getInstance().openIfEnabled();
        if (!mApp.getActiveEvent().isInitialLoadCompleted()) {
            new FetchAllNavsTask().execute();
        }

        Completable initializeAllCompletable = initializeGlobalEventData();

        initializeAllCompletable
                .subscribe(
                        () -> AppHelper.INSTANCE.onActivityVisible((fragmentManager) -> {
                            if (mApp.getActiveEvent().isInitialLoadCompleted()) {
                                serviceManager.startChangesFeed();
                            } // else changes feed will be started at the end of the replication

                            activationFinished = true;

                            if (activationStats != null) {
                                AnalyticManager.getInstance().add(new com.prirero.android.utils.analytics.events.ProcessActivationEvent(activationStats));
                            }
                            AnalyticManager.getInstance().add(new UsageEvent());

                            mHandler.sendEmptyMessage(SyncActions.COMPLETED);
                        }),
                        e -> {
                            String logMessage = "Impossible to load mandatory docs";
                            reportEventLoadingError(e, logMessage);
                        }
                );

        return initializeAllCompletable;
    }

    /**
     * Reads the event's global docs and applies each one to the event or to global state. Failures
     * of the bottom nav and event doc are swallowed by onErrorComplete, so a missing one does not
     * stop activation; a failure of any other doc makes the merged Completable fail. Settings, app
     * scripts and person extensions are read only when the manifest or AppScripts enables them.
     */
    private Completable initializeGlobalEventData() {
        final PrireRoEvent event = mApp.getActiveEvent();
        RxDatabase db = event.getRxDatabase();
        List<Completable> observables = new ArrayList<>();

        Single<SpotManNavDoc> spotManNavDocSingle = db.getR(SpotManNavDoc.class, "nav_spotman");
        spotManNavDocSingle.subscribe(event::setSpotManDoc, Timber::e);
        observables.add(spotManNavDocSingle.toCompletable());

        Single<BottomNavDoc> bottomNavSingle = db.getR(BottomNavDoc.class, "nav_navigation_bar");
        bottomNavSingle.subscribe(event::setBottomNavDoc, (throwable) -> {//Nothing to do.
            Timber.i("Bottom nav is not configured for this event");
        });
        observables.add(bottomNavSingle.toCompletable().onErrorComplete());

        Single<Map> localizationSingle = db.getR(Map.class, "i18n");
        localizationSingle.subscribe(event::setTranslationDocument, Timber::e);
        observables.add(localizationSingle.toCompletable());

        Single<ConfigDocument> configSingle = db.getR(ConfigDocument.class, "config");
        configSingle.subscribe(configDoc -> {
            event.setConfigDoc(configDoc);
            serviceManager.loadConfigDocument(configDoc);
        }, Timber::e);
        observables.add(configSingle.toCompletable());

        Single<Map> actPersonSingle = db.getR(Map.class, mApp.getActiveEvent().getPersonId());
        actPersonSingle.subscribe(actPersonMap -> {
            ActivatedPerson activatedPerson = ActivatedPerson.newInstance(actPersonMap);
            AsActPax.setProperties(activatedPerson.mapRepresentation());
            AsActPax.addProperty("auth_key", mApp.getActiveEvent().getServerAuthKey());
            event.setActivatedPerson(activatedPerson);
        }, Timber::e);
        observables.add(actPersonSingle.toCompletable());

        Single<EventDocument> eventDocSingle = db.getR(EventDocument.class, mApp.getActiveEvent().getEventId());
        eventDocSingle.subscribe(eventDoc -> {
            event.setEventDoc(eventDoc);
            event.setParentEvent(eventDoc.getParentEvent());
            event.setCategoryId(eventDoc.getCategoryId());
            MeDoc.getAndSaveAsync();
        }, e -> PrireRoLog.e(TAG, "event document not found for event: " + mApp.getActiveEvent().getEventId()));
        observables.add(eventDocSingle.toCompletable().onErrorComplete());

        if (mApp.getActiveEvent().getEventManifest().getContextSettings() != null) {
            Single<Map> settingsDocSingle = db.getR(Map.class, "settings");
            settingsDocSingle.subscribe(settingsDoc -> {
                SettingsDocument settingsDocument = SettingsDocument.newInstance(settingsDoc);
                mApp.getActiveEvent().setSettingsDocument(settingsDocument);
                RenderValues.addGlobalMapping("settings", settingsDocument.asMap());
            }, e -> PrireRoLog.e(TAG, "Unable to get the settings document"));
            observables.add(settingsDocSingle.toCompletable());
        }

        if (AppScripts.INSTANCE.appScriptsEnabled()) {
            Single<Map> appScriptDocSingle = db.getR(Map.class, "appscripts");
            appScriptDocSingle.subscribe(appScriptDoc -> {
                // Strips the document metadata keys so that only the script sources reach
                // AppScripts.
                appScriptDoc.remove("_id");
                appScriptDoc.remove("fp_owner");
                appScriptDoc.remove("_rev");
                appScriptDoc.remove("fp_repl_priority");
                AppScripts.INSTANCE.setSources(appScriptDoc);
            }, e -> PrireRoLog.e(TAG, "Unable to read/initialize app-scripts doc", e));
            observables.add(appScriptDocSingle.toCompletable());
        }

        if (mApp.getActiveEvent().getEventManifest().getContextActivatedPersonExtensions() != null) {
            Single<ActivatedPersonExtensions> actPersonExtensionSingle = db.getR(ActivatedPersonExtensions.class, "activatedperson_extensions");
            actPersonExtensionSingle.subscribe(actPersonDoc -> {
                ActivatedPersonExtensionsHelper.updateActivatedPersonExtensionsAndRegisterListeners(actPersonDoc.getDsValues());
            }, Timber::e);
            observables.add(actPersonExtensionSingle.toCompletable());
        }

        return Completable.merge(observables);
    }

    /**
     * Message codes for SyncHandler. value is the integer carried in msg.what.
     */
    private enum SyncActions {
        CHECK_ACTIVE_EVENT(1),
        BACK_TO_PREVIOUS_PAGE(3),
        SHOW_BLOCKERS(4),
        EVENT_LOADING(6),
        COMPLETED(7),
        COMPLETED_REPLICATION_AND_VIEW_CALCULATION(8),
        CLEAN_LOCKS(9);

        public int value;

        SyncActions(int val) {
            value = val;
        }

        /**
         * Linear search by value. Returns null when no constant matches.
         */
        public static SyncActions from(int val) {
            for (SyncActions actions : values()) {
                if (actions.value == val) {
                    return actions;
                }
            }
            return null;
        }
    }

    /**
     * Holds the fragment only through sync, which attach and detach set explicitly.
     */
    private static class SyncHandler extends Handler {

        private SyncFragment sync;
        private final ServiceManager serviceManager = ServiceManager.getInstance();
        /**
         * Device lock held while a new event loads. It is taken on EVENT_LOADING and released on
         * COMPLETED or CLEAN_LOCKS.
         */
        private DeviceHelper.DataLoadingLock eventLoadingLock;

        private void attach(SyncFragment syncFragment) {
            sync = syncFragment;
        }

        private void detach() {
            sync = null;
        }

        @Override
        public void handleMessage(Message msg) {
            SyncActions action = SyncActions.from(msg.what);

            // CLEAN_LOCKS has to run even after detach, because clearHandlerAndLocks detaches
            // before sending it.
            if (sync == null && action != SyncActions.CLEAN_LOCKS) {
                PrireRoLog.w(TAG, "Got message " + action + " when no Sync UI is available");
                return;
            }

            switch (action) {
                case CHECK_ACTIVE_EVENT:
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Checking for the activated event");
                    String actcode = null;

                    // The pending event's code takes precedence over the code from the arguments.
                    if (sync.pendingEvent != null && !TextUtils.isEmpty(sync.pendingEvent.getActcode())) {
                        actcode = sync.pendingEvent.getActcode();
                    } else if (sync.actcode != null) {
                        actcode = sync.actcode;
                    }

                    // A pending event whose kickbacks are loaded skips the code check and goes to
                    // loadEvent. One without kickbacks runs checkCode with its code.
                    if (sync.pendingEvent != null && sync.pendingEvent.isKickbacksLoaded()) {
                        sync.loadEvent(sync.pendingEvent);
                    } else if (actcode != null) {
                        sync.checkCode(actcode);
                    } else {
                        PrireRoLog.e(TAG, "No event neither activation code provided. Nothing to activate!");
                        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
                    }

                    break;
                case EVENT_LOADING:
                    sync.pendingEvent = null;
                    sync.reloadTheme();

                    PrireRoLog.v(TAG, "<<<< Message received >>>> Event is loading");

                    // Set global mapping for the mustache render.
                    sync.setGlobalMappings();

                    // Set activated pax info
                    sync.setActivatedPaxInfo();

                    // Any lock left from an earlier load is released before a new one is taken, so
                    // at most one is held.
                    if (eventLoadingLock != null) {
                        eventLoadingLock.releaseIfHeld();
                    }
                    eventLoadingLock = DeviceHelper.getLock(mApp.getApplicationContext(), "EventLoading");

                    serviceManager.setNewEventReplicating(true);

                    serviceManager.wakeup();

                    DeviceStatus.updateDeviceStatusDocument();

                    sync.safelyExecuteBeforeStartNav();

                    // Sponsors start only when the default map of the event theme has a "sponsors"
                    // entry.
                    if (mThemeHelper.getEventTheme().getDefault().get("sponsors") != null) {
                        sync.view.startSponsors();
                    }
                    PrireRoEvent event = mApp.getActiveEvent();
                    sync.isDbSnapshotAvailable = event.getBootstrapConfig() != null && event.getBootstrapConfig().getDbSnapshot() != null;
                    // Publishes the event identifiers to the static AsEvent fields before the data
                    // load starts.
                    AsEvent.eid = event.getEventId();
                    AsEvent.appeid = PrireRoApi.getEventLocalDatabaseKey(event);
                    AsEvent.uuid = event.getActivationUuid();
                    AsEvent.pid = event.getPersonId();
                    AsEvent.actcode = event.getActcode();
                    AsEvent.shortcode = event.getShortCode();
                    sync.loadEventData();
                    break;
                case BACK_TO_PREVIOUS_PAGE:
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Move to code prompt");

                    // Kept in a local because clearHandlerAndLocks nulls sync before the deferred
                    // navigation runs.
                    final SyncFragment previousSync = sync;
                    previousSync.clearHandlerAndLocks();
                    AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> previousSync.backToPreviousPage(currentFragmentManager));
                    break;
                case SHOW_BLOCKERS:
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Showing blocker");
                    if (sync.blockers != null) {
                        sync.showBlockerDialog(0);
                    }
                    break;
                case COMPLETED:
                    serviceManager.setNewEventReplicating(false);
                    // Expects EVENT_LOADING to have run earlier, since that is where
                    // eventLoadingLock is created.
                    eventLoadingLock.releaseIfHeld();

                    PrireRoEvent activeEvent = mApp.getActiveEvent();
                    if (activeEvent != null) {
                        if (activeEvent.isBeforeStartExecuted()) {
                            PrireRoLog.v(TAG, "<<<< Message received >>>> Load homescreen. activity: " + sync.getPrireRoActivity());
                            if (sync.getPrireRoActivity() != null) {
                                sync.loadHome();
                            }
                        } else {
                            // wait for the beforeStart to finish.
                            sendEmptyMessageDelayed(SyncActions.COMPLETED, TimeUnit.SECONDS.toMillis(2));
                            PrireRoLog.v(TAG, "<<<< Message received >>>> completed. Still Waiting ... for completing of 'before starts'");
                            return;
                        }
                    } else {
                        sync.reportEventLoadingError(new IllegalStateException("No active event. Unable to finish activation."), "Unexpected situation occurred!");
                    }
                // COMPLETED reaches this point with no break after loading home or reporting the
                // error, so the flag and the lock are cleared again here.
                case CLEAN_LOCKS:
                    serviceManager.setNewEventReplicating(false);
                    if (eventLoadingLock != null) {
                        eventLoadingLock.releaseIfHeld();
                    }
                    break;
                case COMPLETED_REPLICATION_AND_VIEW_CALCULATION:
                    PrireRoLog.e(TAG, "Initial loading and views' calculation is completed - offline mode is ON");
                    break;
            }
        }

        void sendEmptyMessage(SyncActions what) {
            // Converts the enum to the int code that Handler expects.
            sendEmptyMessage(what.value);
        }

        public void sendEmptyMessageDelayed(SyncActions what, long delayMillis) {
            sendEmptyMessageDelayed(what.value, delayMillis);
        }
    }
}

/*
 * Drives a diagnostics screen. It fills build info and stored debug flags into views, wires row
 * clicks to replication, WebView and directory actions, and saves switch changes to the default
 * shared preferences. The nested view holder looks up every view and restores switch states from
 * the same preference keys before setupViews attaches any listener, so the restore writes nothing
 * back. Slow work (node version fetch, HTTP server toggle, directory query) runs in SimpleTask or
 * DirectoryServiceTask, and their success callbacks update the labels. Public methods such as
 * updateReplicationSection and setNotificationAdapter are entry points for pushing replication
 * status and notification data into the view.
 */
package com.prirero.android.ui.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.Manager;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.NotificationAdapter;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.exceptions.FindUserException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.DiagnosticsFragment;
import com.prirero.android.functions.OpenEventsListFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ListViewHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.DeviceStatus;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.DirectoryServiceTask;
import com.prirero.android.ui.elements.DsOverrideDialog;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

import java.util.Map;

import okhttp3.Response;

/**
 * Owns the diagnostics view holder and the application and service-manager singletons; every
 * handler below reads from or writes to these shared objects.
 */
public class DiagnosticFragmentView extends CoreFragmentView {

    /**
     * Created once in the constructor, so every method here can rely on it being set.
     */
    private DiagnosticsViewHolder diagnosticsViewHolder;
    /**
     * Static, because it holds the application singleton taken when the class loads; preference
     * reads and active-event lookups go through it.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ServiceManager serviceManager = ServiceManager.getInstance();

    /**
     * Building the holder here also restores switch states from preferences, before setupViews has
     * attached any listener.
     */
    public DiagnosticFragmentView(CoreFragment frg, View view) {
        super(frg, view);
        this.diagnosticsViewHolder = new DiagnosticsViewHolder(view);
    }

    @Override
    public DiagnosticsViewHolder getViewHolder() {
        return this.diagnosticsViewHolder;
    }

    /**
     * Set up Views and Listeners
     */
    @Override
    public void setupViews() {

        // pad the scroller below the status bar
        Rect rectangle = new Rect();
        // The top of the visible display frame is the height taken by the status bar; a frame top
        // of 72 pixels gives the scroller 72 pixels of top padding.
        Window window = getFragment().getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        diagnosticsViewHolder.scroller.setPadding(0, statusBarHeight, 0, 0);
        // With padding clipping off, scrolled content passes beneath the padded strip instead of
        // being cut off at it.
        diagnosticsViewHolder.scroller.setClipToPadding(false);

        /* Go back to EventList */
        setParentClickListener(diagnosticsViewHolder.eventsList, view -> {
            // pop backstack twice to remove this frg
            getFragmentManager().popBackStackImmediate();
            // The second pop goes through the bottom-navigation helper, and only then is the
            // events list opened from this fragment.
            BottomNavUtils.popBackstack(1);

            new OpenEventsListFunction().execute(getFragment());

        });

        //Remove flush-replications-per-type buttons for rCouch event
        if (mApp.getActiveEvent() != null && mApp.getActiveEvent().isRcouchSyncEnabled()) {
            ((View) diagnosticsViewHolder.replicationGlobal.getParent()).setVisibility(View.GONE);
            ((View) diagnosticsViewHolder.replicationPersonal.getParent()).setVisibility(View.GONE);
        } else {
            //remove syncstream option on non-r-couch events
            ((View) diagnosticsViewHolder.replicationSyncStream.getParent()).setVisibility(View.GONE);
        }

        /* Flush global replication */
        setParentClickListener(diagnosticsViewHolder.replicationGlobal, view -> displayShortToast("Flushing Global"));

        // A view keeps only one click listener, so this one replaces the toast-only listener set
        // on the same parent just above.
        setParentClickListener(diagnosticsViewHolder.replicationGlobal, view -> {
            displayShortToast("Flushing Global");
            serviceManager.flushReplication(ReplStreamType.GLOBAL);
        });

        /* Flush personal replication */
        setParentClickListener(diagnosticsViewHolder.replicationPersonal, view -> {
            displayShortToast("Flushing Personal");
            serviceManager.flushReplication(ReplStreamType.PERSONAL);
        });

        /* Flush upstream replication */
        setParentClickListener(diagnosticsViewHolder.replicationUpstream, view -> {
            displayShortToast("Flushing Upstream");
            serviceManager.flushReplication(ReplStreamType.UPSTREAM);
        });

        /* Flush OnDemand replication */
        setParentClickListener(diagnosticsViewHolder.replicationOnDemand, view -> {
            displayShortToast("Flushing OnDemand");
            serviceManager.flushReplication(ReplStreamType.ON_DEMAND);
        });

        /* Flush SyncStream replication */
        setParentClickListener(diagnosticsViewHolder.replicationSyncStream, view -> {
            displayShortToast("Flushing Sync Stream");
            serviceManager.flushReplication(ReplStreamType.SYNCSTREAM);
        });

        /* Flush local replications DB */
        setParentClickListener(diagnosticsViewHolder.flushreplications, view -> {
            displayShortToast("Flushing All Replications...");
            // Flushes every stream at once, unlike the per-type rows above.
            serviceManager.flushReplications();
        });

        setParentClickListener(diagnosticsViewHolder.flushwebviews, view -> {
            displayShortToast("Flushing WebView Pool...");
            // Toast first, then the pool flush, so the message appears even if the flush takes
            // time.
            WebViewPool.getInstance().flush();
        });

        setParentClickListener(diagnosticsViewHolder.deviceStatus, view -> {
            displayShortToast("Creating new DeviceStatus document...");
            // Requests a new device status document; the toast only announces the request.
            DeviceStatus.updateDeviceStatusDocument();
        });

        /* Re-query DS */
        setParentClickListener(diagnosticsViewHolder.nodeUrl, view -> {
            displayShortToast("Re-querying Directory Service...");

            // The anonymous task overrides only onSuccess, so the node section refreshes only
            // after the directory query succeeds.
            new DirectoryServiceTask() {
                @Override
                protected void onSuccess() {
                    updateNodeSection();
                }
            }.execute();
        });

        // Each link of the chain is checked because the replicator map or its global entry may be
        // absent. The bulk-get label is shown only when the global replicator uses bulk get;
        // otherwise it keeps its layout visibility.
        if (serviceManager.getReplicators() != null && 
            serviceManager.getReplicators().get(ReplStreamType.GLOBAL) != null &&
            serviceManager.getReplicators().get(ReplStreamType.GLOBAL).isUsingBulkGet()) {

            diagnosticsViewHolder.replicationGlobalBulkGet.setVisibility(View.VISIBLE);
        }

        /* Build Information */
        diagnosticsViewHolder.appVersion.setText(AppHelper.INSTANCE.getAppVersion());
        diagnosticsViewHolder.appBranch.setText(mApp.getAppBranch());
        diagnosticsViewHolder.appCommit.setText(mApp.getAppCommit());
        diagnosticsViewHolder.appBranding.setText(mApp.getAppBranding());
        diagnosticsViewHolder.appBuildDate.setText(mApp.getAppBuildDate());
        // Shows the runtime package name, not a value stored with the build.
        diagnosticsViewHolder.appIdentifier.setText(mApp.getPackageName());

        /* Reload-latest-dev-app button is always hidden */
        diagnosticsViewHolder.reloadLatestDevApp.setVisibility(View.GONE);

        /* Crash Usernamefinder */
        setParentClickListener(diagnosticsViewHolder.crashToFindUser, view -> {
            // OnClickListener cannot throw checked exceptions, so FindUserException is unchecked
            // and escapes the click dispatch on the UI thread.
            throw new FindUserException("New Test error");
        });

        /* Reload notices */
        setParentClickListener(diagnosticsViewHolder.reloadNotices,view -> {
            // Both the active event and its config doc are required, because the config doc is the
            // input for rebuilding local notifications.
            if (mApp.getActiveEvent() != null && mApp.getActiveEvent().getConfigDoc() != null) {
                displayToast("Reloading local notifications ...");
                // The dispatcher rebuilds the local notifications first, and only then does the
                // fragment reload its list, so the list shows the rebuilt set.
                NotificationDispatcher.getInstance().reloadLocalNotifications(mApp, mApp.getActiveEvent().getConfigDoc());
                ((DiagnosticsFragment) getFragment()).loadLocalNotifications();
            } else {
                displayToast("Active event and/or config doc are NULL");

            }
        });

        /* Item click in notification list */
        diagnosticsViewHolder.notificationList.setOnItemClickListener((parent, view, position, id) -> {
            // The cast is unchecked: the adapter's items must be string-keyed maps, each wrapped
            // in NotificationParams and passed to the dispatcher.
            Map<String, Object> notification = (Map<String, Object>)parent.getItemAtPosition(position);
            NotificationDispatcher.getInstance().processNotification(new NotificationParams(notification));
        });


        // switch for app logs
        diagnosticsViewHolder.appLogsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("appLogs", isChecked);
            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply();

            // DB logging can be toggled only while app logging is switched on.
            diagnosticsViewHolder.dbLogsSwitch.setEnabled(isChecked);
        });

        // switch for db logs
        diagnosticsViewHolder.dbLogsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dbLogs", isChecked);
            editor.apply();

        });
        // switch for scanner button visibility
        diagnosticsViewHolder.showScanButtonSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("showScanButton", isChecked);
            editor.apply();

        });

        // switch for admin button visibility
        diagnosticsViewHolder.adminModeButtonSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("adminMode", isChecked);
            editor.apply();
        });
        //button to open settings dialog
        diagnosticsViewHolder.openSettings.setOnClickListener(v -> {
            Intent appSettingsIntent = new Intent();
            appSettingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the system's application details screen at this app.
            Uri uri = Uri.fromParts("package", mApp.getPackageName(), null);
            appSettingsIntent.setData(uri);
            // Starts from the application's current activity rather than from this fragment's
            // activity.
            mApp.getCurrentActivity().startActivity(appSettingsIntent);
            }
        );

        // toggle http server
        diagnosticsViewHolder.httpServerBtn.setOnCheckedChangeListener((compoundButton, enabled) -> {
            // temporarily disable the HTTP Server button
            diagnosticsViewHolder.httpServerBtn.setClickable(false);

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // Starts or stops the server in the task's background step; enabled is the new
                    // switch state.
                    mApp.startHttpServer(enabled);
                }

                @Override
                protected void onSuccess() {
                    // reflect the new state in the UI
                    updateHttpServerInfo(enabled);
                    // restore the button's state back to clickable
                    diagnosticsViewHolder.httpServerBtn.setClickable(true);
                }
            }.execute();
        });

        // dsOverride switch
        diagnosticsViewHolder.dsOverrideSwicth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The editor is final because the dialog callback below reuses it after this listener
            // has returned.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());
            final SharedPreferences.Editor editor = prefs.edit();
            if (!isChecked) {
                editor.putBoolean("ds_override", false);
                editor.apply();

                // Turning the override off sets the custom URL to empty but keeps ds_override_url
                // stored, so the dialog can pre-fill it next time.
                DirectoryService.setCustomDsUrl("");

                diagnosticsViewHolder.dsOverrideUrl.setText("");

            } else {
                // Empty when no custom URL was ever saved.
                String lastUsedCustomDsUrl = prefs.getString("ds_override_url", "");

                DialogFragment dsOverrideDialog = DsOverrideDialog.newInstance(
                        lastUsedCustomDsUrl, new DsOverrideDialog.DsOverrideListener() {
                            @Override
                            public void onNewDsSet(String newCustomDsUrl) {
                                // The flag and URL are saved only once the dialog supplies a URL,
                                // so a cancelled dialog stores nothing.
                                editor.putBoolean("ds_override", true);
                                editor.putString("ds_override_url", newCustomDsUrl);
                                editor.apply();

                                DirectoryService.setCustomDsUrl(newCustomDsUrl);
                                diagnosticsViewHolder.dsOverrideUrl.setText(newCustomDsUrl);

                            }

                            @Override
                            public void onCancelled() {
                                // Unchecking fires this same listener with false, which clears the
                                // override flag, the custom URL and the label.
                                diagnosticsViewHolder.dsOverrideSwicth.setChecked(false);
                            }
                        });

                // The tag names this dialog within the fragment's own manager.
                FragmentTransaction ft = getFragment().getFragmentManager().beginTransaction();
                dsOverrideDialog.show(ft, "diagnostic_ds_override_dialog");
            }
        });

        diagnosticsViewHolder.disableAppLockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A failure to reach preferences is logged instead of escaping the listener; the toast
            // inside the try is then skipped.
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("disableAppLock", isChecked);
                editor.apply();
                Toast.makeText(getView().getContext(), "Please close the app for apply the changes", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to get shared preferences", e);
            }
        });

        diagnosticsViewHolder.v8Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enableV8", isChecked);
            editor.apply();
            // The V8 flag takes effect only after a restart, as the toast tells the user.
            Toast.makeText(getView().getContext(), "Re-start the app to see the changes.", Toast.LENGTH_SHORT).show();

        });


        // check for custom http server settings
        updateHttpServerInfo(PreferenceManager
                .getDefaultSharedPreferences(mApp.getApplicationContext())
                        .getBoolean("cbl_http_server", false));

    }

    private void openLatestDevApp(Uri latestDevAppUri, View view) {
        getFragment().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, latestDevAppUri));
    }

    /**
     * Notification rows come entirely from the supplied adapter, whose items the click handler
     * expects to be maps.
     */
    public void setNotificationAdapter(NotificationAdapter notificationAdapter) {
        diagnosticsViewHolder.notificationList.setAdapter(notificationAdapter);
    }

    public void updateNotificationsHeight() {
        // Sizes the list to fit all of its rows, because it sits inside the scroller.
        ListViewHelper.setHeightBasedOnChildren(diagnosticsViewHolder.notificationList);
    }

    /**
     * Public entry that starts the asynchronous node lookup.
     */
    public void displayNodeSection() {
        updateNodeSection();
    }

    public void updateReplicationSection(ReplStreamType type, Replication repl, ReplSettings repSettings) {

        // All streams share the type and interval labels, so the most recent call decides what
        // they show.
        diagnosticsViewHolder.replicationType.setText(repSettings.getType());
        diagnosticsViewHolder.replicationInterval.setText(String.valueOf(repSettings.getRepeatInterval()));

        StringBuilder statusBuilder = new StringBuilder();
        // An active replication with 40 of 100 changes done yields active - 40/100.
        if (repl != null) {
            statusBuilder
                    .append(debugStateForReplication(repl))
                    .append(" - ")
                    .append(repl.getCompletedChangesCount())
                    .append('/')
                    .append(repl.getChangesCount());
        } else {
            // A missing replication still updates that stream's row, with this message in place of
            // a status.
            statusBuilder.append("Replication not found");
        }

        TextView target = null;
        // Each stream type maps to its own row; for any other type target stays null and nothing
        // is written.
        switch (type) {
            case GLOBAL:
                target=diagnosticsViewHolder.replicationGlobal;
                break;
            case PERSONAL:
                target=diagnosticsViewHolder.replicationPersonal;
                break;
            case UPSTREAM:
                target=diagnosticsViewHolder.replicationUpstream;
                break;
            case ON_DEMAND:
                target=diagnosticsViewHolder.replicationOnDemand;
                break;
            case SYNCSTREAM:
                target=diagnosticsViewHolder.replicationSyncStream;
                break;
        }

        if (target != null ) {
            target.setText(statusBuilder.toString());
        }

    }

    /**
     * The listener goes on the view's parent, which makes the whole row clickable. A null view, or
     * a parent that is not a ViewGroup, throws; this is logged as a warning and the row gets no
     * listener.
     */
    protected void setParentClickListener(View view, View.OnClickListener listener) {
        try {
            ((ViewGroup) view.getParent()).setOnClickListener(listener);
        }
        catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to assign click listener to parent!", e);
        }
    }

    protected void updateNodeSection() {
        // Fields on the task carry the results from the background step to onSuccess.
        new SimpleTask() {

            String libnodeVersion;
            String dbVersion;

            @Override
            protected void doInBackground() throws Exception {
                ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

                // choose the url to use
                String nodeUrl;
                // The version URL is derived from the active event.
                nodeUrl = PrireRoApi.getNodeVersionUrl(mApp.getActiveEvent());
                RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(nodeUrl, null);

                // fetch response
                Response response = remoteUrlLoader.get();

                // parse and store in task fields
                libnodeVersion = (String) mapper.readValue(response.body().byteStream(), Map.class).get("status");
                // The database version is the local library constant, not a value from the
                // response.
                dbVersion = Manager.VERSION;
            }

            @Override
            protected void onError(Throwable t) {
                // On failure the node URL is still shown when an event is active, and both
                // versions read Unknown.
                if (mApp.getActiveEvent() != null) {
                    String currentNode = mApp.getActiveEvent().getNodeUrl();
                    diagnosticsViewHolder.nodeUrl.setText(currentNode);
                    diagnosticsViewHolder.dbVersion.setText("Unknown");
                    diagnosticsViewHolder.nodeVersion.setText("Unknown");
                }
            }

            @Override
            protected void onSuccess() {
                String currentNode = mApp.getActiveEvent().getNodeUrl();
                diagnosticsViewHolder.nodeUrl.setText(currentNode);
                diagnosticsViewHolder.dbVersion.setText(dbVersion);
                diagnosticsViewHolder.nodeVersion.setText(libnodeVersion);
            }

        }.execute();
    }


    /**
     * The label is empty when the server is off; otherwise it is the local address and the
     * listener port joined by a colon, or Unreachable when no local address is found.
     */
    protected void updateHttpServerInfo(boolean enabled) {
        String labelText = "";
        if (enabled) {
            String networkAddress = NetworkHelper.getLocalIpAddress();
            int port = mApp.getHttpServerListenerPort();
            if (networkAddress != null) {
                labelText = networkAddress + ":" + port;
            }
            else {
                labelText = "Unreachable";
            }
        }

        diagnosticsViewHolder.httpServerUrl.setText(labelText);
    }


    /**
     * Get debug String for Replication state
     */
    protected String debugStateForReplication(Replication repl) {

        String statusString;
        switch (repl.getStatus()) {
            case REPLICATION_STOPPED:
                // A stopped replication reads error if it recorded a last error, and finished
                // otherwise.
                statusString = (repl.getLastError() == null) ? "finished" : "error";
                break;
            case REPLICATION_OFFLINE:
                statusString = "offline";
                break;
            case REPLICATION_IDLE:
                statusString = "idle";
                break;
            case REPLICATION_ACTIVE:
                statusString = "active";
                break;
            default:
                // Any status not listed above maps to na.
                statusString = "na";
                break;
        }
        return statusString;
    }

    @Override
    protected void themeViews() {
        // This view has no theming, so any call is logged as an error and nothing is styled.
        PrireRoLog.e(TAG, "Trying to use theming, but expected no theming for : " + getClass().getSimpleName());
    }

    /* ViewHolder class for the Fragment */
    public class DiagnosticsViewHolder extends FragmentViewHolder {
        /**
         * Views are looked up once in the constructor and shared by every handler in the outer
         * class.
         */
        final ScrollView scroller;
        /* Build info */
        protected final TextView appIdentifier;
        /**
         * Looked up here but always hidden by setupViews.
         */
        protected final ImageButton reloadLatestDevApp;
        protected final TextView appVersion;
        protected final TextView appBranch;
        protected final TextView appCommit;
        protected final TextView appBranding;
        protected final TextView appBuildDate;

        /* General info */
        protected final TextView httpServerUrl;
        /**
         * Its checked state is restored from cbl_http_server; toggling it starts or stops the
         * server through a background task.
         */
        protected final SwitchCompat httpServerBtn;
        public final TextView nodeVersion;
        public final TextView dbVersion;
        public final TextView nodeUrl;

        /* DB actions */
        public final TextView deviceStatus;
        public final TextView flushreplications;
        public final TextView flushwebviews;

        /* Replication stuff */
        public final TextView replicationType;
        public final TextView replicationInterval;
        public final TextView replicationGlobal;
        public final TextView replicationGlobalBulkGet;
        public final TextView replicationPersonal;
        public final TextView replicationUpstream;
        public TextView replicationOnDemand;
        public final TextView replicationSyncStream;

        /* Misc */
        public final TextView eventsList;
        public final SwitchCompat appLogsSwitch;
        /**
         * Private, yet the outer class can reach it because it is a nested member; its enabled
         * state follows the app logs switch whenever that switch changes.
         */
        private final SwitchCompat dbLogsSwitch;
        protected final TextView crashToFindUser;

        public final SwitchCompat showScanButtonSwitch;
        public final SwitchCompat adminModeButtonSwitch;
        public final TextView openSettings;

        protected final TextView reloadNotices;
        protected final ListView notificationList;

        //Ds Override
        protected final TextView dsOverrideUrl;
        protected final SwitchCompat dsOverrideSwicth;

        public final SwitchCompat disableAppLockSwitch;
        public final SwitchCompat v8Switch;

        public DiagnosticsViewHolder(View view) {
            super(view);
            scroller = view.findViewById(R.id.diagnostic_scroller);
            eventsList = view.findViewById(R.id.events_list);

            dbVersion = (TextView) view.findViewById(R.id.dbversion);

            deviceStatus = view.findViewById(R.id.device_status);
            flushreplications = view.findViewById(R.id.flushreplications);
            flushwebviews = view.findViewById(R.id.flushwebviews);
            nodeUrl = (TextView) view.findViewById(R.id.nodeurl);
            nodeVersion = view.findViewById(R.id.nodeversion);

            replicationType = view.findViewById(R.id.replication_type);
            replicationInterval = view.findViewById(R.id.replication_interval);
            replicationGlobal = view.findViewById(R.id.globaldownstream);
            replicationGlobalBulkGet = view.findViewById(R.id.tgv_global);
            replicationPersonal = view.findViewById(R.id.personaldownstream);
            replicationUpstream = view.findViewById(R.id.upstream);
            replicationOnDemand = view.findViewById(R.id.on_demand);
            replicationSyncStream = view.findViewById(R.id.sync_stream);

            appLogsSwitch = view.findViewById(R.id.app_logs_switch);
            dbLogsSwitch = view.findViewById(R.id.db_logs_switch);
            showScanButtonSwitch = view.findViewById(R.id.show_scan_button);
            adminModeButtonSwitch = view.findViewById(R.id.admin_mode_button);
            openSettings = view.findViewById(R.id.open_settings);
            disableAppLockSwitch = view.findViewById(R.id.app_lock_switch);
            v8Switch = view.findViewById(R.id.v8_switch);

            appIdentifier = view.findViewById(R.id.app_identifier);
            reloadLatestDevApp = view.findViewById(R.id.reload_latest_dev_app);
            appVersion = view.findViewById(R.id.app_version);
            appBranch = view.findViewById(R.id.app_branch);
            appCommit = view.findViewById(R.id.app_commit);
            appBranding = view.findViewById(R.id.app_branding);
            appBuildDate = view.findViewById(R.id.app_build_date);

            httpServerUrl = view.findViewById(R.id.http_server_url);
            httpServerBtn = view.findViewById(R.id.http_server_btn);
            crashToFindUser = view.findViewById(R.id.crash_to_find_user);

            reloadNotices = view.findViewById(R.id.reload_notices);
            notificationList = view.findViewById(R.id.notices_list);

            dsOverrideUrl = view.findViewById(R.id.ds_url);
            dsOverrideSwicth = view.findViewById(R.id.activate_ds_override);

            /* Restore states from shared preferences */
            try {
                // Each switch is restored from the key its listener writes; a missing key defaults
                // to false.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());

                appLogsSwitch.setChecked(prefs.getBoolean("appLogs", false));
                dbLogsSwitch.setChecked(prefs.getBoolean("dbLogs", false));
                httpServerBtn.setChecked(prefs.getBoolean("cbl_http_server", false));
                showScanButtonSwitch.setChecked(prefs.getBoolean("showScanButton", false));
                adminModeButtonSwitch.setChecked(prefs.getBoolean("adminMode", false));
                disableAppLockSwitch.setChecked(prefs.getBoolean("disableAppLock", false));
                v8Switch.setChecked(prefs.getBoolean("enableV8", false));

                boolean dsOverride = prefs.getBoolean("ds_override", false);
                dsOverrideSwicth.setChecked(dsOverride);

                // The URL label is filled only while the override is active, as the switch
                // listener does.
                if (dsOverride) {
                    String dsUrl = prefs.getString("ds_override_url", "");
                    dsOverrideUrl.setText(dsUrl);
                }

            } catch (Exception e) {
                // A failure stops the restore at that point, so later switches keep their layout
                // defaults; only a message is logged.
                PrireRoLog.e(TAG, "Unable to get shared preferences");
            }
        }
    } /* class */

}

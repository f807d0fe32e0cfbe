/*
 * Shows a diagnostics screen with one section per replication stream and a list of local
 * notifications. onCreate builds the notification adapter, starts loading notifications and, when
 * a replicators status object exists, registers a listener under the key "diagnostic"; onDestroy
 * removes it by that same key. onCreateView wraps the inflated layout in a DiagnosticFragmentView
 * and gives it the adapter. onActivityCreated then sets up the views and fills one section per
 * replicator, and onResume refreshes the node section each time the screen returns.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.NotificationAdapter;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.DiagnosticFragmentView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DiagnosticsFragment extends CoreFragment {

	protected ServiceManager mSmgr = ServiceManager.getInstance();
	/**
	 * Bound to the main looper so that status changes are applied to the views on the UI thread,
	 * whatever thread the listener is called on.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

	protected NotificationAdapter mNotificationAdapter;
	protected DiagnosticFragmentView mView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView.setupViews();
		// Fills a section for each replicator known at this point; changes after this arrive
		// through the listener registered in onCreate.
		for (Map.Entry<ReplStreamType, Replication> item : mSmgr.getReplicators()
				.entrySet()) {
			mView.updateReplicationSection(item.getKey(), item.getValue(),
					mSmgr.getReplicationSettings());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationAdapter = new NotificationAdapter(getActivity());
		loadLocalNotifications();
		if (mSmgr.getReplicatorsStatus() != null) {
			// Each status change is re-posted to the UI thread, and the section is redrawn with
			// the current replication settings.
			ReplicatorsStatusListener listener = new ReplicatorsStatusListener() {
				@Override
				public void onSingleReplicationStatusChanged(
						final ReplStreamType type, final Replication repl) {

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							mView.updateReplicationSection(type, repl,
									mSmgr.getReplicationSettings());
						}
					});

				}
			};
			// The key "diagnostic" is what onDestroy passes to removeListener, so both places must
			// use the same string.
			mSmgr.getReplicatorsStatus().addListener("diagnostic", listener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_diagnostic,
				container, false);
		// mView is created here, and onActivityCreated and onResume rely on the lifecycle having
		// run this method before them.
		mView = new DiagnosticFragmentView(this, view);

		mView.setNotificationAdapter(mNotificationAdapter);
		return mView.getView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mView.displayNodeSection();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSmgr.getReplicatorsStatus() != null) {
			mSmgr.getReplicatorsStatus().removeListener("diagnostic");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		showActionBar();
	}

	/**
	 * Loads only when there is an active event whose config document enables local notifications;
	 * otherwise the adapter stays empty.
	 */
	public void loadLocalNotifications() {
		PrireRoEvent event = mApp.getActiveEvent();
		if (event != null) {
			ConfigDocument configDoc = event.getConfigDoc();

			if (configDoc != null && configDoc.isLocalNotificationsEnabled()) {
				SourceConsumer consumer = new SourceConsumer() {
					@Override
					public void onSourceLoaded(List<Map<String, Object>> listResult) {
						// Clearing first means a repeated load replaces the list instead of
						// appending duplicates.
						mNotificationAdapter.clear();

						for (Map<String, Object> e : listResult) {
							List<Map<String, Object>> notifications = getNotifications(e);
							mNotificationAdapter.addAll(notifications);
						}

						// The height is recomputed only after every source row has been added.
						mView.updateNotificationsHeight();
					}
				};

				configDoc.getLocalNotificationsSourceLoader().loadSource(consumer);
			}
		}
	}

	/**
	 * A source row that holds a list under the local-notification type key is expanded into that
	 * list; any other row counts as one notification. For example, a row with that key mapped to
	 * [a, b] yields [a, b], while a row without the key yields [row].
	 */
	public List<Map<String, Object>> getNotifications(Map<String, Object> e) {
		final List<Map<String, Object>> notifications;
		final String typeKey = PrireRoApi.FpType.LocalNotification.fpType;
		if (e.containsKey(typeKey)) {
			final Object list = e.get(typeKey);
			notifications = CouchTyper.toList(list);
		} else {
			notifications = Collections.singletonList(e);
		}
		return notifications;
	}
}

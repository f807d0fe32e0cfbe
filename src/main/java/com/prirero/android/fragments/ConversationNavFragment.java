/*
 * Shows one conversation's messages as a list and handles the rows for messages sent from it. When
 * the view is created, the fragment cancels the conversation's notification and binds the adapter
 * to the view. If the adapter is empty, it loads the sources. Docs of type "conversationmessage"
 * become row infos on a background thread and replace the adapter's list. Changed "mail"
 * documents, "conversation_update" notifications and dispatched messages all pass through
 * displayIncomingMessageDoc, which appends valid rows as unread. Outgoing messages appear at once
 * as sending rows. The adapter is built in onCreate, so it exists before onCreateView and
 * getPreviousMessageId read it.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.ui.views.ConversationFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationNavFragment extends NavFragment<MessageNavDoc, ConversationFragmentView> implements MessageSender {
    protected static final String TAG = ConversationNavFragment.class.getSimpleName();

    /**
     * Built in onCreate from the nav doc and its participants. displayPosts replaces its contents
     * as a whole, and its last item supplies the previous message id.
     */
    protected ConversationAdapter adapter;

    /**
     * Stays null until getRowInfoCalculator first runs, then is reused for every row calculation.
     */
    private RowInfoCalculator<ConversationRowInfo> rowInfoCalculator;

    public ConversationNavFragment() {

    }

    public String getConversationId() {
        // Reads "conversation_id" from the nav doc's ds context. onCreateView treats an empty
        // result as a conversation that cannot receive messages.
        return CouchTyper.toString(getNavDoc().getDsContext().get("conversation_id"));
    }

    @Override
    public String getPreviousMessageId() {
        // With an empty list there is no last item to take the id from, so the message is marked
        // as the first one, as a new conversation does.
        if (adapter.isEmpty()) {
            return NewMessageNavFragment.PREVIOUS_OF_1ST_MESSAGE;
        }
        return adapter.getLastItem().id;
    }

    public Map<String, String> getParticipants() {
        return CouchTyper.toMap(getNavDoc().getDsContext().get("participants"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view.setupViews();
    }

    /**
     * {@inheritDoc}
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParticipants reads the nav doc's ds context, so the nav doc must already be available
        // at this point.
        adapter = new ConversationAdapter(getNavDoc(),  getParticipants());
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the superclass stop runs.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    public RowInfoCalculator<ConversationRowInfo> getRowInfoCalculator() {
        if (rowInfoCalculator == null)
            rowInfoCalculator = getNavDoc().getRowInfoCalculator();
        return rowInfoCalculator;
    }

    @Override
    public ConversationFragmentView getNavView() {
        return super.getNavView();
    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View newView = inflateFragmentView(inflater, container, R.layout.fragment_conversation_nav);

        // The notification is keyed by the conversation id, so opening the conversation dismisses
        // its pending notification.
        NotificationHelper.getInstance().cancelNotification(getConversationId());

        new ConversationFragmentView(this, getNavDoc(), newView);
        view.setAdapter(adapter);
        // The send listener is wired only when a conversation id exists. Otherwise sending stays
        // unset and the user gets an error toast instead.
        if (!getConversationId().isEmpty()) {
            view.setOnMessageSendListener(conversationFragmentView -> sendMessage());
        } else {
            PrireRoLog.e(TAG, "No conversation_id found: " + getNavDoc().getDsContext());
            ErrorUiNotifier.toast(1283, "conversation_nav.send_message_failed");
        }
        // Sources load only when the adapter holds no rows. An adapter that already has rows is
        // shown as it is, with no reload.
        if(adapter.getItemCount() == 0) {
            view.showProgressBar();
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> postSources) {
                    displayPosts(Observable.fromIterable(postSources));
                    // displayPosts works asynchronously, so the bar is hidden as soon as the
                    // pipeline starts, possibly before the rows appear.
                    view.hideProgressBar();
                }

                @Override
                public void onError() {
                    view.hideProgressBar();
                    ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
                }
            });
        }

        return view.getView();
    }

    @Override
    public void onMessageDispatching(Map<String, Object> messageData) {
        // The outgoing message is added at once as a sending row, before any dispatch result.
        // Unlike incoming docs, this row is not checked by isValid.
        view.addProccedMessageDoc(
                markAsSending(preCalculateRow(messageData))
        );
    }

    @Override
    public void onMessageDispatched(Map<String, Object> messageDoc) {
        // The dispatched doc goes through the incoming path, so it is validated and marked unread
        // like any received message.
        displayIncomingMessageDoc(messageDoc);
    }

    private ConversationRowInfo markAsSending(ConversationRowInfo rowInfo) {
        rowInfo.sending = true;
        // The owner is set to the active person's id, and the timestamp is the current time in
        // seconds.
        rowInfo.fpOwner = mApp.getActiveEvent().getActivatedPerson().getId();
        rowInfo.timestampSeconds = TimeHelper.currentTimeSeconds();
        return rowInfo;
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver()
    {
        // Each of the three receiver callbacks simply forwards to the fragment method of the same
        // name.
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                ConversationNavFragment.this.onNotify();
            }

            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                ConversationNavFragment.this.onDocumentChanged(changedDoc);
            }

            @Override
            protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
                ConversationNavFragment.this.onNotificationData(notificationType, notificationData);
            }
        };
    }

    @Override
    protected void onReloadTriggered() {
    }

    public void onDocumentChanged(HashMap<String, Object> changedDoc) {
        // A null doc, or one whose fp_type is not "mail", is ignored.
        if (changedDoc != null && "mail".equals(changedDoc.get("fp_type"))) {
            displayIncomingMessageDoc(changedDoc);
        }
    }

    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
        if ("conversation_update".equals(notificationType)) {
            displayIncomingMessageDoc(notificationData);
        }
    }

    public void displayIncomingMessageDoc(Map<String, Object> changedDoc) {
        // The row is calculated on the computation scheduler. The filter turns the Single into a
        // Maybe, so a doc without an id or owner is dropped with nothing added and no error.
        // Status is set to "unread" before switching to the main thread, and any exception is only
        // logged.
        Single.just(changedDoc)
                .subscribeOn(Schedulers.computation())
                .map(this::preCalculateRow)
                .filter(this::isValid)
                .doOnSuccess(message -> message.status = "unread")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::addProccedMessageDoc, e -> logError(e));
    }

    public boolean isValid(ConversationRowInfo messageInfo) {
        // Both id and fpOwner must be non-null and non-empty for a row to be shown.
        return !Strings.isNullOrEmpty(messageInfo.id) && !Strings.isNullOrEmpty(messageInfo.fpOwner);
    }

    @NonNull
    public ConversationRowInfo preCalculateRow(Map<String, Object> doc) {
        // Wraps the raw doc in RenderValues and calculates the row with the lazily fetched
        // calculator.
        return getRowInfoCalculator().preCalculateRow(new RenderValues(doc));
    }

    protected void onNotify() {
        // A notify reloads the whole list from the source rather than appending a single row.
        reloadPostsList();
    }

    protected void displayPosts(final Observable<Map<String, Object>> postSources) {
        // Docs of other types are dropped before calculation, and the remaining valid rows are
        // collected into one list. That list replaces the adapter's list, and the view scrolls to
        // the last row, so three rows scroll to index 2.
        postSources
                .observeOn(Schedulers.computation())
                .filter(doc -> "conversationmessage".equals(doc.get("type")))
                .map(this::preCalculateRow)
                .filter(this::isValid)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    adapter.setList(list);
                    view.scrollTo(adapter.getItemCount() - 1);
                }, e -> logError(e));
    }

    private void logError(Throwable e) {
        PrireRoLog.e(TAG, "Unable to display message", e);
    }

    @Override
    public void setNavMenu() {
    }

    /**
     * Reloads the fragment's list of posts.
     */
    public void reloadPostsList() {
        // Performs the same load as onCreateView but without showing the progress bar.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> postSources) {
                displayPosts(Observable.fromIterable(postSources));
            }

            @Override
            public void onError() {
                ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
            }

        });
    }
}

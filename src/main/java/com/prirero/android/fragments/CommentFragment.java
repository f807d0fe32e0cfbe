/*
 * Lets the user post a comment to an interactive session. setInteractiveSession, and optionally
 * setParentNavDoc, must be called before onCreate. onCreate reads the session's comment settings:
 * the confirm mode, the fp type (which defaults to "qna_comment"), the post method and an optional
 * repliers nav doc. onCreateView builds a CommentFragmentView and, if repliers are configured,
 * loads replier rows asynchronously into the picker. askQuestion builds the message in a
 * background task and either posts it through the API or writes it to the event's local database
 * and flushes upstream replication; the confirm mode decides whether a progress bar and a snackbar
 * are shown.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.views.CommentFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CommentFragment extends CoreFragment {

    /**
     * Supplies the active event, which gives the signed-in person, the API target and the local
     * database.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = CommentFragment.class.getSimpleName();
    public static final String REPLIER_NAV_NAME = "votecommentreplier_row";

    /**
     * "server" and "info" show the progress bar, matched case-insensitively, but only an exact
     * "info" shows the snackbar on success; any other value shows neither.
     */
    protected String mConfirmType;
    protected String mFpType;
    /**
     * Only an exact "api" posts over the network; any other value, including null, stores the
     * comment locally.
     */
    protected String mPostMethod;
    protected VoteCommentNavDoc mParentNavDoc;
    private CommentFragmentView view;
    private InteractiveSession interactiveSession;

    // replier-related fields
    protected RowNavDoc mRepliersNavDoc;
    /**
     * Filled from the repliers source and handed to the view's replier picker once rows are ready.
     */
    protected ModelAdapter mRepliersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean retainInstance) {
        super.onCreate(savedInstanceState, false);
        setOwnToolbar(false);

        // Returning here leaves the confirm mode, fp type, method and repliers unset.
        if (interactiveSession == null || interactiveSession.getComments() == null) return;

        Map<String, Object> commentsInfo = interactiveSession.getComments();
        mConfirmType = (String) commentsInfo.get("confirm");
        // A missing or empty fp_type falls back to "qna_comment".
        mFpType = Strings.nullToEmpty((String) commentsInfo.get("fp_type"));
        if (mFpType.equals("")) {
            mFpType = "qna_comment";
        }
        mPostMethod = (String) commentsInfo.get("method");

        // A failed cast or conversion is only logged; mRepliersNavDoc then stays null and no
        // replier UI is built.
        try {
            // try to parse replier feature information
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

            Map<String, Object> repliersInfo = (Map<String, Object>) commentsInfo.get("repliers");
            mRepliersNavDoc = mapper.convertValue(repliersInfo, RowNavDoc.class);

        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to parse repliers feature information");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the session check, but with no session nothing is
        // returned.
        final View contentView = inflateFragmentView(inflater, container, R.layout.fragment_comment);

        if(interactiveSession == null) {
            return null;
        } else {
            view = new CommentFragmentView(this, interactiveSession, contentView);
            view.setParentNavDoc(this.mParentNavDoc);

            view.themeViews();
            // The view is themed first, then the send listener is attached, then the fields are
            // set up.
            view.setSendQuestionClickListener(v -> askQuestion());
            view.setupViews();

            // setup replier if avaliable
            if (mRepliersNavDoc != null) {
                view.showReplier();
                view.setReplierRenderingTemplate(mRepliersNavDoc);
                mRepliersAdapter = new ModelAdapter(getActivity(), mRepliersNavDoc);

                // Loading is asynchronous; an empty result leaves the adapter empty and the picker
                // is never set up.
                mRepliersNavDoc.getSourceLoader().loadSource(new SourceConsumer() {
                    @Override
                    public void onSourceLoaded(final List data) {
                        if (!data.isEmpty()) {
                            BaseRowsDataCalculator rowsDataCalculator = new BaseRowsDataCalculator(mRepliersNavDoc, data);

                            // Rows are computed off the main thread and delivered on it because
                            // the adapter and picker are UI objects; clear followed by addAll
                            // replaces rows rather than appending them on a repeated emission.
                            rowsDataCalculator.getRowInfos().observeOn(AndroidSchedulers.mainThread()).subscribe(rowInfos -> {
                                mRepliersAdapter.clear();
                                mRepliersAdapter.addAll(rowInfos);
                                mRepliersAdapter.notifyDataSetChanged();

                                if (view != null) {
                                    view.setupReplierPicker(mRepliersAdapter);
                                }
                            });
                        }
                    }
                });
            }

            return view.getView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is opened on every resume, focused on the question field.
        showKeyboard();
    }

    protected void onReloadTriggered() {
        view.setupViews();
    }

    @Override
    public void setTitle() {
        //It is Nothing, do not change any titles
    }

    private void showKeyboard() {
        if (view != null) {
            DeviceHelper.showKeyboard(getActivity(), view.getHolder().questionEdit);
        }
    }

    private void hideKeyboard() {
        DeviceHelper.forceHideKeyboard(getActivity());
    }

    public void setParentNavDoc(VoteCommentNavDoc doc) {
        this.mParentNavDoc = doc;
    }

    protected void askQuestion() {
        // Does nothing if the view reports no question text.
        if (!view.hasQuestion()) return;

        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                Map<String, Object> messageBody = getMessageBody();
                PrireRoEvent activeEvent = mApp.getActiveEvent();
                // Exact-case match; every other method, including null, takes the local database
                // branch.
                if ("api".equals(mPostMethod)) {
                    Response response = PrireRoNode.askQuestion(activeEvent, messageBody);

                    // Any HTTP status outside 200–299 makes the background work throw.
                    if (!response.isSuccessful()) {
                        throw new Exception("Failed to execute tag cloud entry.");
                    }
                } else {
                    // Local comments get the fp type and these fixed markers before they are
                    // stored.
                    messageBody.put("fp_type", mFpType);
                    messageBody.put("fp_repl", "unsafe");
                    messageBody.put("status", "sandbox");
                    PrireRoDatabase db = activeEvent.getEventDatabase();
                    // A database failure is handled here with a log entry and a dialog, so
                    // replication is still flushed and this branch does not throw.
                    try {
                        db.create(messageBody);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to save comment to local db", e);
                        ErrorUiNotifier.showDialog(1460, "general.operation_failed");
                    }
                    // flush upstream replication so the new comment is sent to the server
                    getServiceManager().flushReplication(ReplStreamType.UPSTREAM);
                }

            }

            @Override
            protected void onError(Throwable error) {
                PrireRoLog.e(TAG, "Unable to send comment", error);
                // On error only the progress bar is hidden; the typed comment and the chosen
                // replier are kept.
                view.hideProgressBar();
            }

            @Override
            protected void onPreExecute() {
                if("server".equalsIgnoreCase(mConfirmType) ||
                        "info".equalsIgnoreCase(mConfirmType)) {
                    view.showProgressBar();
                }
            }

            @Override
            protected void onSuccess() {
                view.hideProgressBar();
                if ("info".equals(mConfirmType)) {
                    view.displaySnackbar("comment_posted", Snackbar.LENGTH_LONG);
                }
                // The comment and replier are cleared only on success, so the user can resend
                // after a failure.
                view.clearComment();
                view.clearReplier();
            }

            private Map<String, Object> getMessageBody() {
                Map<String, Object> bodyMap = new LinkedHashMap<>();

                bodyMap.put("fp_owner", mApp.getActiveEvent().getActivatedPerson().getId());
                bodyMap.put("interactivesessionid", interactiveSession.getId());
                bodyMap.put("is_anonymous", view.getAnonymousStatus());
                bodyMap.put("comment", view.getQuestion());
                // Seconds since the epoch as an int; for example, 1,700,000,000,123 ms becomes
                // 1,700,000,000.
                bodyMap.put("timestamp_created", (int)(System.currentTimeMillis()/1000L));

                // The replier block is added only when one was picked, so the message carries no
                // "replier" key otherwise.
                if (view.isReplierChosen()) {
                    // chosen replier attachment
                    Map<String, Object> replierInfo = new LinkedHashMap<>();
                    replierInfo.put("label", view.getReplierLabel());
                    replierInfo.put("pid", view.getReplierPid());
                    bodyMap.put("replier", replierInfo);
                }

                return bodyMap;
            }
        }.execute();
    }

    /**
     * Must be called before onCreate; without a session, onCreate skips setup and onCreateView
     * returns null.
     */
    public void setInteractiveSession(InteractiveSession session) {
        this.interactiveSession = session;
    }
}

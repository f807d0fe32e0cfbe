/*
 * Lets the user cast one vote value on an InteractiveSession and reports progress according to the
 * session's confirm setting. The owner must call setInteractiveSession and setParentNavDoc before
 * the fragment is created, since onCreate reads the confirm type and onCreateView hands both to
 * VoteFragmentView. Button presses from the view pass through a Handler that debounces them. The
 * surviving value is posted in a background SimpleTask, whose success and failure paths drive a
 * snackbar or the progress bar.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.views.VoteFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

public class VoteFragment extends CoreFragment {

    /**
     * Confirm types are compared case-insensitively: "info" shows snackbars for posting, success
     * and failure, while "server" uses the progress bar. Any other value, including null, shows no
     * confirmation while posting or on success.
     */
    public static final String INFO_CONFIRM_TYPE = "info";
    public static final String SERVER_CONFIRM_TYPE = "server";
    public static final String NO_INTERNET_CONNECTION_ERROR = "Missing Internet connection";
    public static final String POSTING_FAILED_ERROR = "Posting failed";
    protected static final String TAG = VoteFragment.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected String confirmType;

    /**
     * msg.obj carries the boxed vote value that VoteButtonClickCallBack put into the message.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int vote = (Integer) msg.obj;
            castVote(vote);
        }
    };

    protected VoteCommentNavDoc parentNavDoc;
    private InteractiveSession interactiveSession;
    private VoteFragmentView view;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean retainInstance) {
        // retainInstance is always passed as false, whatever the caller asked for.
        super.onCreate(savedInstanceState, false);
        setOwnToolbar(false);

        // confirmType stays null when there is no session or no vote info.
        if (interactiveSession != null && interactiveSession.getVoteInfo() != null)
            confirmType = (String) interactiveSession.getVoteInfo().get("confirm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_voting);

        //Set up vote fragment view
        view = new VoteFragmentView(this, interactiveSession, inflatedView);
        view.setButtonCallBack(new VoteButtonClickCallBack());
        view.setParentNavDoc(parentNavDoc);
        view.setupViews();
        view.themeViews();

        return view.getView();
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    /**
     * Set the parent nav document of this fragment.
     */
    public void setParentNavDoc(VoteCommentNavDoc parentNavDoc) {
        this.parentNavDoc = parentNavDoc;
    }

    // Casts the vote after it is clicked. Displays a SnackBar with different message depending on the confirmType.
    protected void castVote(final int vote) {
        SimpleTask castVoteTask = new SimpleTask() {
            @Override
            protected void onPreExecute() {
                if (INFO_CONFIRM_TYPE.equalsIgnoreCase(confirmType))
                    view.displaySnackbar(view.translate("posting_vote"), Snackbar.LENGTH_INDEFINITE);
                else if (SERVER_CONFIRM_TYPE.equalsIgnoreCase(confirmType))
                    view.showProgressBar();
            }

            @Override
            protected void doInBackground() throws Exception {

                final PrireRoEvent activeEvent = mApp.getActiveEvent();
                final Map<String, Object> vars = new LinkedHashMap<String, Object>();

                vars.put("pid", activeEvent.getPersonId());
                // Requires setInteractiveSession to have been called; the LinkedHashMap keeps the
                // person id, session id and vote value in insertion order.
                vars.put("interactivesessionid", interactiveSession.getId());
                vars.put("castvalue", vote);

                Response response = PrireRoNode.postVote(activeEvent, vars);
                // A non-successful response is turned into an exception so that onError runs
                // instead of onSuccess.
                if (!response.isSuccessful()) {
                    PrireRoLog.e(TAG, "Posting failed, request result was unsuccessful: " + response.message());
                    throw new Exception("Posting failed: " + response.message());
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                onVotingError(throwable);
            }

            @Override
            protected void onSuccess() {
                // Hides the progress bar in every mode; for "info" the indefinite posting snackbar
                // is followed by a short success one.
                view.hideProgressBar();

                if (INFO_CONFIRM_TYPE.equalsIgnoreCase(confirmType))
                    view.displaySnackbar(view.translate("vote_posted"), Snackbar.LENGTH_SHORT);
            }
        };
        castVoteTask.execute();
    }

    /**
     * Set the interactive session to be voted/commented on.
     */
    public void setInteractiveSession(InteractiveSession interactiveSession) {
        this.interactiveSession = interactiveSession;
    }

    // Handles any throwable thrown in the vote process. Depending on the error it will display a SnackBar with the corresponding message.
    @VisibleForTesting
    public void onVotingError(@NonNull Throwable t) {
        // Offline status is checked first and wins over the confirm type. Online failures show a
        // message only for "info"; with "server" the progress bar is just hidden.
        Preconditions.checkNotNull(t, "Throwable is NULL!");
        view.hideProgressBar();
        if (!NetworkHelper.isOnline())
            view.displaySnackbar(NO_INTERNET_CONNECTION_ERROR, Snackbar.LENGTH_SHORT);
        else {
            if (INFO_CONFIRM_TYPE.equalsIgnoreCase(confirmType)) {
                view.displaySnackbar(POSTING_FAILED_ERROR, Snackbar.LENGTH_SHORT);
            }
        }
    }

    @VisibleForTesting
    public void setConfirmType(String confirmType) {
        this.confirmType = confirmType;
    }

    @VisibleForTesting
    public void setNavView(VoteFragmentView view) {
        this.view = view;
    }

    // Debounces vote clicks: only the last click within 100 ms gets cast.
    public class VoteButtonClickCallBack {

        public void handleVoteButtonClick(int value) {
            // Example: a click on 3 at 0 ms and a click on 5 at 50 ms; the second removes the
            // pending message for 3, so only 5 is cast, at 150 ms.
            handler.removeMessages(0);
            Message message = handler.obtainMessage(0, value);
            handler.sendMessageDelayed(message, 100);
        }
    }
}

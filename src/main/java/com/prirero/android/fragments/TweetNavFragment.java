package com.prirero.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.models.navdoc.TweetNavDoc;
import com.prirero.android.ui.views.TweetFragmentView;
import com.prirero.android.utils.PrireRoLog;

/**
 * Composes a tweet prefilled from the nav doc. No Twitter account is linked in the app: sending
 * hands the text to Twitter's web intent (the Twitter app or the browser), where the user signs in
 * and posts it, and the screen closes.
 */
public class TweetNavFragment extends NavFragment<TweetNavDoc, TweetFragmentView> {

    protected static final String TAG = TweetNavFragment.class.getSimpleName();
    /**
     * Twitter's web intent endpoint; the tweet text goes in its "text" query parameter.
     */
    protected static final String TWEET_INTENT_URL = "https://twitter.com/intent/tweet";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_tweet_nav);
        view = new TweetFragmentView(this, getNavDoc(), inflatedView);
        view.setupViews();

        TweetFragmentView.TweetViewHolder holder = view.getViewHolder();
        // Authorize and logout only show or hide the compose interface; no account is signed in or
        // out here.
        holder.authorizeButton.setOnClickListener(v -> view.showTweetInterface(true));
        holder.twitterLogout.setOnClickListener(v -> view.showTweetInterface(false));
        holder.sendTweetButton.setOnClickListener(v -> sendTweet());
        // The screen always starts with the compose interface hidden.
        view.showTweetInterface(false);

        return view.getView();
    }

    protected void sendTweet() {
        String status = view.getStatusText();
        // Text of only whitespace is not sent; a hint toast is shown instead.
        if (Strings.isNullOrEmpty(status.trim())) {
            view.displayToast(getTrHelper().find("twitter.tweet_hint"));
            return;
        }
        // appendQueryParameter percent-encodes the text, e.g. "a b&c" is sent as text=a%20b%26c.
        Uri uri = Uri.parse(TWEET_INTENT_URL).buildUpon().appendQueryParameter("text", status).build();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            // The screen closes only after the intent has started. There is no fragment manager
            // once the fragment is detached.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch (ActivityNotFoundException e) {
            PrireRoLog.e(TAG, "No application can send the tweet", e);
            view.displayToast(getTrHelper().find("general.operation_failed"));
        }
    }

    @Override
    protected void onReloadTriggered() {
        // NO-OP: the tweet text comes from the nav doc given when the screen opened.
    }
}

/*
 * Runs the compose-tweet screen: setupViews fills the labels with translated text, prefills the
 * tweet box from the nav doc's text and links, keeps a remaining-character counter in step with
 * the box, and prepares the web view used for authorization. showTweetInterface switches between
 * the container shown before authorization and the one shown after it. Callers then read the
 * cleaned message with getStatusText and can load pages into the web view with loadUrl and
 * showWebView.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.TweetNavFragment;
import com.prirero.android.models.navdoc.TweetNavDoc;

import java.util.List;

import timber.log.Timber;

public class TweetFragmentView extends NavFragmentView<TweetNavDoc, TweetNavFragment> {
    /**
     * The counter shows this limit minus the current length of the box, so it goes to zero or
     * below once the text reaches or passes the limit.
     */
    public final static int TWITTER_CHARACTER_LIMIT = 140;

    protected TweetViewHolder mHolder;
    protected String mTweetInitialText;

    public TweetFragmentView(TweetNavFragment frg, TweetNavDoc nav, View view) {
        super(frg, nav, view);
        // The holder is built in the constructor so that setupViews and every other method can
        // reach the views through mHolder.
        mHolder = new TweetViewHolder(view);
        themeViews();
    }

    @Override
    public TweetViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setupViews() {
        // board interaction buttons
        mHolder.authorizeButton.setText(getTrHelper().find("twitter.authorize"));

        mHolder.sendTweetButton.setText(trHelper.find("twitter.send_tweet"));
        mHolder.tweetHeader.setText(getTrHelper().find("twitter.compose_new_tweet"));
        mHolder.tweetEditText.setHint(getTrHelper().find("twitter.tweet_hint"));
        mHolder.tweetTextHelp.setText(getTrHelper().find("twitter.authorize_text"));
        mHolder.twitterLogout.setText(getTrHelper().find("general.logout"));

        // The watcher is added before the box is prefilled, so the setText call below also
        // triggers a counter update, as does every later edit.
        mHolder.tweetEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateRemainingCharacters();
            }
        });
        // Builds the prefill from the text, then the links, each followed by a space. For text
        // "Hello" and links ["a", "b"] the box gets "Hello a b ", whose length is 10, so the
        // counter shows 130. When getLinks returns a list, getLink is ignored even if that list is
        // empty.
        try {
            // If the nav doc causes any exception here, fall back to the default 140 remaining characters
            TweetNavDoc doc = this.getNavDoc();
            StringBuilder finalString = new StringBuilder();
            List<String> linkList = doc.getLinks();
            String link = doc.getLink();

            if (!Strings.isNullOrEmpty(doc.getText())) {
                finalString.append(doc.getText() + " ");
            }

            if (null != linkList) {
                for (String eachLink : linkList) {
                    finalString.append(eachLink + " ");
                }
            } else if (null != link) {
                finalString.append(link + " ");
            }

            String prependText = finalString.toString();

            mHolder.tweetEditText.setText(prependText);
            // The trailing space after the last part counts toward the length.
            int textLength = TWITTER_CHARACTER_LIMIT - prependText.length();
            mHolder.twitterCharLimit.setText(String.valueOf(textLength));
        } catch (Exception e) {
            // On any exception the counter first shows the full limit.
            mHolder.twitterCharLimit.setText(String.valueOf(TWITTER_CHARACTER_LIMIT));
        } finally {
            // Runs on both paths, so the number and its color always match what is actually in the
            // box.
            updateRemainingCharacters();
        }

        // When the web view lacks focus, a press or release asks for focus. Returning false leaves
        // the touch for the web view itself to handle.
        mHolder.twitterWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.hasFocus()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        v.requestFocus();
                    }
                }
                return false;
            }

        });
        // Pages are fetched without the cache and may run JavaScript, and a default
        // WebChromeClient is attached.
        mHolder.twitterWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mHolder.twitterWebView.getSettings().setJavaScriptEnabled(true);
        mHolder.twitterWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        getThemeHelper();
    }

    @Override
    public void showProgressBar() {
        Timber.e("loading wheal is not implemented for Tweeter screen");
    }


    @Override
    public void hideProgressBar() {
        Timber.e("loading wheal is not implemented for Tweeter screen");
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void enableTweetButton(boolean enabled) {
        mHolder.sendTweetButton.setEnabled(enabled);
    }

    public String getStatusText() {
        // Drops every line break from the typed text, so "a\nb" is returned as "ab".
        return mHolder.tweetEditText.getText().toString().replaceAll("\n", "").replaceAll("\r", "");
    }

    public void loadUrl(String url) {
        mHolder.twitterWebView.loadUrl(url);
    }

    public void setTweetText(String text) {
        // Only stores the text in a field; the box on screen is not changed.
        mTweetInitialText = text;
    }

    /**
     * With true, the send button is enabled, the default container is hidden and the authorized
     * container is shown. With false, all three are reversed.
     */
    public void showTweetInterface(boolean display) {
        mHolder.sendTweetButton.setEnabled(display);

        mHolder.defaultContainer.setVisibility(display ? View.GONE : View.VISIBLE);
        mHolder.authorizedContainer.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void showWebView() {
        mHolder.twitterWebView.setVisibility(View.VISIBLE);
    }

    public void updateRemainingCharacters() {
        int remaining = TWITTER_CHARACTER_LIMIT - mHolder.tweetEditText.getText().length();
        // The number is black while at least one character is left. At zero or below it takes the
        // other color, so with 141 characters it shows -1 in that color.
        mHolder.twitterCharLimit.setTextColor(Color.parseColor(remaining > 0 ? "#000000" : "#A52A2A"));
        mHolder.twitterCharLimit.setText(String.valueOf(remaining));
    }

    /**
     * Looks up each view of the tweet layout by id once, so the other methods reach them through
     * final fields.
     */
    public class TweetViewHolder extends NavFragmentView.NavFragmentViewHolder {
        public final View authorizedContainer;

        public final Button authorizeButton;
        public final View backgroundCapture;

        public final LinearLayout defaultContainer;

        public final Button sendTweetButton;
        public final EditText tweetEditText;
        public final TextView tweetHeader;
        public final TextView tweetTextHelp;
        public final TextView twitterCharLimit;
        public final WebView twitterWebView;
        public final TextView twitterLogout;

        public TweetViewHolder(View view) {
            super(view);

            authorizedContainer = view.findViewById(R.id.twitter_authorized_container);

            authorizeButton = view.findViewById(R.id.twitter_authorize_button);
            backgroundCapture = view.findViewById(R.id.twitter_background_capture);

            defaultContainer = view.findViewById(R.id.twitter_default_container);

            sendTweetButton = view.findViewById(R.id.twitter_send_button);
            tweetEditText = view.findViewById(R.id.twitter_edit_text);
            tweetHeader = view.findViewById(R.id.tweet_header);
            tweetTextHelp = view.findViewById(R.id.twitter_text_help);
            twitterCharLimit = view.findViewById(R.id.twitter_char_limit);
            twitterWebView = view.findViewById(R.id.twitter_auth_webview);
            twitterLogout = view.findViewById(R.id.twitter_logout);
        }
    }
}

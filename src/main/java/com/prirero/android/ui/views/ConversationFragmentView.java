/*
 * Builds the message-thread screen for a MessageNavDoc: a RecyclerView stacked from the bottom, a
 * header naming the participants, and a reply field with a send button. setupViews fills in
 * translated texts and applies the theme. It also writes the participant header, sets up the
 * toolbar, and attaches a watcher that restyles the field and enables sending only while the field
 * holds text. getUserInputForSending reads and empties the field. New messages go through the
 * adapter given by setAdapter and the list scrolls to them, so setAdapter must come before
 * addProccedMessageDoc.
 */
package com.prirero.android.ui.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;

import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class ConversationFragmentView extends NavFragmentView<MessageNavDoc, ConversationNavFragment> implements MessagingView {

    protected ConversationViewHolder mHolder;
    private ConversationAdapter adapter;

    public ConversationFragmentView(ConversationNavFragment frg, MessageNavDoc navDoc, View view){
        super(frg, navDoc, view);
        mHolder = new ConversationViewHolder(view);
    }

    @Override
    public void setupViews() {

        mHolder.sendText.setHint(trHelper.find("wv.mail.write_a_reply"));
        mHolder.sendButton.setText(trHelper.find("general.send"));

        JsonNode navDirectives = getNavThemeDirectives();
        // The text field directives are captured by the watcher below. The value looked up in the
        // header directives becomes the color of the trailing "and you" text in setParticipants.
        final JsonNode textfieldDirectives = navDirectives.path("textfield");
        final JsonNode headerDirectives = navDirectives.path("header_view");

        // themeViews runs here and again after setupToolBar; the second pass reapplies all
        // styling, including themeToolBar, once the toolbar is set up.
        themeViews();

        setParticipants(Themer.getSecondaryValue("title", "font_color", headerDirectives));

        mHolder.sendText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s,  int start, int before,  int count) {
                boolean messageNotEmpty = s.length() > 0;

                if (messageNotEmpty) {
                    Themer.themeTextView("title", mHolder.sendText, textfieldDirectives);
                } else {
                    Themer.themeTextView("_placeholder", mHolder.sendText, textfieldDirectives);
                }

                mHolder.sendButton.setEnabled(messageNotEmpty);
            }
        });

        setupToolBar();

        themeViews();
    }

    @NonNull
    @Override
    public String getUserInputForSending() {
        String textToSend = mHolder.sendText.getText().toString();
        mHolder.sendText.getText().clear();
        return textToSend;
    }

    @Override
    public void notifyMessageSendError(Throwable throwable) {
        MessagingView.super.notifyMessageSendError(throwable);

        ErrorUiNotifier.showDialog(1282, "conversation_nav.send_message_failed");
    }

    /**
     * Needs setAdapter to have been called. The adapter reports the position where it placed the
     * message, and the list then scrolls there.
     */
    public void addProccedMessageDoc(ConversationRowInfo newMessagePair) {
        int messagePosition = adapter.addMessage(newMessagePair);
        scrollTo(messagePosition);
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        themeToolBar();

        JsonNode navDirectives = getNavThemeDirectives();
        final JsonNode textfieldDirectives = navDirectives.path("textfield");
        final JsonNode headerDirectives = navDirectives.path("header_view");

        Themer.themeTextView("title", mHolder.participants, headerDirectives);
        // This title style is overridden by the placeholder style applied further down, so the
        // field starts in its empty look until the watcher switches it.
        Themer.themeTextView("title", mHolder.sendText, navDirectives);

        Themer.themeBackgroundView("header_view", mHolder.participants, navDirectives);
        Themer.themeBackgroundView("footer_view", mHolder.sendLayout, navDirectives);

        Themer.themeButton("button", mHolder.sendButton, navDirectives);

        Themer.themeTextView("_placeholder", mHolder.sendText, textfieldDirectives);

        Themer.themeRecyclerView("list", mHolder.listView, navDirectives, false);
    }

    @Override
    public ConversationViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    public void setAdapter(ConversationAdapter conversationAdapter) {
        this.adapter = conversationAdapter;
        mHolder.listView.setAdapter(conversationAdapter);
    }

    /**
     * With no recipients nothing changes, so the header keeps its layout visibility. Otherwise the
     * names are joined with ", " and the translated "and you" is appended inside a font tag. A
     * three-digit color such as "#abc" is widened to "#aabbcc", a null color becomes "#999999",
     * and any other value is used unchanged.
     */
    public void setParticipants(String participantsTextColor) {
        List<String> recipients = getNavFragment().getRecipientNames();

        if (!recipients.isEmpty()) {
            final String theirNames = StreamSupport.stream(recipients)
                    .collect(Collectors.joining(", "));

            StringBuilder participants = new StringBuilder(theirNames);

            if (participantsTextColor != null) {
                if (participantsTextColor.length() == 4) {
                    // correct values if only three chars has been defined
                    participantsTextColor = "#" +
                            participantsTextColor.charAt(1) + participantsTextColor.charAt(1) +
                            participantsTextColor.charAt(2) + participantsTextColor.charAt(2) +
                            participantsTextColor.charAt(3) + participantsTextColor.charAt(3);
                }
            } else {
                // if missing value...
                participantsTextColor = "#999999";
            }
            final String andMe = trHelper.find("wv.mail.and_you");
            participants.append(" <font color='")
                    .append(participantsTextColor)
                    .append("'>").append(andMe).append("</font>");


            // The built string is parsed as HTML, so the font tag colors only the "and you"
            // suffix.
            mHolder.participants.setText(Html.fromHtml(participants.toString()));
            mHolder.participants.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only positions above 0 start a smooth scroll. Position 0 or a negative value leaves the list
     * where it is.
     */
    public void scrollTo(int messagePosition) {
        if (messagePosition > 0) {
            mHolder.listView.smoothScrollToPosition(messagePosition);
        }
    }

    public void setOnMessageSendListener(View.OnClickListener onClickListener) {
        mHolder.sendButton.setOnClickListener(onClickListener);
    }

    /**
     * Finds the thread's views once and installs a LinearLayoutManager stacked from the end, so
     * the list content fills upward from its bottom edge.
     */
    public class ConversationViewHolder extends NavFragmentViewHolder {

        protected final ViewGroup mainContent;
        protected final RecyclerView listView;
        protected final EditText sendText;
        protected final Button sendButton;
        protected final ImageView image;
        protected final RelativeLayout sendLayout;
        protected final TextView participants;

        protected final LinearLayoutManager layoutManager;

        public ConversationViewHolder(View view){
            super(view);

            mainContent = view.findViewById(R.id.main_content);
            listView = view.findViewById(R.id.list);
            sendText = view.findViewById(R.id.sendmessage_tv);
            sendButton =  view.findViewById(R.id.sendmessage_button);
            image = view.findViewById(R.id.image);
            sendLayout = view.findViewById(R.id.sendmessage_layout);
            participants = (TextView) view.findViewById(R.id.participants);

            layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setStackFromEnd(true);

            listView.setLayoutManager(layoutManager);
        }

        public RecyclerView getRecyclerView() {
            return listView;
        }

        public LinearLayoutManager getLayoutManager() {
            return layoutManager;
        }
    }
}

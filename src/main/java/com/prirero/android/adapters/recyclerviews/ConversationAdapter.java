/*
 * Binds conversation messages from a navigation document into chat-style rows and keeps the read
 * state of each shown message in sync. Each bind compares a row with its neighbors to decide
 * whether to show the time and the sender's icon. It aligns rows by whether the activated person
 * owns them and applies theme directives. Unread rows are marked read off the main thread, either
 * by running the configured mark-as-read script or by writing a read-status record to the event
 * database. addMessage inserts or replaces rows by id and keeps them in timestamp order.
 */
package com.prirero.android.adapters.recyclerviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import java8.util.stream.IntStreams;

public class ConversationAdapter extends RecyclerModelAdapter<MessageNavDoc, ConversationAdapter.ConversationViewHolder, ConversationRowInfo> {
    /**
     * UNREAD and IN_PROGRESS are the row status values that the mark-as-read step in setupViews
     * checks and sets.
     */
    public static String UNREAD = "unread";
    public static String IN_PROGRESS = "in_progress";
    public static final String READ_VALUE = "read";
    public static final String UNREAD_VALUE = "unread";
    protected static final String TAG = ConversationAdapter.class.getSimpleName();

    /**
     * Id of the activated person, read once at construction; isMessageMine compares each row's
     * owner with this value.
     */
    private final String myPid;
    private String SENDING_KEY = "newmessage_nav.sending";
    /**
     * Maps a person id to a display name; only the first character of a name is used, as the
     * letter icon of other senders.
     */
    private final Map<String, String> participantsPidAndNames;

    public ConversationAdapter(MessageNavDoc navDocument, Map<String, String> participantsPidAndNames) {
        super(navDocument);
        // Needs an active event with an activated person when the adapter is built.
        myPid = PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
        this.participantsPidAndNames = participantsPidAndNames;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_conversation, parent, false);

        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        final ConversationRowInfo data = list.get(position);
        // Blank rows stand in for the missing neighbor at either end of the list, so setupViews
        // always has objects to compare against.
        final ConversationRowInfo previousData = position != 0 ? list.get(position - 1) : new ConversationRowInfo();
        final ConversationRowInfo nextData = position != getLastPosition() ? list.get(position + 1) : new ConversationRowInfo();

        setupViews(holder, data, previousData, nextData);
        themeView(holder, data);
    }

    public void setupViews(final ConversationViewHolder holder, ConversationRowInfo data, ConversationRowInfo previousData, ConversationRowInfo nextData) {
        // Unread rows are marked on the io scheduler. Status is set to IN_PROGRESS before the
        // store call, so rebinding the same row does not mark it again. Any IOException returns
        // the row to UNREAD, so a later bind marks it again.
        Single.just(data).subscribeOn(Schedulers.io()).filter(d -> d.status.equals(UNREAD)).subscribe(this::markAsRead,
                e -> { if (IN_PROGRESS.equals(data.status)) data.status = UNREAD; });
        final boolean isMine = isMessageMine(data);
        // Consecutive rows from one sender show the icon only on the first of them, because later
        // rows have the same owner as their predecessor.
        final boolean isNewSender = !data.fpOwner.equals(previousData.fpOwner);

        holder.body.setText(data.body);

        if (!data.sending) {
            holder.time.setText(data.time);
        }
        else {
            String transcribedSending = TrHelper.getInstance().find(SENDING_KEY);
            // A lookup that returns the key itself means no translation was found, so the bundled
            // text is used instead.
            if (transcribedSending.equals(SENDING_KEY)) {
                transcribedSending = TrHelper.getInstance().findBundled(SENDING_KEY);
            }
            holder.time.setText(transcribedSending);
        }

        // show the time only when the next message has a different time (or this one is sending)
        final boolean grouped = !Objects.equal(data.time, nextData.time);
        // For times 10:01, 10:01, 10:02 the first row hides its time and the second and third show
        // theirs, since only the last row of a same-time run differs from its successor. A sending
        // row always shows its label.
        holder.time.setVisibility(grouped || data.sending ? View.VISIBLE : View.GONE);

        // Align other's message to the left and mine to the right
        holder.textContainer.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);

        // display other persons pax icon if new sender
        final boolean shouldDisplayOthersPaxIcon = !isMine && isNewSender;
        // Visibility is set on every bind because holders are recycled and could otherwise keep
        // another row's icon.
        holder.imageOthers.setVisibility(shouldDisplayOthersPaxIcon ? View.VISIBLE : View.GONE);

        if (shouldDisplayOthersPaxIcon) {
            // Tapping the icon runs the person-icon action script with the sender's id passed as
            // pid.
            holder.imageOthers.setOnClickListener(v -> AsExecutor.getInstance()
                    .runScript(navDoc.getActions().getPersonIcon(), "pid", data.fpOwner));

            displayPaxIcon(holder.imageOthers, data);
        }
    }

    private void displayPaxIcon(ImageView viewToSetImage, ConversationRowInfo data) {
        // The letter drawable is shown first, and loadPhotoImage may replace it once the photo has
        // loaded.
        TextDrawable letterDrawable = getPaxLetterDrawable(data.fpOwner);

        viewToSetImage.setImageDrawable(letterDrawable);
        loadPhotoImage(viewToSetImage, data.img);

    }

    private TextDrawable getPaxLetterDrawable(String fpOwner) {
        // The color is derived from the owner id, so one person gets the same color on every row.
        final int paxColor = ColorGenerator.MATERIAL.getColor(fpOwner);
        final TextDrawable drawable;
        if (Strings.isNullOrEmpty(participantsPidAndNames.get(fpOwner))) {
            // With no known name the drawable is null, which clears the view's image until a photo
            // loads.
            drawable = null;
        } else {
            String paxName1stLetter = participantsPidAndNames.get(fpOwner).substring(0, 1);
            drawable = TextDrawable.builder()
                    .buildRound(paxName1stLetter, paxColor);
        }
        return drawable;
    }

    private void loadPhotoImage(ImageView viewToSetImage, String paxImgUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String oldUrl = imageLoader.getLoadingUriForView(viewToSetImage);
        // The request is skipped when the URL is null or when the view is already loading the same
        // URL, compared ignoring case. A different URL first cancels the pending task so the
        // recycled view does not receive a stale image.
        if (paxImgUrl != null && (oldUrl == null || !oldUrl.equalsIgnoreCase(paxImgUrl))) {
            imageLoader.cancelDisplayTask(viewToSetImage);

            imageLoader.displayImage(paxImgUrl, viewToSetImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(PrireRoApplication
                            .getInstance().getResources(), loadedImage);
                    roundedBitmapDrawable.setCircular(true);
                    viewToSetImage.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
            });
        }
    }

    @Override
    public void themeView(ConversationViewHolder holder, ConversationRowInfo data) {
        super.themeView(holder, data);

        final JsonNode listRowDirectives = getRowDirectives();

        boolean isMyMessage = isMessageMine(data);
        //messages sent from me and sent to me should be themed with unique directions
        if (isMyMessage) {
            Themer.themeTextView("body", holder.body, listRowDirectives);
        } else {
            Themer.themeSecondaryTextView("body", holder.body, listRowDirectives);
        }

        Themer.themeTextView("datetime", holder.time, listRowDirectives);

        // Caps the body width with a dimension resource so long messages wrap instead of spanning
        // the whole row.
        int maxTextViewWidth = (int) getResources(holder).getDimension(R.dimen.message_text_width);
        holder.body.setMaxWidth(maxTextViewWidth);
    }

    public Resources getResources(ConversationViewHolder holder) {
        Context context = holder.itemView.getContext();
        return context.getResources();
    }

    public boolean isMessageMine(ConversationRowInfo data) {
        return myPid.equals(data.fpOwner);
    }

    /**
     * Runs on the io scheduler and sets IN_PROGRESS before storing, so the filter in setupViews
     * skips this row on a rebind.
     */
    protected void markAsRead(ConversationRowInfo conversationData) throws IOException {
        conversationData.status = IN_PROGRESS;
        markAsRead(conversationData.id, conversationData.conversationId);
    }

    protected void markAsRead(String messageId, String conversationId) throws IOException {
        final Map<String, Object> messageReadInfo = new HashMap<>();
        messageReadInfo.put("parent_mail", messageId);
        messageReadInfo.put("conversation_id", conversationId);

        storeMessageReadInfo(messageReadInfo);
    }

    /**
     * Prefers the event's mark-as-read script. When none is configured, a record with the legacy
     * fields is written straight to the event database.
     */
    private void storeMessageReadInfo(Map<String, Object> messageReadInfo) throws IOException {
        final AppScriptInfo jsInfo = navDoc.getActions().getMarkMessageAsRead();
        if (jsInfo != null) {
            AsExecutor.getInstance().runScript(jsInfo, "messageReadInfo", messageReadInfo);
        } else {
            //Adding legacy data as it has to be there if not present.
            addLegacyData(messageReadInfo);
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            db.create(messageReadInfo);
        }
    }

    /**
     * Fills in the fields the direct database record carries: type, owner, current time in
     * seconds, read status and a replication setting.
     */
    private void addLegacyData(Map<String, Object> messageReadInfo) {
        messageReadInfo.put("fp_type", "mail_status");
        messageReadInfo.put("fp_owner", myPid);
        messageReadInfo.put("timestamp", TimeHelper.currentTimeSeconds());
        messageReadInfo.put("status", READ_VALUE);
        messageReadInfo.put("fp_repl", "safe");
    }

    /**
     * Returns the position the row ended up at, or -1 when the row has no id and is ignored. A row
     * with the same id is replaced in place; otherwise the new row goes before the first row with
     * a strictly later timestamp. For example, timestamps 10, 20, 20, 30 and a new row at 20 give
     * position 3, after the equal rows, and an empty list gives 0.
     */
    public int addMessage(ConversationRowInfo newRowInfo) {
        int position = -1;
        if (!Strings.isNullOrEmpty(newRowInfo.id)) {
            // if this message is already in the list, just replace it
            position = IntStreams.range(0, list.size())
                    .filter(i -> list.get(i).id.equals(newRowInfo.id))
                    .findFirst()
                    .orElse(-1);
            if (position != -1) {
                replaceItem(newRowInfo, position);
            } else {
                position = IntStreams.range(0, list.size())
                        .filter(i -> list.get(i).timestampSeconds > newRowInfo.timestampSeconds)
                        .findFirst()
                        .orElse(list.size());

                addItem(position, newRowInfo);
            }
        }
        return position;
    }

    public ConversationRowInfo getLastItem() {
        if (isEmpty()) {
            // Throws instead of returning null, because a reply needs a previous message.
            throw new IllegalStateException("Previous message is required to reply!");
        }

        return getItem(getLastPosition());
    }

    /**
     * Holds the row's views, looked up once per inflated view so binds do not search the layout
     * again.
     */
    public static class ConversationViewHolder extends RecyclerModelAdapter.ViewHolder {
        public TextView body;
        public TextView time;
        public ImageView imageOthers;
        public LinearLayout textContainer;

        public ConversationViewHolder(View itemView) {
            super(itemView);

            body = itemView.findViewById(R.id.body);
            time = itemView.findViewById(R.id.time);
            imageOthers = itemView.findViewById(R.id.image_others);
            textContainer = itemView.findViewById(R.id.text_container);
        }
    }
}

/*
 * Binds a message row. createViewHolder looks up the row's child views once, setupViews fills the
 * body, the time and an unread marker from a MessageRowInfo, and themeView styles the body and
 * time from the row directives. Both binding methods call the base inflater first and then handle
 * only the views this class adds. Every extra view is null-checked, so layouts without any of them
 * still bind. MessageRowInfoCalculator produces the body, time and status strings read here.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.drawable.Circle;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;

/**
 * Inflates a message row view for list views
 *
 */
public class MessageRowInflater extends BaseRowInflater<MessageRowInflater.MessageRowViewHolder, MessageRowInfo> {

    @Override
    public MessageRowInflater.MessageRowViewHolder createViewHolder(View inflatedView) {
        MessageRowInflater.MessageRowViewHolder viewHolderItem = new MessageRowInflater.MessageRowViewHolder(inflatedView);
        viewHolderItem.itemView = inflatedView;

        viewHolderItem.titleView = (TextView) inflatedView.findViewById(R.id.title);
        viewHolderItem.subtitleView = inflatedView.findViewById(R.id.subtitle);
        // imageView and imageSender, assigned below, both hold the view with id image_sender, so a
        // change through one field affects the other.
        viewHolderItem.imageView = (RoundedImageView) inflatedView.findViewById(R.id.image_sender);
        viewHolderItem.badgeView = inflatedView.findViewById(R.id.badge);
        viewHolderItem.body = inflatedView.findViewById(R.id.body);
        viewHolderItem.time = inflatedView.findViewById(R.id.time);
        viewHolderItem.imageSender = inflatedView.findViewById(R.id.image_sender);
        viewHolderItem.orbImage = inflatedView.findViewById(R.id.image_orb);

        return viewHolderItem;
    }

    @Override
    public void setupViews(final MessageRowInflater.MessageRowViewHolder viewHolder, final MessageRowInfo data) {
        super.setupViews(viewHolder, data);

        String bodyTitle = data.body;
        if (viewHolder.body != null) {
            // A null or empty body makes the view INVISIBLE rather than GONE, so it keeps its
            // space and the row height does not change from row to row.
            if (!Strings.isNullOrEmpty(bodyTitle)) {
                viewHolder.body.setText(bodyTitle);
                viewHolder.body.setVisibility(View.VISIBLE);
            } else {
                viewHolder.body.setVisibility(View.INVISIBLE);
            }
        }

        String timeTitle = data.time;
        if (viewHolder.time != null) {
            if (!Strings.isNullOrEmpty(timeTitle)) {
                viewHolder.time.setText(timeTitle);
                viewHolder.time.setVisibility(View.VISIBLE);
            } else {
                viewHolder.time.setVisibility(View.INVISIBLE);
            }
        }

        if (viewHolder.orbImage != null) {
            // Only the exact, case-sensitive string "read" counts as read; null, "" or "Read" all
            // leave the orb showing.
            boolean messageRead = "read".equals(data.status);

            if (!messageRead) {
                viewHolder.orbImage.setVisibility(View.VISIBLE);

                // A recycled row keeps its drawable, so the Circle is created once per view, not
                // on every bind.
                if (viewHolder.orbImage.getDrawable() == null) {
                    viewHolder.orbImage.setImageDrawable(new Circle());
                }

            } else {
                viewHolder.orbImage.setVisibility(View.GONE);
            }
        }

        // The hide_img template value is parsed with false as the fallback, so a missing value
        // keeps the image. This method only hides the image and never makes it visible again.
        boolean hideImage = CouchTyper.toBoolean(getNavDoc().getMustacheTemplates().get("hide_img"), false);
        if (hideImage){
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void themeView(final MessageRowInflater.MessageRowViewHolder viewHolder, final MessageRowInfo data) {
        super.themeView(viewHolder, data);

        JsonNode listRowDirectives = getRowDirectives();

        // Body and time use the "body" and "datetime" directive sections; the orb is not themed
        // here.
        if (viewHolder.body != null) {
            Themer.themeTextView("body", viewHolder.body, listRowDirectives);
        }

        if (viewHolder.time != null) {
            Themer.themeTextView("datetime", viewHolder.time, listRowDirectives);
        }

    }

    /**
     * Holds the extra child views. Any of them may be null when the inflated layout lacks that id.
     */
    public static class MessageRowViewHolder extends BaseRowInflater.BaseRowViewHolder {
        TextView body;
        ImageView imageSender;
        ImageView orbImage;
        TextView time;

        public MessageRowViewHolder(View rowView) {
            super(rowView);
        }
    }

}

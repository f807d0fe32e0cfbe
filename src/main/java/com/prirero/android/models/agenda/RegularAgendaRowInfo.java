/*
 * Holds one regular agenda row, read from JSON (subtitle, tags, inline images, registered flag),
 * and binds it into a recycled row view holder. bindToViewholder sets the text and fonts, clears
 * and rebuilds the tag and image flex layouts on every bind, then picks the bottom padding from
 * what ended up visible. Each inline image becomes a new ImageView whose picture the shared
 * ImageLoader loads asynchronously. A loaded bitmap is cropped into a bordered circle; a missing
 * URL, or a failed, cancelled or empty load, gets a colored circle built from the image title. Tag
 * and InlineImage are the serializable JSON shapes behind the two lists.
 */
package com.prirero.android.models.agenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.flexbox.FlexboxLayout;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.drawable.CheckMarkRight;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RegularAgendaRowInfo extends BaseAgendaRowInfo
{
    private static final long serialVersionUID = -3845899632905316365L;

    @JsonProperty("subtitle")
    protected String subtitle;

    @JsonProperty("inline_images")
    protected List<InlineImage> inlineImages;

    @JsonProperty("tags")
    protected List<Tag> tags;

    /**
     * Only toggles the visibility of the check mark in bindToViewholder.
     */
    @JsonProperty("registered")
    protected boolean isRegistered;

    /**
     * Does nothing unless the holder is a RegularAgendaViewHolder. Holders are recycled, so every
     * view state touched here (visibility, children, padding) is set on both branches and nothing
     * from a previously bound row survives.
     */
    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holderToBind, int position)
    {
        if (holderToBind instanceof AgendaDayRecyclerAdapter.RegularAgendaViewHolder)
        {
            AgendaDayRecyclerAdapter.RegularAgendaViewHolder holder = (AgendaDayRecyclerAdapter.RegularAgendaViewHolder) holderToBind;

            // in regular schedule rows , the divider under the very first row should be invisible. So we need to br reset it when the row is bound to viewholder.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // start, end and title are fields inherited from the base row info.
            holder.startTime.setText(start);
            holder.endTime.setText(end);
            holder.title.setText(title);

            if (Strings.isNullOrEmpty(subtitle))
            {
                holder.subtitle.setVisibility(View.GONE);
            } else
            {
                holder.subtitle.setText(subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            // A recycled holder still carries the previous row's tag and image views. Both layouts
            // are emptied before rebuilding; without this, children would pile up across binds.
            holder.tagsLayout.removeAllViews();
            holder.imagesLayout.removeAllViews();

            Context context = holder.tagsLayout.getContext();

            // The title gets the regular font file with the bold weight, while the subtitle and
            // both times get the regular weight.
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                    Themer.ThemeFontSelector.Bold.getWeight(),
                    holder.title);

            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                    Themer.ThemeFontSelector.Regular.getWeight(),
                    holder.subtitle,
                    holder.startTime,
                    holder.endTime);

            if (tags == null || tags.isEmpty())
            {
                holder.tagsLayout.setVisibility(View.GONE);
            } else
            {
                // 4dp converted to pixels and truncated; at density 2.0 this is 8px, used as the
                // right and bottom gap after each tag.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, holder.itemView.getResources().getDisplayMetrics());

                for (Tag tag : tags)
                {
                    TextView textView = new TextView(context);
                    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, margin, margin);
                    textView.setLayoutParams(lp);

                    // SRC_ATOP paints the tag color only over the shape's existing pixels. The
                    // rounded tag outline is kept while its fill takes the parsed color, with the
                    // theme primary color passed alongside the tag's color string.
                    Drawable tagBackground = context.getResources().getDrawable(R.drawable.shape_tag);
                    tagBackground.setColorFilter(ThemeHelper.getInstance().parseColor(tag.getBackgroundColor(), Themer.getColorPrimary()), PorterDuff.Mode.SRC_ATOP);
                    textView.setBackground(tagBackground);

                    textView.setText(tag.getLabel());
                    textView.setTextColor(ThemeHelper.getInstance().parseColor(tag.getFontColor(), Color.WHITE));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                    // Tag views are kept out of accessibility traversal and carry no content
                    // description.
                    textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    textView.setContentDescription(null);

                    ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(),
                            textView);

                    holder.tagsLayout.addView(textView);
                }

                holder.tagsLayout.setVisibility(View.VISIBLE);
            }

            // inline images
            if (inlineImages == null || inlineImages.isEmpty())
            {
                holder.imagesLayout.setVisibility(View.GONE);
            } else
            {
                // Images are 42dp squares with a 6dp gap after each one; at density 3.0 that is
                // 126px and 18px.
                int imageViewPxDimens = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, holder.itemView.getResources().getDisplayMetrics());
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, holder.itemView.getResources().getDisplayMetrics());

                for (InlineImage image : inlineImages)
                {
                    holder.imagesLayout.addView(getInlineImage(context, image, imageViewPxDimens, margin));
                }

                holder.imagesLayout.setVisibility(View.VISIBLE);
            }

            int bottomPadding;
            // Rows with tags or images get 4dp of bottom padding, and rows with neither get 8dp.
            // The check reads the visibilities set just above, so it must stay after both blocks.
            if (holder.tagsLayout.getVisibility() == View.VISIBLE || holder.imagesLayout.getVisibility() == View.VISIBLE)
            {
                bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, holder.itemView.getResources().getDisplayMetrics());
            } else
            {
                bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, holder.itemView.getResources().getDisplayMetrics());
            }

            //set registered checkmark
            holder.registeredCheck.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
            holder.registeredCheck.setImageDrawable(registeredImage);

            holder.itemView.setPadding(0, 0, 0, bottomPadding);
        }
    }

    /**
     * Builds a fixed-size square ImageView for one inline image and returns it before any load
     * finishes. There are three cases. A non-null URL that differs, ignoring case, from the view's
     * current loading URI starts an asynchronous load. A null URL sets the title placeholder at
     * once. A non-null URL equal to the current loading URI sets nothing here.
     */
    private ImageView getInlineImage(Context context, final InlineImage imageData, int imageSize, int margin)
    {
        final ImageView imageView = new ImageView(context);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(imageSize, imageSize);
        lp.setMargins(0, 0, margin, margin);
        imageView.setLayoutParams(lp);

        ImageLoader imageLoader = ImageLoader.getInstance();

        String oldUrl = imageLoader.getLoadingUriForView(imageView);

        if (imageData.getUrl() != null && (oldUrl == null || !oldUrl.equalsIgnoreCase(imageData.getUrl()))) // no image loaded yet or we need to re-load for this spot
        {
            // Any pending display task on this view is dropped before the new request is queued,
            // so an earlier request cannot finish into it.
            imageLoader.cancelDisplayTask(imageView);

            imageLoader.displayImage(imageData.getUrl(), imageView, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // A null bitmap, like cancel and failure below, falls back to
                    // buildInlineImageDrawable. The URL is non-null on this path, so that fallback
                    // is a plain tinted circle rather than a letter.
                    if (loadedImage != null)
                    {
                        imageView.setImageDrawable(createRoundedBitmapDrawableWithBorder(loadedImage));
                    } else
                    {
                        imageView.setImageDrawable(buildInlineImageDrawable(imageData));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    imageView.setImageDrawable(buildInlineImageDrawable(imageData));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    imageView.setImageDrawable(buildInlineImageDrawable(imageData));
                }
            });
        } else if (imageData.getUrl() == null)
        {
            // No url, just display standard default background.
            imageView.setImageDrawable(buildInlineImageDrawable(imageData));
        }
        return imageView;
    }

    /**
     * Copies the bitmap onto a square canvas whose side is the shorter side plus borderWidthHalf,
     * draws a divider-colored ring, and rounds the corners by half the shorter side. Example: a
     * 100x80 bitmap with borderWidthHalf 1 gives side 81, x = 1+80-100 = -19 and y = 1+80-80 = 1.
     * The leftmost 19 columns fall off the canvas and its top row stays empty. The ring is
     * centered at (40,40) with radius 40 and stroke 2, and the corner radius is 40.
     */
    private RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap)
    {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int borderWidthHalf = (int) DeviceHelper.fromDensity(.5f);    // In pixels

        // calculate the radius for the new bitmap
        int bitmapRadius = Math.min(bitmapWidth, bitmapHeight) / 2;

        // width and height we will use for the new bitmap
        int bitmapSquareWidth = Math.min(bitmapWidth, bitmapHeight);

        int newBitmapSquareWidth = bitmapSquareWidth + borderWidthHalf;

        Bitmap roundedBitmap = Bitmap.createBitmap(newBitmapSquareWidth, newBitmapSquareWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        int x = borderWidthHalf + bitmapSquareWidth - bitmapWidth;
        int y = borderWidthHalf + bitmapSquareWidth - bitmapHeight;
        canvas.drawBitmap(bitmap, x, y, null);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidthHalf * 2);
        borderPaint.setColor(PrireRoApplication.getInstance().getResources().getColor(R.color.divider));
        borderPaint.setAntiAlias(true);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, newBitmapSquareWidth / 2, borderPaint);

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(PrireRoApplication.getInstance().getResources(), roundedBitmap);
        roundedBitmapDrawable.setCornerRadius(bitmapRadius);
        roundedBitmapDrawable.setAntiAlias(true);

        return roundedBitmapDrawable;
    }

    /**
     * ColorGenerator.MATERIAL picks a color from the title, so equal titles always get the same
     * color. With a null or empty URL the result is a round TextDrawable showing the title's first
     * character, which needs a non-empty title. Otherwise it is a plain oval tinted with that
     * color.
     */
    private Drawable buildInlineImageDrawable(InlineImage imageData)
    {
        int color = ColorGenerator.MATERIAL.getColor(imageData.getTitle());

        ShapeDrawable shape;

        //noinspection ConstantConditions
        if (Strings.isNullOrEmpty(imageData.getUrl()))
        {
            shape = TextDrawable.builder().buildRound(imageData.getTitle().substring(0, 1), color);
        } else
        {
            shape = new ShapeDrawable(new OvalShape());
            shape.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return shape;
    }

    /**
     * One check-mark drawable instance, handed to every bound row's check view.
     */
    private static CheckMarkRight registeredImage = new CheckMarkRight();

    /**
     * JSON shape of one tag: the label text plus font and background color strings, which
     * bindToViewholder parses through ThemeHelper.
     */
    public static class Tag implements Serializable
    {
        private static final long serialVersionUID = 962804084259878542L;

        @JsonProperty("label")
        private String label;

        @JsonProperty("font_color")
        private String fontColor;

        @JsonProperty("background_color")
        private String backgroundColor;

        /**
         * The empty constructor lets Jackson create an instance before it fills the annotated
         * fields.
         */
        public Tag()
        {
        }

        public String getLabel()
        {
            return label;
        }

        public String getFontColor()
        {
            return fontColor;
        }

        public String getBackgroundColor()
        {
            return backgroundColor;
        }

        @Override
        public String toString()
        {
            return "Tag{" +
                    "label='" + label + '\'' +
                    ", font_color='" + fontColor + '\'' +
                    ", backgroundColor='" + backgroundColor + '\'' +
                    '}';
        }
    }

    /**
     * JSON shape of one inline image: a title, which drives the fallback color and letter, and an
     * optional URL; a null URL shows the letter placeholder instead of loading.
     */
    public static class InlineImage implements Serializable
    {
        private static final long serialVersionUID = 7130477987343384108L;

        @JsonProperty("title")
        private String title;

        @JsonProperty("url")
        private String url;

        public InlineImage()
        {
        }

        public String getTitle()
        {
            return title;
        }

        public String getUrl()
        {
            return url;
        }

        @Override
        public String toString()
        {
            return "InlineImage{" +
                    "title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

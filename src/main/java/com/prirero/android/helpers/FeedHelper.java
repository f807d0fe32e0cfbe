/*
 * Builds the text, image and video presentation of feed posts. applyFeedLinks turns plain TextView
 * text into spans: auto-detected web, email and phone links are made bold and drawn without
 * underline, and each LinkedText gets its own copy of the post action. The private
 * ClickableMovementMethod then routes taps on those spans. placeImage sizes the image and wrapper
 * views and loads the image through ImageLoader. Only once loading completes does a tap open a
 * full-screen image or video dialog. getFeedVideoUrl rewrites a local node URL to the active
 * event's node and appends its auth key.
 */
package com.prirero.android.helpers;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedImageDialogFragment;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.LinkedText;
import com.prirero.android.reporting.ReportingUtils;

import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class FeedHelper {

    /**
     * Key under which each LinkedText's metadata is put into the params of its cloned action.
     */
    public static final String LINK_PARAM_METADATA = "metadata";

    /**
     * Works on a copy of the view's current text, so any spans already on it are dropped and
     * rebuilt here. The styled copy is set back on the view at the end.
     */
    public static void applyFeedLinks(TextView textView, List<LinkedText> linkedTexts, AppScriptInfo action)
            throws IndexOutOfBoundsException {
        String text = textView.getText().toString();
        Spannable s = new SpannableStringBuilder(text);

        textView.setLinkTextColor(com.prirero.android.helpers.Themer.getColorPrimary());
        // Linkify adds URLSpans, and each one is swapped below for an underline-free span at the
        // same range.
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        URLSpan spans[] = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // Both the link span and the bold span cover the same start..end range, so the whole
            // link is bold.
            s.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (linkedTexts != null && action != null) {
            for (LinkedText linkedText : linkedTexts) {
                // Each linked text gets a separate clone of the action, so the metadata of one
                // entry is not put into the action passed in. applyStyle then marks the text from
                // the entry's start index with that clone.
                AppScriptInfo linkAction = AppScriptInfo.clone(action);
                linkAction.getParams().put(LINK_PARAM_METADATA, linkedText.getMetadata());
                linkedText.applyStyle(s, linkedText.getStartIndex(), linkAction);
            }
        }

        // TextView makes itself clickable when given a movement method. The next two lines undo
        // that, so the view's onTouchEvent reports a touch as handled only when the movement
        // method found a span under it.
        textView.setMovementMethod(ClickableMovementMethod.getInstance());
        textView.setClickable(false);
        textView.setLongClickable(false);
        textView.setText(s, TextView.BufferType.SPANNABLE);
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        // The event theme's regular font is applied after the text is set.
        themeHelper.setFont(
                themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), textView);
    }

    /**
     * Fades the view in from 10% to full opacity over 400 ms.
     */
    public static void animateInlineOnLoad(View viewToAnimate) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewToAnimate, "alpha",
                0.1f, 1.0f);
        anim.setDuration(400);
        anim.start();
    }

    /**
     * An empty or null imageUrl hides wrappingLayout and does nothing else. isVideoPost and
     * videoUri are only read when the loaded image is tapped.
     */
    public static void placeImage(String imageUrl, double imageAspectRatio, final int viewWidth,
                                  final View wrappingLayout, final ImageView imageView, final ImageView expandButton,
                                  final ProgressBar progressBar, ImageLoader imageLoader, DisplayImageOptions displayImageOptions,
                                  boolean isVideoPost, Uri videoUri, @Nullable final PlayerView playerView) {
        // Clears the previous drawable and click listener first, so neither stays active before
        // the new image has finished loading.
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);

        if (!TextUtils.isEmpty(imageUrl)) {
            wrappingLayout.setVisibility(VISIBLE);

            // Ratios strictly between 0 and 1 are shown as a square crop with the expand button.
            // For example, 0.5 makes the image, wrapper and player all use ratio 1 with
            // CENTER_CROP. Ratios of 1 or more, and 0 or negative values, take the else branch and
            // pass the ratio through unchanged.
            if (imageAspectRatio < 1 && imageAspectRatio > 0) {
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                expandButton.setVisibility(VISIBLE);
                ImageHelper.applyImageAspectRatio(imageView, 1, viewWidth);
                ImageHelper.applyImageAspectRatio(wrappingLayout, 1, viewWidth);
                if (playerView != null) {
                    ImageHelper.applyImageAspectRatio(playerView, 1, viewWidth);
                }
            } else {
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                expandButton.setVisibility(GONE);
                ImageHelper.applyImageAspectRatio(imageView, imageAspectRatio, viewWidth);
                ImageHelper.applyImageAspectRatio(wrappingLayout, imageAspectRatio, viewWidth);
                if (playerView != null) {
                    ImageHelper.applyImageAspectRatio(playerView, imageAspectRatio, viewWidth);
                }
            }

            // load image only if not loaded
            String currentlyLoadingUrl = imageLoader.getLoadingUriForView(imageView);
            // If the loader is already loading this same URL into this view, no second request
            // starts. A null loading URI never equals imageUrl, so it always starts a load.
            if (!imageUrl.equals(currentlyLoadingUrl)) {
                imageLoader.displayImage(imageUrl, imageView, displayImageOptions,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                progressBar.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the whole image area is hidden and the cause is
                                // logged as a handled exception.
                                wrappingLayout.setVisibility(GONE);
                                ReportingUtils.logHandledException(failReason.getCause(),
                                        "Feed image loading failed: " + failReason.getType() + ", " + failReason.toString());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progressBar.setVisibility(GONE);
                                // Clicking is only enabled once the image has loaded, so the
                                // fullscreen image dialog finds it in the loader's caches.
                                imageView.setOnClickListener(v -> {
                                    Activity activity = ContextHelper.searchForActivity(imageView.getContext());
                                    // The context may be a wrapper, so the activity is searched
                                    // for; clicks are ignored outside a PrireRoActivity.
                                    if (activity != null && activity instanceof PrireRoActivity) {
                                        if (isVideoPost) {
                                            FeedHelper.showFullScreenVideo(((PrireRoActivity) activity).getSupportFragmentManager(), videoUri);
                                        } else {
                                            FeedHelper.showFullScreenImage(
                                                    ((PrireRoActivity) activity).getSupportFragmentManager(),
                                                    imageUrl
                                            );
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // fail hard, unless the view is now bound to another image
                                if (imageLoader.getLoadingUriForView(imageView) == null) {
                                    wrappingLayout.setVisibility(GONE);
                                }
                            }
                        }
                );
            }
        } else {
            // With no image URL, the whole wrapper, including any player inside it, is hidden.
            wrappingLayout.setVisibility(GONE);
        }
    }

    /**
     * Dialog fragment tags are fixed strings, one for images and one for videos.
     */
    public static void showFullScreenImage(@NonNull FragmentManager fragmentManager, @NonNull String imageUrl) {
        FeedExpandedImageDialogFragment expandedImageFragment = FeedExpandedImageDialogFragment.newInstance(imageUrl);
        expandedImageFragment.show(fragmentManager, "ExpandedImageDialog");
    }

    public static void showFullScreenVideo(@NonNull FragmentManager fragmentManager, @NonNull Uri videoUri) {
        FeedExpandedVideoDialogFragment expandedVideoFragment = FeedExpandedVideoDialogFragment.newInstance(videoUri.toString());
        expandedVideoFragment.show(fragmentManager, "FeedExpandedVideoDialog");
    }

    public static String getFeedVideoUrl(String nodeUrl) {
        return getVideoUrlWithAuthKey(localUrlToNodeOne(nodeUrl));
    }

    private static String localUrlToNodeOne(String nodeUrl) {
        // Every occurrence of the fixed local prefix is replaced literally. Input without that
        // prefix passes through unchanged.
        String serviceEndpoint = PrireRoApplication.getInstance().getActiveEvent().getNodeUrl() + "/dbnode";
        String localUrl = "http://0.0.0.0:54236/dbdev";
        return nodeUrl.replace(localUrl, serviceEndpoint);
    }

    private static String getVideoUrlWithAuthKey(String nodeUrl) {
        // The auth key is appended only when both the application and an active event exist.
        // Otherwise the URL is returned as is.
        return (PrireRoApplication.getInstance() != null && PrireRoApplication.getInstance().getActiveEvent() != null) ?
                nodeUrl + "?auth_key=" + PrireRoApplication.getInstance().getActiveEvent().getServerAuthKey() : nodeUrl;
    }

    /**
     * Movement method that reacts only to taps on ClickableSpans and does no scrolling or
     * arbitrary text selection.
     */
    private static class ClickableMovementMethod extends BaseMovementMethod {

        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance() {
            // Lazily created single instance, shared by every TextView set up in applyFeedLinks.
            if (sInstance == null) {
                sInstance = new ClickableMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

        /**
         * Reports a touch as handled only for DOWN or UP over a ClickableSpan. Every other action,
         * and any touch off a span, returns false and leaves the buffer unchanged apart from
         * clearing the selection.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            boolean handled = false;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are turned into layout coordinates by removing padding and
                // adding scroll. Example: x=50 with left padding 10 and scrollX 0 gives x=40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Takes the spans that cover the character offset nearest the touch. Only the
                // first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length > 0) {
                    handled = true;
                    // DOWN highlights the span's range as a selection, and UP fires its onClick.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                } else {
                    Selection.removeSelection(buffer);
                }
            }
            return handled;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Starts each newly bound text with no selection highlight.
            Selection.removeSelection(text);
        }
    }

    /**
     * Suppresses the lint warning that this Parcelable URLSpan subclass lacks its own CREATOR.
     */
    @SuppressLint("ParcelCreator")
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}

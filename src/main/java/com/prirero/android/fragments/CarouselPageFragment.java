/*
 * Shows one page of an image carousel: an image with an optional title and up to three captions,
 * all read from the fragment arguments. onCreateView fills the text views and starts the image
 * load; when the image has loaded, a posted runnable sizes the image's parent to the image and
 * places the golden caption relative to the image height. Directives passed to setDirectives
 * before the view is created are applied there through themeViews. showData, hideData and
 * addOnTapAction use the views assigned in onCreateView, so they must be called after it.
 */
package com.prirero.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.gif.Imager;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

/**
 * Single image CarouselActivity fragment.
 */

public class CarouselPageFragment extends Fragment {
    protected static final String TAG = CarouselPageFragment.class.getSimpleName();

    private ImageView imageView;
    /**
     * The argument strings are kept as fields so that showData and hideData can skip the views
     * whose text was null or empty.
     */
    private String imageTitle, imageCaptionTop, imageCaptionGolden, imageCaptionBottom, imgPath;
    private TextView title, captionTop, captionGolden, captionBottom;
    /**
     * Theming JSON is only applied in onCreateView, so it has to be set before the view is
     * created; setting it later does not restyle the views.
     */
    private JsonNode mDirectives;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained across configuration changes, so the views and fields are
        // rebuilt from the arguments each time.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing the image, title and captions.

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_carousel_page, container, false);

        imageView = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        captionTop = (TextView) rootView.findViewById(R.id.caption_top);
        captionGolden = (TextView) rootView.findViewById(R.id.caption_golden);
        captionBottom = (TextView) rootView.findViewById(R.id.caption_bottom);
        // getArguments() must not be null here; a missing key yields null, and the checks below
        // then leave that view's layout text unchanged.
        imageTitle = getArguments().getString("title");
        imageCaptionTop = getArguments().getString("caption_top");
        imageCaptionGolden = getArguments().getString("caption_golden");
        imageCaptionBottom = getArguments().getString("caption_bottom");
        imgPath = getArguments().getString("img");

        if(!Strings.isNullOrEmpty(imageTitle)) {
            title.setText(imageTitle);
        }

        if(!Strings.isNullOrEmpty(imageCaptionTop)) {
            captionTop.setText(imageCaptionTop);
        }

        if(!Strings.isNullOrEmpty(imageCaptionGolden)) {
            captionGolden.setText(imageCaptionGolden);
        }

        if(!Strings.isNullOrEmpty(imageCaptionBottom)) {
            captionBottom.setText(imageCaptionBottom);
        }

        Imager.displayImage(imgPath, imageView, new Imager.PrireRoLoadingListener() {

            // A failed load is ignored: the parent size and the caption positions keep their
            // layout values.
            @Override
            public void onLoadingFailed(String imageUri, ImageView view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage, GifAnimationDrawable gifDrawable) {
                // we need to let it finish measuring out the images
                // that way we can set the height of the image parent correctly and
                // position our controls under the image correctly.
                imageView.post(new Runnable() {
                    // Runs after the layout pass so that getWidth and getHeight return measured
                    // sizes rather than zero.
                    @Override
                    public void run() {
                        ((View)imageView.getParent()).getLayoutParams().width = imageView.getWidth();
                        ((View)imageView.getParent()).getLayoutParams().height = imageView.getHeight();

                        if(!Strings.isNullOrEmpty(imageCaptionGolden)) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();
                            // The top margin is 62% of the measured image height; for example, a
                            // 500 px tall image puts the golden caption 310 px down.
                            params.setMargins(0, (int) (imageView.getHeight() * .62), 0, 0);
                            captionGolden.setLayoutParams(params);
                        }
                    }
                } );
            }
        });

        // This path is only taken when setDirectives was called before the view was created.
        if(mDirectives != null) {
            themeViews(mDirectives);
        }

        return rootView;
    }

    /**
     * Only captions that have text are made visible, so empty ones stay in their layout state.
     */
    public void showData() {
        if(!Strings.isNullOrEmpty(imageTitle)) {
            title.setVisibility(View.VISIBLE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionTop)) {
            captionTop.setVisibility(View.VISIBLE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionGolden)) {
            captionGolden.setVisibility(View.VISIBLE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionBottom)) {
            captionBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title becomes INVISIBLE and keeps its space, while the captions become GONE and free
     * theirs, so the image position above them does not shift.
     */
    public void hideData() {
        if(!Strings.isNullOrEmpty(imageTitle)) {
            title.setVisibility(View.INVISIBLE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionTop)) {
            captionTop.setVisibility(View.GONE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionGolden)) {
            captionGolden.setVisibility(View.GONE);
        }

        if(!Strings.isNullOrEmpty(imageCaptionBottom)) {
            captionBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The image view is assigned in onCreateView, so calling this earlier fails; a tap runs the
     * document's LastPageTap events with empty render values.
     */
    public void addOnTapAction(NavFragment fragment, final NavDoc navDocument) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.executeEvents(navDocument.getNavEventSpecs(), NavEvent.NavEventType.LastPageTap, new RenderValues());
            }
        });
    }

    /**
     * The title is styled from the root directives, while each caption is styled from its
     * section's node, all under the "title" key.
     */
    protected void themeViews(JsonNode directives) {
        // set styles per template directive json
        Themer.themeTextView("title", title, directives);
        Themer.themeTextView("title", captionTop, directives.get("header_view"));
        Themer.themeTextView("title", captionGolden, directives.get("content_view"));
        Themer.themeTextView("title", captionBottom, directives.get("footer_view"));

        // each caption takes the alignment of the title directive of its section

        try {
            // If any node on this path is missing, get returns null and the resulting exception is
            // caught, leaving the layout alignment; values other than left and right add no rule.
            String alignment = directives.get("header_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionTop.getLayoutParams();

            if(alignment.equals("left")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            captionTop.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for top caption");
        }

        try {
            // This follows the same pattern for the golden caption, reading the alignment from the
            // content_view section.
            String alignment = directives.get("content_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();

            if(alignment.equals("left")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            captionGolden.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for golden caption");
        }

        try {
            // This follows the same pattern for the bottom caption, reading the alignment from the
            // footer_view section.
            String alignment = directives.get("footer_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionBottom.getLayoutParams();

            if(alignment.equals("left")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            captionBottom.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for bottom caption");
        }

    }

    public JsonNode getDirectives() {
        return mDirectives;
    }

    /**
     * Must be called before onCreateView for the directives to take effect.
     */
    public void setDirectives(JsonNode mDirectives) {
        this.mDirectives = mDirectives;
    }
}

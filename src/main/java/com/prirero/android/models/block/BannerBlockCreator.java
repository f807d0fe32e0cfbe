package com.prirero.android.models.block;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;

/**
 * Slider creator that, for banner-height blocks, sizes the content view to the template aspect
 * ratio and tags it as sticky.
 */
public class BannerBlockCreator extends SliderBlockCreator
{
    @Override
    public SliderBlockCreator setupBlockView()
    {
        if(getUiInfo().getHeight() == BlockInfo.UiInfo.Height.BANNER) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getLayoutParams();

            Resources resources = viewHolder.blockContentView.getContext().getResources();

            // get the template banner image's width and height -> calculate the aspect ratio
            int templateImageWidth = (int) resources.getDimension(R.dimen.banner_template_image_width);
            int templateImageHeight = (int) resources.getDimension(R.dimen.banner_template_image_height);

            // get the actual banner imageview width from layout
            // height = (width * templateHeight / templateWidth)
            int height = ((View) viewHolder.blockContentView.getParent()).getWidth() * templateImageHeight / templateImageWidth;

            layoutParams.height = height;

            // the banner block should be sticky on top if when provided.
            viewHolder.blockContentView.setTag(resources.getString(R.string.banner_block_sticky_string));
        }

        // Banner adjustments go on before the slider setup so the slider sees the final height.
        return super.setupBlockView();
    }
}

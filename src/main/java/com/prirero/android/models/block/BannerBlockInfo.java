/*
 * Reuses the slider block's data but supplies a BannerBlockCreator to build its view.
 */
package com.prirero.android.models.block;

public class BannerBlockInfo extends SliderBlockInfo
{
    private static final long serialVersionUID = -3513931311322026091L;


    @Override
    protected SliderBlockCreator getBlockCreatorInner()
    {
        return new BannerBlockCreator();
    }

}

package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Slider block whose fixed size pages are displayed inside a ViewPager.
 **/
public class SliderBlockInfo extends FixedSizeBlockInfo<SliderContent> {

    /**
     * Creates SliderBlockCreator, whose lazy data type is SliderBlockData.
     */
    private static final long serialVersionUID = -1276296503298663602L;

    @Override
    protected SliderBlockCreator getBlockCreatorInner() {
        return new SliderBlockCreator();
    }

    @Override
    public TypeReference<SliderBlockData> getLazyDataType() {
        return new TypeReference<SliderBlockData>() {};
    }

}

/*
 * Slider block data that adds a data source for the pages (key ds) and a slider config (key
 * config) to the plain string actions.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;

public class SliderBlockData extends SingleActionBlockData<SliderContent> {

    private static final long serialVersionUID = -6686240871961276775L;
    DataSource dataSource;
    SliderConfig sliderConfig;

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @JsonProperty("config")
    public void setSliderConfig(SliderConfig sliderConfig) {
        this.sliderConfig = sliderConfig;
    }

    public SourceLoader getSourceLoader() {
        // Builds a new SourceLoader from the data source on each call, passing a fixed label along
        // with it.
        return SourceLoader.forDataSource(dataSource, "sliderLazyBlockInfo's Ds");
    }

    public SliderConfig getSliderConfig() {
        return sliderConfig;
    }
}

/*
 * Lazily loaded list block data. Jackson sets the data source from ds and the right button actions
 * from right_button_actions, and getSourceLoader builds a loader from that source and the
 * content's title text.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;

import java.util.List;

public class ListBlockData extends SingleActionBlockData<ListContent> {

    private static final long serialVersionUID = -6686240871961276775L;
    DataSource dataSource;
    List<String> rightButtonActions;

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @JsonProperty("right_button_actions")
    public void setRightButtonActions(List<String> rightButtonActions) {
        this.rightButtonActions = rightButtonActions;
    }

    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(dataSource, content.getTitleText());
    }

    /**
     * Null when the JSON omits right_button_actions; ListBlockCreator.setupActions treats null the
     * same as an empty list.
     */
    public List<String> getRightButtonActions() {
        return rightButtonActions;
    }

}

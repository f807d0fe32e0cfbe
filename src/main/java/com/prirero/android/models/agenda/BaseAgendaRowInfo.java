/*
 * Common JSON model for agenda rows. Jackson reads row_type to choose RegularAgendaRowInfo,
 * BannerAgendaRowInfo or MasterAgendaRowInfo, and because the type id is visible it is also stored
 * in rowType. Fields bind directly since getter and setter detection is off. Subclasses implement
 * bindToViewholder from the adapter's AgendaBinder interface to draw themselves.
 */
package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Getters and setters are ignored by Jackson, so only the annotated fields are mapped and getters
 * such as getNextPage add no extra properties.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY,
        use = JsonTypeInfo.Id.NAME,
        property = BaseAgendaRowInfo.ROW_TYPE,
        visible = true,
        defaultImpl = BaseAgendaRowInfo.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = RegularAgendaRowInfo.class, name = "regular"),
        @JsonSubTypes.Type(value = BannerAgendaRowInfo.class, name = "banner"),
        @JsonSubTypes.Type(value = MasterAgendaRowInfo.class, name = "master")
})
public abstract class BaseAgendaRowInfo implements AgendaDayRecyclerAdapter.AgendaBinder, Serializable {

    private static final long         serialVersionUID  = -7099956628142105156L;
    
    // Filled from the same key used as the subtype id; AgendaRowType.fromTypeString later turns it
    // into a layout and holder choice.
    @JsonProperty(value = "row_type")
    protected String rowType;

    @JsonProperty(value = "id")
    protected String id;
    
    @JsonProperty(value = "title")
    protected String title;
    
    @JsonProperty(value = "start")
    protected String start;
    
    @JsonProperty(value = "end")
    protected String end;

    @JsonProperty(value = "next_page")
    protected Map<String, Object> nextPage;
    
    // Each action is a raw JSON object; when a child row inside a master row is tapped, every
    // entry is copied and passed to NavEventsUtils.runEvent.
    @JsonProperty(value = "actions")
    protected List<Map<String, Object>> actions;

    public static final String        ROW_TYPE_MASTER   = "master";
    // JSON key that @JsonTypeInfo above reads as the subtype id.
    public static final String        ROW_TYPE          = "row_type";

    public BaseAgendaRowInfo() {

    }

    public String getRowType() {
        return rowType;
    }

    public String getId() {
        return id;
    }
    
    public String getStart() {
        return start;
    }
    
    public String getEnd() {
        return end;
    }

    public Map<String, Object> getNextPage() {
        return nextPage;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }
}

/*
 * Jackson-mapped model of a navigation document, where the "navtype" property picks the concrete
 * subclass from the subtype table and a document without that property is read as NavDoc itself.
 * The getters fill in defaults so callers rarely see null: an empty id, an empty context map, a
 * fresh empty RenderInfo, and lists created on first access. Rendering takes a named template from
 * the render "mapping" and runs it through MustacheHelper with the document as the model, while
 * the title is rendered against the i18n values instead. Data loading goes through
 * getSourceLoader, which joins the "ds" DataSource, the context map and the id. Equality and
 * hashing look only at id, datasource and the render object.
 */
package com.prirero.android.models.navdoc;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.NavFragmentType;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.actions.NavigationBarAction;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Getters and setters are not auto-detected, so only annotated fields and annotated accessors map
 * to JSON; setTitle and setFullscreen, for example, play no part in parsing.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = NavType.NAV_DOC_PROPERTY_NAME,
        visible = true,
        defaultImpl = NavDoc.class
)
@JsonSubTypes({
        // Several type names share one class, such as CONVERSATION and NEW_MESSAGE both giving
        // MessageNavDoc, and BLOCKS gives plain NavDoc.
        @JsonSubTypes.Type(value = NoteNavDoc.class, name = NavType.NOTE),
        @JsonSubTypes.Type(value = MessageNavDoc.class, name = NavType.CONVERSATION),
        @JsonSubTypes.Type(value = MessageNavDoc.class, name = NavType.NEW_MESSAGE),
        @JsonSubTypes.Type(value = MeetingNavDoc.class, name = NavType.NEW_MEETING),
        @JsonSubTypes.Type(value = CameraNavDoc.class, name = NavType.CAMERA),
        @JsonSubTypes.Type(value = DecoratedNavDoc.class, name = NavType.SEARCH),
        @JsonSubTypes.Type(value = NavDoc.class, name = NavType.BLOCKS),
        @JsonSubTypes.Type(value = BlocksListNavDoc.class, name = NavType.BLOCKS_LIST),
        @JsonSubTypes.Type(value = DecoratedNavDoc.class, name = NavType.LIST),
        @JsonSubTypes.Type(value = WebViewNavDoc.class, name = NavType.WEBVIEW),
        @JsonSubTypes.Type(value = WebViewNavDoc.class, name = NavType.VR),
        @JsonSubTypes.Type(value = WebViewNavDoc.class, name = NavType.MAIL),
        @JsonSubTypes.Type(value = WebViewNavDoc.class, name = NavType.SCAN),
        @JsonSubTypes.Type(value = ScannerNavDoc.class, name = NavType.SCANNER),
        @JsonSubTypes.Type(value = VoteCommentNavDoc.class, name = NavType.VOTE_COMMENT),
        @JsonSubTypes.Type(value = DocumentNavDoc.class, name = NavType.DOCUMENT),
        @JsonSubTypes.Type(value = MediaNavDoc.class, name = NavType.MEDIA),
        @JsonSubTypes.Type(value = MediaGalleryNavDoc.class, name = NavType.MEDIA_GALLERY_GRID),
        @JsonSubTypes.Type(value = MediaGalleryNavDoc.class, name = NavType.MEDIA_GALLERY_FULLSCREEN),
        @JsonSubTypes.Type(value = SessionsNavDoc.class, name = NavType.SESSIONS_LIST),
        @JsonSubTypes.Type(value = AgendaNavDoc.class, name = NavType.AGENDA),
        @JsonSubTypes.Type(value = BottomNavDoc.class, name = NavType.BOTTOM_NAV),
        @JsonSubTypes.Type(value = EnumNavDoc.class, name = NavType.ENUM),
        @JsonSubTypes.Type(value = ArNavDoc.class, name = NavType.AR),
})
public class NavDoc extends PrireRoDocument implements Serializable {

    private static final long serialVersionUID = 4796600871401286794L;

    protected static final String TAG = NavDoc.class.getSimpleName();

    // Because the type info is declared visible, the type id that chose the subclass is also
    // copied into this field, where getNavType reads it.
    @JsonProperty("navtype")
    private String navtype;

    @JsonProperty("i18n")
    private Map<String, Object> i18n;

    @JsonProperty("ds")
    private DataSource datasource;

    // getDsContext prefers this map and uses parentContext only when this one is null.
    @JsonProperty("_ds_ctx")
    private Map<String, Object> dsContext;

    @JsonProperty("_parent_ctx")
    @Deprecated
    private Map<String, Object> parentContext;

    @JsonProperty("render")
    private RenderInfo baseRender;

    @JsonProperty("analytic_params")
    private Map<String, Object> analyticParams;

    // Not mapped directly; it is filled and exposed through the annotated "on" setter and getter.
    private ArrayList<NavEvent> navEventSpecs;

    @JsonProperty("nav_bar_actions")
    private ArrayList<NavigationBarAction> navigationBarActions;

    // -1 means no index; "_parent_nav_id" sets it through the Object overload.
    private int bottomNavIndex = -1;

    @JsonProperty("title")
    private String title;

    // Boxed so that an absent value stays null, which isFullscreen then reads as false.
    @JsonProperty("fullscreen")
    private Boolean fullscreen;

    @JsonProperty("topbarhidden")
    private boolean topBarHidden;

    @JsonProperty("toolbar")
    private List<ToolbarItem> toolbar;

    // Raw "theme" map, converted into navThemeOverride on first request.
    private Map navThemeOverrideMap;
    
    // Transient, so after Java deserialization it is null again and gets rebuilt from
    // navThemeOverrideMap on the next call.
    private transient JsonNode navThemeOverride;

    @Override
    public String getId() {
        String id = super.getId();
        // A missing id becomes "", so getBreadcrumbName and the log messages show an empty string
        // instead of "null".
        if (id == null) {
            id = "";
        }
        return id;
    }

    public CharSequence render(String name) {
        // Looks up the named template in the render mapping, converts it with CouchTyper, and
        // renders it with this document as the Mustache context.
        return MustacheHelper.execute(getMustacheTemplate(name), this);
    }

    /**
     * Parses each raw "on" entry into a {@link NavEvent}; entries that fail to parse are logged and skipped.
     */
    @SuppressWarnings("unused")
    @JsonProperty("on")
    public void setNavEventSpecs(ArrayList<Object> navEventSpecsRaw) {
        // Each entry is converted on its own, so one malformed entry is logged and dropped while
        // the others are still kept.
        for (Object rawNavEventSpec : navEventSpecsRaw) {
            try {
                NavEvent navEvent = ObjectMapperFactory.getObjectMapper().convertValue(rawNavEventSpec, NavEvent.class);

                // The list is created only on the first successful parse, so if every entry fails
                // the field stays null until getNavEventSpecs creates it.
                if (navEventSpecs == null) {
                    navEventSpecs = new ArrayList<>();
                }
                navEventSpecs.add(navEvent);

            } catch (IllegalArgumentException iae) {
                PrireRoLog.e(TAG, "Unable to parse NavEvent for " + getId(), iae);
            }
        }
    }

    @JsonProperty("on")
    public ArrayList<NavEvent> getNavEventSpecs() {
        // Creates the list on demand, so callers always receive a live, mutable list that is
        // stored on this document.
        if (navEventSpecs == null) {
            navEventSpecs = new ArrayList<>();
        }
        return navEventSpecs;
    }

    public DataSource getDataSource() {
        return datasource;
    }

    public void setDataSource(DataSource dataSource) {
        datasource = dataSource;
    }

    public String getDataSourceMapping(String key) {
        // Needs a data source to be set; otherwise the call throws a NullPointerException.
        return datasource.getMapping(key);
    }

    @NonNull
    public Map<String, Object> getDsContext() {
        // Falls back from "_ds_ctx" to the older "_parent_ctx" and then to an immutable empty map,
        // so the result is never null.
        return dsContext != null ? dsContext :
                (parentContext != null) ? parentContext : Collections.<String, Object>emptyMap();
    }

    public String getMustacheTemplate(String name) {
        return CouchTyper.toString(getMustacheTemplates().get(name));
    }

    public Map<String, Object> getMustacheTemplates() {
        // Goes through getRenderInfo, which subclasses override, so the templates come from
        // whichever render object the subclass parsed.
        return getRenderInfo().getMustacheTemplates();
    }

    public String getTitle() {
        // A null or empty title returns "" without running Mustache; any other title is treated as
        // a template whose values come from the i18n map.
        return Strings.isNullOrEmpty(title) ? "" : MustacheHelper.execute(title, new RenderValues(i18n));
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public boolean isFullscreen() {
        // Null, meaning the flag was absent, reads as false.
        return CouchTyper.toBoolean(fullscreen, false);
    }

    public boolean isTopBarHidden() {
        return topBarHidden;
    }

    public void setFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
    }

    public ArrayList<NavigationBarAction> getNavigationBarActions() {
        // Created lazily, like the event list, so the result is never null.
        if (navigationBarActions == null) {
            navigationBarActions = new ArrayList<>();
        }

        return navigationBarActions;
    }

    public String getBreadcrumbName() {
        // For example, title "Home" and id "abc" give "Home (abc)".
        return getTitle() + " (" + getId() + ")";
    }

    public NavFragmentType getNavType() {
        // Converts the raw type id that Jackson copied into navtype.
        return NavFragmentType.fromString(navtype);
    }

    public Map<String, Object> getI18n() {
        return i18n;
    }

    @JsonIgnore
    public JsonNode getNavThemeOverride() {
        // With no theme the result is MissingNode, so callers can query paths without checking for
        // null.
        if (navThemeOverrideMap == null) {
            return MissingNode.getInstance();
        }

        // The conversion runs once and its result is cached in the transient field.
        if (navThemeOverride == null) {
            navThemeOverride = ObjectMapperFactory.getObjectMapper().convertValue(navThemeOverrideMap, JsonNode.class);
        }
        return navThemeOverride;
    }

    @JsonProperty("theme")
    public void setNavThemeOverrideMap(Map themeMap) {
        navThemeOverrideMap = themeMap;
    }

    public RenderInfo getRenderInfo() {
        // When there is no "render" object, each call returns a new empty RenderInfo, so changes
        // made to it are not kept.
        return (baseRender != null) ? baseRender : new RenderInfo();
    }

    public List<ToolbarItem> getToolbar() {
        return toolbar;
    }

    public SourceLoader getSourceLoader() {
        // Joins the data source, the context map with its fallbacks, and the id into a loader.
        return SourceLoader.forDataSource(getDataSource(), getDsContext(), getId());
    }

    public Map<String, Object> getAnalyticParams() {
        return analyticParams;
    }

    public int getBottomNavIndex() {
        return bottomNavIndex;
    }

    public void setBottomNavIndex(int index) {
        bottomNavIndex = index;
    }

    @JsonProperty("_parent_nav_id")
    void setBottomNavIndex(Object index) {
        bottomNavIndex = CouchTyper.toInt(index, -1);
    }

    @Override
    public String toString() {
        // Null entries are left out; subclasses add entries by overriding getStringHelper.
        return getStringHelper().omitNullValues().toString();
    }

    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("title", title)
                .add("datasource", datasource)
                .add("mustacheTemplates", getRenderInfo().getMustacheTemplates());
    }

    @Override
    public int hashCode() {
        // Uses the raw id field, not getId(), which keeps it in step with equals.
        return com.google.common.base.Objects.hashCode(id, datasource, baseRender);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses instanceof, so a subclass instance can equal a plain NavDoc with the same id,
        // datasource and render object.
        if (!(obj instanceof NavDoc)) return false;

        NavDoc other = (NavDoc) obj;

        return com.google.common.base.Objects.equal(this.id, other.id)
                && com.google.common.base.Objects.equal(this.datasource, other.datasource)
                && com.google.common.base.Objects.equal(this.baseRender, other.baseRender);
    }

    // Field auto-detection is off, so mustacheTemplates is filled only through the "mapping"
    // setter, while paginationTemplates is mapped by its explicit annotation.
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    public static class RenderInfo implements Serializable {

        private static final long serialVersionUID = -5080584483079433489L;

        Map<String, Object> mustacheTemplates;

        @JsonProperty("pagination")
        private PaginationTemplates paginationTemplates;

        public PaginationTemplates getPaginationTemplates() {
            // A missing "pagination" object gives a fresh instance whose getters all return null.
            return (paginationTemplates != null) ? paginationTemplates : new PaginationTemplates();
        }

        public Map<String, Object> getMustacheTemplates() {
            //noinspection unchecked
            return (mustacheTemplates != null) ? mustacheTemplates : ImmutableMap.of();
        }

        @JsonProperty("mapping")
        public void setMustacheTemplates(Map<String, Object> templatesMap) {
            mustacheTemplates = templatesMap;
        }

        /**
         * Holds the strings read from the "pagination" object, one field per JSON key.
         */
        public static class PaginationTemplates implements Serializable {

            private static final long serialVersionUID = -6243139660675517042L;

            @JsonProperty("key")
            private String key;

            @JsonProperty("startpage_key")
            private String startPageKey;

            @JsonProperty("title")
            private String title;

            @JsonProperty("start_time")
            private String startTime;

            @JsonProperty("timeframe_start")
            private String timeframeStart;

            @JsonProperty("selected_start_time")
            private String selectedStartTime;

            @JsonProperty("end_time")
            private String endTime;

            @JsonProperty("timeframe_end")
            private String timeframeEnd;

            @JsonProperty("day_start")
            private String dayStart;

            @JsonProperty("day_end")
            private String dayEnd;

            public String getKey() { return key; }

            public String getTitle() { return title; }

            public String getStartPageKey() { return startPageKey; }

            public String getStartTime() { return startTime; }

            public String getEndTime() { return endTime; }

            public String getDayStart() { return dayStart; }

            public String getDayEnd() { return dayEnd; }

            public String getTimeframeStart() {
                return timeframeStart;
            }

            public String getTimeframeEnd() {
                return timeframeEnd;
            }

            public String getSelectedStartTime() {
                return selectedStartTime;
            }
        }
    }
}

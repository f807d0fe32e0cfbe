/*
 * Reads search, filter and empty-state placeholder settings for a navigation document from JSON.
 * The search template comes from "search_template" when that is non-empty, and otherwise from the
 * "template" entry of the first map in the older "search" list. isSearchable depends only on that
 * resolved template. Filter settings arrive through a package-private setter that drops reset
 * entries before keeping the list.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.NoDataPlaceholder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchableAndFilterableNavDoc extends RenderableNavDoc {

	private static final long serialVersionUID = -6928623734956856407L;

    @JsonProperty("search_template")
    private String searchTemplate;

    @Deprecated
	@JsonProperty("search")
	private List<Map<String, String>> searchScope;

    /**
     * Ignored on the field itself and filled only through the "filter" setter below.
     */
    @JsonIgnore
    private List<FilterSettings> filterSettings;

    @JsonProperty("nocontent")
    private NoDataPlaceholder nothingFoundPlaceholder;

    /**
     * "nocontent" and "noresult" fill two separate placeholders that are returned by their own
     * getters.
     */
    @JsonProperty("noresult")
    NoDataPlaceholder nothingMatchPlaceholder;

    public SearchableAndFilterableNavDoc() {
    }

    /**
     * Do not persist RESET filter settings: they are removed before storing.
     */
    @JsonProperty("filter")
    void setFilterSettingsPersistent(List<FilterSettings> filterSettings) {
        // Removes reset entries in place through the iterator, which avoids a
        // ConcurrentModificationException; the incoming list is changed and then kept, so it must
        // support removal, and a null list throws NullPointerException.
        Iterator<FilterSettings> iterator = filterSettings.iterator();
        while (iterator.hasNext()) {
            FilterSettings f = iterator.next();
            if (f.isReset()) {
                iterator.remove();
            }
        }

        this.filterSettings = filterSettings;
    }

    public List<FilterSettings> getFilterSettings() {
		return filterSettings;
	}

    public NoDataPlaceholder getNothingFoundPlaceholder() {
        return nothingFoundPlaceholder;
    }

    public NoDataPlaceholder getNothingMatchPlaceholder() {
        return nothingMatchPlaceholder;
    }

    public boolean isSearchable() {
        // For example, an empty "search_template" with "search" [{"template":"q"}] resolves to
        // "q", so the document is searchable.
        return !Strings.isNullOrEmpty(getSearchTemplate());
    }

    public String getSearchTemplate() {
        return !Strings.isNullOrEmpty(getNewSearchTemplate()) ? getNewSearchTemplate() : getDeprecatedSearchTemplate();
    }

    @Deprecated
    protected String getDeprecatedSearchTemplate() {
        // Only the first map in the list is read; a missing "template" key there gives null.
        return (searchScope != null && !searchScope.isEmpty()) ? searchScope.get(0).get("template") : null;
    }

    protected String getNewSearchTemplate() {
        return searchTemplate;
    }
}

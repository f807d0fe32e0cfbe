// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Settings of the SDK's own activity: the fragment configuration plus the menu's items. */
public class PdfActivityConfiguration {
    public static final int SEARCH_INLINE = 1;
    public static final int SEARCH_MODULAR = 2;

    private PdfConfiguration configuration;
    private int page;
    private int searchType = SEARCH_MODULAR;
    private boolean searchEnabled = true;
    private boolean thumbnailGridEnabled = true;
    private boolean shareEnabled = true;
    private boolean outlineEnabled = true;
    private boolean annotationListEnabled = true;
    private boolean bookmarkListEnabled = true;
    private boolean settingsItemEnabled = true;

    PdfActivityConfiguration() {
    }

    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public int getPage() {
        return page;
    }

    public int getSearchType() {
        return searchType;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isThumbnailGridEnabled() {
        return thumbnailGridEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public boolean isAnnotationListEnabled() {
        return annotationListEnabled;
    }

    public boolean isBookmarkListEnabled() {
        return bookmarkListEnabled;
    }

    public boolean isSettingsItemEnabled() {
        return settingsItemEnabled;
    }

    public static class Builder {
        private final PdfActivityConfiguration c = new PdfActivityConfiguration();

        public Builder(@NonNull Context context) {
            c.configuration = new PdfConfiguration.Builder().build();
        }

        public Builder(@NonNull PdfActivityConfiguration from) {
            c.configuration = from.configuration;
            c.page = from.page;
            c.searchType = from.searchType;
            c.searchEnabled = from.searchEnabled;
            c.thumbnailGridEnabled = from.thumbnailGridEnabled;
            c.shareEnabled = from.shareEnabled;
            c.outlineEnabled = from.outlineEnabled;
            c.annotationListEnabled = from.annotationListEnabled;
            c.bookmarkListEnabled = from.bookmarkListEnabled;
            c.settingsItemEnabled = from.settingsItemEnabled;
        }

        public Builder page(int page) {
            c.page = page;
            return this;
        }

        public PdfActivityConfiguration build() {
            PdfActivityConfiguration built = new PdfActivityConfiguration();
            built.configuration = c.configuration;
            built.page = c.page;
            built.searchType = c.searchType;
            built.searchEnabled = c.searchEnabled;
            built.thumbnailGridEnabled = c.thumbnailGridEnabled;
            built.shareEnabled = c.shareEnabled;
            built.outlineEnabled = c.outlineEnabled;
            built.annotationListEnabled = c.annotationListEnabled;
            built.bookmarkListEnabled = c.bookmarkListEnabled;
            built.settingsItemEnabled = c.settingsItemEnabled;
            return built;
        }
    }
}

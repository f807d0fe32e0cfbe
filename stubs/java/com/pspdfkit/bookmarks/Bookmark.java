// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/** A bookmarked page, optionally named. */
public class Bookmark {
    @NonNull private final String uuid;
    @Nullable private String name;
    private final int pageIndex;

    public Bookmark(int pageIndex) {
        this(null, pageIndex);
    }

    public Bookmark(@Nullable String name, int pageIndex) {
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}

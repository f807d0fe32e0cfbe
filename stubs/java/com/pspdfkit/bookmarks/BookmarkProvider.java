// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The bookmarks of one document, kept in memory while it is open. */
public class BookmarkProvider {
    @NonNull private final DocumentReference document;
    private final List<Bookmark> bookmarks = new ArrayList<>();

    public BookmarkProvider(@NonNull DocumentReference document) {
        this.document = document;
    }

    @NonNull
    public List<Bookmark> getBookmarks() {
        return Collections.unmodifiableList(bookmarks);
    }

    public boolean addBookmark(@NonNull Bookmark bookmark) {
        if (bookmark.getPageIndex() < 0 || bookmark.getPageIndex() >= document.getPageCount()) {
            return false;
        }
        return bookmarks.add(bookmark);
    }

    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        return bookmarks.remove(bookmark);
    }
}

/*
 * Keys shared by the gallery fragments: bundle argument names, the data source params key for a
 * page request, and the shared element transition name prefix.
 */
package com.prirero.android.fragments.media;

public class MediaGalleryConstants {

    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_MEDIA_ITEM = "mediaItem";
    public static final String EXTRA_START_POSITION = "startPosition";
    public static final String EXTRA_TOOLBAR_TITLE = "toolbarTitle";

    public static final String KEY_PAGE = "page";

    public static final String TRANSITION_NAME_PREFIX = "galleryTransition-";
}

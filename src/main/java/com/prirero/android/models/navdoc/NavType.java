/*
 * String constants for the values of the "navtype" property. NavDoc uses them as the type names in
 * its subtype table, and it uses NAV_DOC_PROPERTY_NAME as the type property.
 */
package com.prirero.android.models.navdoc;

public class NavType {

    static final String NAV_DOC_PROPERTY_NAME = "navtype";

    public static final String NOTE = "note_nav";

    public static final String CONVERSATION = "conversation_nav";

    public static final String NEW_MESSAGE = "newmessage_nav";

    public static final String NEW_MEETING = "newmeeting_nav";

    public static final String CAMERA = "camera_nav";

    public static final String SEARCH = "search_nav";

    public static final String BLOCKS = "blocks_nav";

    public static final String BLOCKS_LIST = "blocks_list_nav";

    /**
     * CAROUSEL, PUSH_VOTING and LOADING have no entry in NavDoc's subtype table.
     */
    public static final String CAROUSEL = "carousel_nav";

    public static final String LIST = "list_nav";

    public static final String WEBVIEW = "webview_nav";

    public static final String VR = "vr_nav";

    public static final String MAIL = "mail_nav";

    public static final String SCAN = "scan_nav";

    public static final String SCANNER = "scanner_nav";

    public static final String VOTE_COMMENT = "votecomment_nav";

    public static final String DOCUMENT = "document_nav";

    public static final String MEDIA = "media_nav";

    public static final String PUSH_VOTING = "push_voting_nav";

    public static final String SESSIONS_LIST = "sessionslist_nav";

    public static final String AGENDA = "agenda_nav";

    public static final String LOADING = "downloading_nav";

    public static final String MEDIA_GALLERY_GRID = "media_gallery_grid_nav";

    public static final String MEDIA_GALLERY_FULLSCREEN = "media_gallery_fullscreen_nav";

    public static final String BOTTOM_NAV = "navigation_bar_nav";

    public static final String ENUM = "enum_nav";

    public static final String AR = "ar_nav";

}

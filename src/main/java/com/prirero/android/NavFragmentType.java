/*
 * Converts nav strings into the fragment classes that display them. fromString scans every
 * constant for an exact, case-sensitive match on its nav string and falls back to UNKNOWN. UNKNOWN
 * carries a null fragment class, so callers reading getFragmentClass must handle that case.
 * toString returns the nav string rather than the constant name, so the string form round-trips
 * through fromString.
 */
package com.prirero.android;

import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.CameraNavFragment;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.MailNavFragment;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.NewMeetingNavFragment;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.fragments.NoteNavFragment;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.ScannerNavFragment;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.fragments.media.MediaGalleryFullscreenNavFragment;
import com.prirero.android.fragments.media.MediaGalleryGridNavFragment;

/**
 * Enumeration of nav types, each mapping a nav string to the NavFragment class that shows it.
 */
public enum NavFragmentType {
  EnumNav("enum_nav", EnumNavFragment.class),
  BlocksNav("blocks_nav", BlocksNavFragment.class),
  /**
   * Lookup goes by the string, not the constant name: "blocks_list_nav" resolves here, while
   * "BetterBlocksNav" resolves to UNKNOWN.
   */
  BetterBlocksNav("blocks_list_nav", BlocksListNavFragment.class),
  CameraNav("camera_nav", CameraNavFragment.class),
  ConversationNav("conversation_nav", ConversationNavFragment.class),
  CarouselNav("carousel_nav", CarouselNavFragment.class),
  ListNav("list_nav", ListNavFragment.class),
  MailNav("mail_nav", MailNavFragment.class),
  NoteNav("note_nav", NoteNavFragment.class),
  NewMessageNav("newmessage_nav", NewMessageNavFragment.class),
  NewMeetingNav("newmeeting_nav", NewMeetingNavFragment.class),
  SearchNav("search_nav", SearchNavFragment.class),
  ScanNav("scan_nav", ScanNavFragment.class),
  ScannerNav("scanner_nav", ScannerNavFragment.class),
  SessionsNav("sessionslist_nav", SessionsNavFragment.class),
  AgendaNav("agenda_nav", AgendaNavFragment.class),
  WebViewNav("webview_nav", WebViewNavFragment.class),
  VoteCommentNav("votecomment_nav", VoteCommentNavFragment.class),
  PushVote("push_voting_nav", PushVoteNavFragment.class),
  VrNav("vr_nav", VrNavFragment.class),
  DocumentNav("document_nav", DocumentNavFragment.class),
  MediaNav("media_nav", MediaNavFragment.class),
  MediaGridNav("media_gallery_grid_nav", MediaGalleryGridNavFragment.class),
  MediaFullscreenNav("media_gallery_fullscreen_nav", MediaGalleryFullscreenNavFragment.class),
  /**
   * The string "downloading_nav" selects LoadingFragment, so the constant name and its nav string
   * differ here.
   */
  LoadingNav("downloading_nav", LoadingFragment.class),

  /**
   * Its empty nav string means fromString("") returns UNKNOWN through the loop match, the same
   * result as the fallback.
   */
  UNKNOWN("", null);

  protected String navString;
  protected Class<? extends NavFragment> fragmentClass;

  /**
   * Each constant's nav string and class are fixed here at class initialisation.
   */
  NavFragmentType(String _navString, Class<? extends NavFragment> fragment) {
    navString = _navString;
    fragmentClass = fragment;
  }

  public String getNavString() {
    return navString;
  }

  public Class<? extends NavFragment> getFragmentClass() {
    return fragmentClass;
  }

  /**
   * Because of this override, valueOf(x.toString()) fails for most constants; fromString is the
   * matching inverse.
   */
  @Override
  public String toString() {
    return navString;
  }

  /**
   * Nav strings are all distinct, so at most one constant matches and iteration order does not
   * affect the result.
   */
  public static NavFragmentType fromString(String value) {
    for (NavFragmentType enumItem : NavFragmentType.values()) {
      // Calling equals on the stored string makes a null value safe: equals(null) is false, so
      // null yields UNKNOWN.
      if (enumItem.navString.equals(value))
        return enumItem;
    }

    // Reached for null or any unlisted string, for example "Enum_Nav", which differs from
    // "enum_nav" in case.
    return NavFragmentType.UNKNOWN;
  }
}

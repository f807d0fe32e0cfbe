/*
 * Value holder that carries a support-library fragment together with its tag and a full-screen
 * flag. All three are fixed at construction and only read afterwards.
 */
package com.prirero.android.lock.data;

import android.support.v4.app.Fragment;

public class PendingNavFragment {

  private Fragment fragment;
  private String tag;
  private boolean isFullScreen;

  public PendingNavFragment(Fragment fragment, String tag, boolean isFullScreen) {
    this.fragment = fragment;
    this.tag = tag;
    this.isFullScreen = isFullScreen;
  }

  public Fragment getFragment() {
    return fragment;
  }

  public String getTag() {
    return tag;
  }

  public boolean isFullScreen() {
    return isFullScreen;
  }
}

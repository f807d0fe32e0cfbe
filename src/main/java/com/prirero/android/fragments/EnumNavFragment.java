/*
 * Shows an enum nav document through an EnumFragmentView and keeps it current when documents
 * change. The reload triggers are gathered from the data source of every header and element.
 * Changes arrive through a delayed reload receiver that forwards to onNotify and
 * onDocumentChanged. For the home fragment, whose id is "nav_home1", a change re-reads the
 * document from the event database on a background task before rebuilding; any other fragment just
 * rebuilds from the document it already holds.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.EnumFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.List;

public class EnumNavFragment extends NavFragment<EnumNavDoc, EnumFragmentView> {

  protected static final String TAG = EnumNavFragment.class.getSimpleName();

  protected final PrireRoApplication mApp = PrireRoApplication.getInstance();

  /**
   * The view wrapper used by onCreateView and by every reload path.
   */
  protected EnumFragmentView mView;

  protected boolean mDualColumn = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActionBar() != null) {
      getActionBar().show();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    ViewGroup view = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_enum_nav);

    mView = new EnumFragmentView(this, getNavDoc(), view);
    mView.setupViews();
    return mView.getView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // In dual-pane mode the options menu is rebuilt whenever the home fragment is shown or hidden,
    // and onPause does the same.
    if (isEnumHomeFragment() && mApp.isDualPanes()) {
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isEnumHomeFragment() && mApp.isDualPanes()) {
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  protected ReloadTriggers getReloadTriggers() {
    // Starts from the base triggers and adds those of each header and element data source; entries
    // without a data source add nothing.
    ReloadTriggers reloadTriggers = super.getReloadTriggers();
    if (getNavDoc() != null) {

      for (NavDoc header : getNavDoc().getHeaders()) {
        DataSource ds = header.getDataSource();

        if (ds != null) {
          reloadTriggers.addAll(ds.getReloadTriggers());
        }
      }

      for (NavDoc element : getNavDoc().getElements()) {
        DataSource ds = element.getDataSource();

        if (ds != null) {
          reloadTriggers.addAll(ds.getReloadTriggers());
        }
      }
    }

    return reloadTriggers;
  }

  protected boolean isEnumHomeFragment() {
    // A null nav doc counts as not home, and the id is compared ignoring case, so "NAV_HOME1" also
    // matches.
    return getNavDoc() == null ? false : "nav_home1"
        .equalsIgnoreCase(getNavDoc().getId());
  }

  @Override
  @NonNull
  protected BaseAppReloadReceiver getAppReloadReceiver() {
    // Both receiver callbacks are passed straight to this fragment's methods.
    return new DelayedAppReloadReceiver() {
      @Override
      protected void onNotify() {
        EnumNavFragment.this.onNotify();
      }

      @Override
      protected void onDocumentChanged(List<HashMap<String, Object>> changedDocs) {
        EnumNavFragment.this.onDocumentChanged(changedDocs);
      }
    };
  }

  @Override
  protected void onReloadTriggered() {
    // Do nothing
  }

  protected void onDocumentChanged(List<HashMap<String, Object>> changedDoc) {
    if (isEnumHomeFragment()) {
      // The home document is re-read from the database, whereas the other branch rebuilds from the
      // document already held in memory.
      new EnumNavReloader().execute();
    } else {
      mView.setupViews();
    }
  }

  protected void onNotify() {
    mView.setupViews();
  }

  protected class EnumNavReloader extends SimpleTask {
    protected EnumNavDoc doc;

    @Override
    protected void doInBackground() throws Exception {
      // The id is read on the background thread; when it is null, doc stays null and onSuccess
      // passes null on.
      String id = EnumNavFragment.this.getNavDoc().getId();

      if (id != null) {
        doc = mApp.getActiveEvent().getEventDatabase()
            .get(EnumNavDoc.class, id);
      }
    }

    @Override
    protected void onSuccess() {
      // The fragment and its view both get the new document before the rebuild, so later reloads
      // use the same document the view shows.
      EnumNavFragment.this.setNavDoc(doc);
      EnumNavFragment.this.mView.setNavDoc(doc);
      EnumNavFragment.this.mView.setupViews();
    }
  }
}

/*
 * Shows a bottom navigation bar whose tabs come from the active event's bottom nav doc.
 * onCreateView builds the view with a tab listener, loads the items and registers a receiver for
 * NAV_EVENT broadcasts. Loading converts each source object into a BottomNavItem, numbers it by
 * its index, lets the view display the items and then reselects the tab on top of the static
 * navBackstack. Selecting a new tab runs each of its actions with the tab position added as a
 * param. An app reload notification loads the items again, and each item can load a badge count
 * and refresh it on its own reload triggers.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.SimpleAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.ui.views.BottomNavigationFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class BottomNavigationNavFragment extends NavFragment<BottomNavDoc, BottomNavigationFragmentView> {

  public static final String BOTTOM_NAV_HIDDEN_REMOVED = "BottomNavigationNavFragment#hiddenOrRemoved";
  public static final String BOTTOM_NAV_SHOWN = "BottomNavigationNavFragment#shown";
  public static final String NAV_EVENT = "BottomNavigationNavFragment#navEvent";
  /**
   * Param key that carries the selected tab position into a tab's actions; runscript actions get
   * it under "_nav_id" instead.
   */
  public static final String BOTTOM_NAV_ITEM_INDEX = "_parent_nav_id";
  //shared across fragment instances
  public static Stack<Integer> navBackstack = new Stack<>();

  public static final int BOTTOM_NAV_INDEX_ITEM_UNDEFINED = -1;

  private List<BottomNavItem> navItems = new ArrayList<>();

  /**
   * On each NAV_EVENT, any snackbar is dismissed and the tab on top of navBackstack is reselected,
   * or the first tab when the stack is empty.
   */
  private BroadcastReceiver navEventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      dismissSnackbar();

      //if backstack is empty, go to first item
      if (navBackstack.size() == 0) {
        view.getViewHolder().bottomNavigationView.setCurrentItem(0, false);
      } else {
        if (navBackstack.peek() == BOTTOM_NAV_INDEX_ITEM_UNDEFINED) {
          view.getViewHolder().bottomNavigationView.setCurrentItem(BOTTOM_NAV_INDEX_ITEM_UNDEFINED, false);
        } else {
          view.getViewHolder().bottomNavigationView.setCurrentItem(navBackstack.peek(), false);
        }
      }
    }
  };

  private Snackbar snackbar;

  /**
   * The nav doc is set, and also stored in the arguments, only when the app has an active event.
   */
  public BottomNavigationNavFragment() {
    if (mApp.getActiveEvent() != null) {
      BottomNavDoc navDoc = mApp.getActiveEvent().getBottomNavDoc();
      setNavDoc(navDoc);
      setArgumentsNavDoc(navDoc);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setOwnToolbar(false);

    View rootView = inflater.inflate(R.layout.fragment_bottom_nav, container, false);
    view = new BottomNavigationFragmentView(this, getNavDoc(), rootView, new AHBottomNavigation.OnTabSelectedListener() {
      @Override
      public boolean onTabSelected(int position, boolean wasSelected) {

        // Runs actions only when items are loaded and the tapped tab was not already selected;
        // both branches return false.
        if (navItems != null && !navItems.isEmpty() && !wasSelected) {

          //we need to find an item by position
          BottomNavItem currentItem = null;
          // Positions were assigned from load order, so the item loaded third has position 2.
          for (BottomNavItem item : navItems) {
            if (item.getPosition() == position) {
              currentItem = item;
              break;
            }
          }

          if (currentItem != null) {
            if (currentItem.getActions() != null) {
              for (Map<String, Object> action : currentItem.getActions()) {
                //action in BottomNavItem
                //at each action execution we add item position to action params
                PrireRoFunction.addParam(action, new Pair<>("runscript".equalsIgnoreCase((String) action.get("method")) ? "_nav_id" : BOTTOM_NAV_ITEM_INDEX, String.valueOf(currentItem.getPosition())));
                // The event receives a copy of the action map.
                NavEventsUtils.runEvent(new HashMap<>(action));
              }
            }

            dismissSnackbar();
          }

          return false;
        } else {
          //dont run any action
          return false;
        }
      }
    });
    loadData();
    // Registered with the application context and unregistered only in onDestroy, so it outlives
    // onDestroyView.
    LocalBroadcastManager.getInstance(mApp).registerReceiver(navEventReceiver, new IntentFilter(NAV_EVENT));

    return view.getView();
  }

  private void loadData() {
    getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {

      @Override
      public void onSourceLoaded(List sourceItems) {
        // Badge receivers of the old items are unregistered before the list is replaced, so none
        // stay registered for dropped items.
        unregisterItems();
        navItems.clear();

        int position = 0;
        for (Object object : sourceItems) {
          BottomNavItem bottomNavItem = ObjectMapperFactory.getObjectMapper().convertValue(object, BottomNavItem.class);
          bottomNavItem.setPosition(position);
          navItems.add(bottomNavItem);
          position++;
        }

        view.onNavItemsLoaded(navItems, () -> {
          // The view is checked because onDestroy sets it to null and this callback can run later.
          if (!navBackstack.isEmpty() && view != null) {
            view.getViewHolder().bottomNavigationView.setCurrentItem(navBackstack.peek(), false);
          }
        });
      }
    });

    // Theming runs here, without waiting for the source callback.
    view.themeViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterItems();
    LocalBroadcastManager.getInstance(mApp).unregisterReceiver(navEventReceiver);
    // Clearing the view makes onNotify stop reloading after destruction.
    view = null;
  }

  private void unregisterItems() {
    for (BottomNavItem bottomNavItem : navItems) {
      bottomNavItem.unregisterItemReload();
    }
  }

  @Override
  @NonNull
  protected BaseAppReloadReceiver getAppReloadReceiver() {
    // Forwards notifications and document changes from the delayed receiver to this fragment's own
    // methods.
    return new DelayedAppReloadReceiver() {
      @Override
      protected void onNotify() {
        BottomNavigationNavFragment.this.onNotify();
      }

      @Override
      protected void onDocumentChanged(List<HashMap<String, Object>> subNavList) {
        BottomNavigationNavFragment.this.onDocumentChanged(subNavList);
      }
    };
  }

  /**
   * Left empty; reloads for this fragment come through onNotify from the app reload receiver.
   */
  @Override
  protected void onReloadTriggered() {
  }

  protected void onDocumentChanged(List<HashMap<String, Object>> subNavList) {
  }

  protected void onNotify() {
    if (view != null) {
      loadData();
    }
  }

  @Override
  public void setTitle() {
    // The title is cleared only in dual-pane mode; otherwise nothing is set.
    if (mApp.isDualPanes()) {
      super.setTitle("");
    }
  }

  @Override
  public void setNavMenu() {
    //we dont want to show nav menu for nav item
  }

  @Override
  protected ReloadTriggers getReloadTriggers() {
    ReloadTriggers reloadTriggers = super.getReloadTriggers();
    // The nav doc's own id is added so that a change to that document triggers a reload.
    if (getNavDoc() != null) {
      reloadTriggers.addDocId(getNavDoc().getId());
    }

    return reloadTriggers;
  }

  public void displaySnackbar(String message, int length, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
    // Needs the view to exist; the snackbar is kept so that tab changes and nav events can dismiss
    // it.
    snackbar = Snackbar.make(view.getViewHolder().snackbarContainer, message, length);
    if (callback != null) {
      snackbar.addCallback(callback);
    }
    snackbar.show();
  }

  private void dismissSnackbar() {
    if (snackbar != null && snackbar.isShownOrQueued()) {
      snackbar.dismiss();
    }
  }

  /**
   * Mapped by Jackson from one source object; the JsonIgnore fields are filled in at runtime by
   * the fragment and by initBadge.
   */
  public static class BottomNavItem implements Serializable {

    private static final long serialVersionUID = 8035436846343222708L;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("img")
    private String imgUrl;

    @JsonProperty("badge")
    private JsonNode badgeNode;

    @JsonProperty("actions")
    private List<Map<String, Object>> actions;

    //our custom field
    @JsonIgnore
    private AHBottomNavigationItem item;
    //our custom field
    @JsonIgnore
    private DataSource ds;
    //our custom field
    @JsonIgnore
    private SourceLoader sourceLoader;
    //our custom field
    @JsonIgnore
    private int position;
    //our custom field
    @JsonIgnore
    private OnBottomNavigationItemReload listener;

    public void registerItemReload(ReloadTriggers reloadTriggers) {
      // The filter is built from the given triggers, so only matching reload broadcasts reach
      // badgesReceiver.
      LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(badgesReceiver, new AppReloadFilter(reloadTriggers));
    }

    public void unregisterItemReload() {
      LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(badgesReceiver);
    }

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public String getImgUrl() {
      return imgUrl;
    }

    public AHBottomNavigationItem getItem() {
      return item;
    }

    public void setItem(AHBottomNavigationItem item) {
      this.item = item;
    }

    public List<Map<String, Object>> getActions() {
      return actions;
    }

    public DataSource getDs() {
      return ds;
    }

    public void setDs(DataSource ds) {
      this.ds = ds;
    }

    public int getPosition() {
      return position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    /**
     * Acts only when the badge JSON has a "ds" object: it builds the data source and loader, loads
     * the badge once at once, then registers for that source's reload triggers. Without "ds",
     * listener stays null and the badge receiver does nothing.
     */
    public void initBadge(@NonNull OnBottomNavigationItemReload listener) {
      if (badgeNode != null && badgeNode.get("ds") != null) {
        this.listener = listener;
        ds = ObjectMapperFactory.getObjectMapper().convertValue(badgeNode.path("ds"), DataSource.class);
        sourceLoader = SourceLoader.forDataSource(ds, id);

        updateBadgeFromDs();

        ReloadTriggers reloadTriggers = ds.getReloadTriggers();
        registerItemReload(reloadTriggers);
      }
    }

    private void updateBadgeFromDs() {
      // Expects a map such as {"badge": 3}, which calls reloadBadge(position, 3); a map without
      // "badge" reports 0, and a null result reports nothing.
      sourceLoader.loadTypedSource(new TypeReference<HashMap<String, Integer>>() {
      }, new TypedSourceConsumer<HashMap<String, Integer>>() {
        @Override
        public void onTypedSourceLoaded(HashMap<String, Integer> result) {
          if (result != null) {
            int badge = 0;
            if (result.get("badge") != null)  {
              badge = result.get("badge");
            }

            if (listener != null) {
              listener.reloadBadge(position, badge);
            }
          }
        }
      });
    }

    public interface OnBottomNavigationItemReload {
      void reloadBadge(int position, int badge);
    }

    //our custom receiver
    @JsonIgnore
    private SimpleAppReloadReceiver badgesReceiver = new SimpleAppReloadReceiver() {
      @Override
      protected void onReloadTriggered() {
        // Both fields are set only by initBadge, so reloads before it, or for items without a
        // badge source, are ignored.
        if (listener != null && ds != null) {
          updateBadgeFromDs();
        }
      }
    };
  }

  public interface OnBottomNavItemsDisplayed {
    void onItemsDisplayed();
  }
}

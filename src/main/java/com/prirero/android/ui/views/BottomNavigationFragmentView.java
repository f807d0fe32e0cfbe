/*
 * Shows a bottom tab bar whose tabs come from nav items that each need an icon downloaded first.
 * onNavItemsLoaded clears the bar and requests every icon at 24dp scaled to the screen density. It
 * counts each load that succeeds or fails, and when the count equals the item count, displayItems
 * adds the tabs, starts their badges, installs the tab listener and notifies the caller. Colors
 * come from the "navigation_tab_bar" theme directives, and reloadBadge updates one tab's badge
 * number.
 */
package com.prirero.android.ui.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.BottomNavDoc;

import java.util.List;

/**
 * Bottom navigation view
 */
public class BottomNavigationFragmentView extends NavFragmentView<BottomNavDoc, BottomNavigationNavFragment>
        implements BottomNavigationNavFragment.BottomNavItem.OnBottomNavigationItemReload {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();
    protected static final String TAG = BottomNavigationFragmentView.class.getSimpleName();
    protected BottomNavigationViewHolder holder;

    /**
     * Icon edge length in dp, converted to pixels per device in onNavItemsLoaded.
     */
    private static final int ICON_SIZE = 24; // dp
    private AHBottomNavigation.OnTabSelectedListener onTabSelectedListener;

    private List<BottomNavigationNavFragment.BottomNavItem> items;

    public BottomNavigationFragmentView(BottomNavigationNavFragment frg, BottomNavDoc navDoc, View root,
                                        AHBottomNavigation.OnTabSelectedListener onTabSelectedListener) {
        super(frg, navDoc, root);

        // Kept here until displayItems runs, because tabs can only be selected after they have
        // been added.
        this.onTabSelectedListener = onTabSelectedListener;
        holder = new BottomNavigationViewHolder(getView());
        // Theming runs after the holder exists, since themeViews reads the bar through it.
        themeViews();
    }

    public void onNavItemsLoaded(List<BottomNavigationNavFragment.BottomNavItem> items,
                                 final @NonNull BottomNavigationNavFragment.OnBottomNavItemsDisplayed listener) {
        // Stored so that displayItems and the load callbacks see the same list.
        this.items = items;
        // Clearing first means a reload replaces the tabs instead of appending duplicates.
        holder.bottomNavigationView.removeAllItems();

        // A one-element array lets the anonymous callbacks share and increment a counter, since
        // captured locals must be effectively final.
        final int[] counter = {0};
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayMetrics metrics = PrireRoApplication.getInstance().getResources().getDisplayMetrics();
        // Example: at densityDpi 480, 480 / 160 = 3, so each icon is decoded at 72x72 pixels.
        final int iconSize = Math.round(ICON_SIZE * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

        for (final BottomNavigationNavFragment.BottomNavItem navItem : items) {
            // NonViewAware decodes the image to the given size without binding it to a view; the
            // bitmap arrives in the listener.
            imageLoader.displayImage(navItem.getImgUrl(),
                    new NonViewAware(new ImageSize(iconSize, iconSize), ViewScaleType.FIT_INSIDE),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            // A failed icon becomes a transparent drawable, so the tab still shows
                            // its title and still counts toward completion.
                            navItem.setItem(new AHBottomNavigationItem(navItem.getTitle(),
                                    new ColorDrawable(Color.TRANSPARENT)));

                            // The count is compared with the size of the items field, and the tabs
                            // are shown once every load has finished.
                            if (BottomNavigationFragmentView.this.items.size() == ++counter[0]) {
                                displayItems(listener);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                            navItem.setItem(new AHBottomNavigationItem(navItem.getTitle(),
                                    new BitmapDrawable(loadedImage)));

                            if (BottomNavigationFragmentView.this.items.size() == ++counter[0]) {
                                displayItems(listener);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {

                        }
                    });
        }
    }


    private void displayItems(final @NonNull BottomNavigationNavFragment.OnBottomNavItemsDisplayed listener) {

        for (BottomNavigationNavFragment.BottomNavItem item : items) {
            // Null entries are skipped, so they produce no tab and no badge.
            if (item != null) {
                holder.bottomNavigationView.addItem(item.getItem());
                // Passing this registers the view as the reload target, so badge changes come back
                // through reloadBadge.
                item.initBadge(this);
            }
        }

        holder.bottomNavigationView.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        holder.bottomNavigationView.setOnTabSelectedListener(onTabSelectedListener);

        listener.onItemsDisplayed();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void themeViews() {
        super.themeViews();

        // path() returns a missing node rather than null for an absent key, and has() on it is
        // false, so an absent block leaves the default colors in place.
        JsonNode tabBarDirectives = getNavThemeDirectives().path("navigation_tab_bar");

        if (tabBarDirectives != null) {
            ThemeHelper themer = ThemeHelper.getInstance();

            if (tabBarDirectives.has("background_color")) {
                // The same color goes on both the root view and the bar, so no other color shows
                // around the bar.
                holder.view.setBackgroundColor(themer.parseColor(tabBarDirectives.path("background_color").asText()));
                holder.bottomNavigationView.setDefaultBackgroundColor(themer.parseColor(tabBarDirectives.path("background_color").asText()));
            }

            if (tabBarDirectives.has("badge_background")) {
                holder.bottomNavigationView.setNotificationBackgroundColor(themer.parseColor(tabBarDirectives.path("badge_background").asText()));
            }
            if (tabBarDirectives.has("badge_text")) {
                holder.bottomNavigationView.setNotificationTextColor(themer.parseColor(tabBarDirectives.path("badge_text").asText()));
            }
            if (tabBarDirectives.has("item_inactive")) {
                holder.bottomNavigationView.setInactiveColor(themer.parseColor(tabBarDirectives.path("item_inactive").asText()));
            }
            if (tabBarDirectives.has("item_active")) {
                holder.bottomNavigationView.setAccentColor(themer.parseColor(tabBarDirectives.path("item_active").asText()));
            }
        }

    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        // setupViews is empty, so rethemeing amounts to reapplying the tab bar colors.
        setupViews();
        themeViews();
    }

    @Override
    public BottomNavigationViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void reloadBadge(int position, int badgeNumber) {
        // The badge number comes first and the tab position second, in the order that
        // AHBottomNavigation.setNotification expects.
        holder.bottomNavigationView.setNotification(badgeNumber, position);
    }

    /**
     * Looks up the bar and its snackbar container from the fragment root.
     */
    public class BottomNavigationViewHolder extends NavFragmentViewHolder {

        public final AHBottomNavigation bottomNavigationView;

        public final CoordinatorLayout snackbarContainer;

        public BottomNavigationViewHolder(View view) {
            super(view);
            bottomNavigationView = view.findViewById(R.id.bottom_navigation);
            snackbarContainer = view.findViewById(R.id.snackbarContainer);
        }
    }
}

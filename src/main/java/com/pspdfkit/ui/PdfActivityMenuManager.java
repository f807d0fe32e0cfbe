package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.ResourceStrings;
import com.pspdfkit.framework.DimensionUtils;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * Menu logic for the {@link android.app.Activity} host for the {@link PdfFragment}.
 */
public class PdfActivityMenuManager implements PdfActivityToolbarApi {

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;

    /**
     * Menu ID constant that can be found in the items inflated into the menu. The ID can be used to handle option item clicks.
     */
    @IdRes public static final int MENU_OPTION_SETTINGS = R.id.pspdf__menu_option_settings;

    /**
     * Icon color of activated items in the toolbar. Defaults to {@link R.color#pspdf__color_white}.
     */
    @ColorInt private int iconsColorActivated;

    /**
     * Color of all items inside the menu.
     */
    @ColorInt private int iconsColor;

    // Toolbar icons
    /**
     * Resource id of the outline icon.
     */
    @DrawableRes private int outlineIcon;

    /**
     * Resource id of the search icon.
     */
    @DrawableRes private int searchIcon;

    /**
     * Resource id of the annotation creation icon.
     */
    @DrawableRes private int editAnnotationsIcon;

    /**
     * Resource id of the thumbnail grid icon.
     */
    @DrawableRes private int thumbnailGridIcon;

    /**
     * Resource id of the share icon.
     */
    @DrawableRes private int shareIcon;

    /**
     * Resource id of the print icon.
     */
    @DrawableRes private int printIcon;

    /**
     * Resource id of the settings icon.
     */
    @DrawableRes private int settingsIcon;

    // Activated state toolbar icons
    /**
     * Resource id of the activated outline icon.
     */
    @DrawableRes private int outlineIconActivated;

    /**
     * Resource id of the activated search icon.
     */
    @DrawableRes private int searchIconActivated;

    /**
     * Resource id of the activated annotation creation icon.
     */
    @DrawableRes private int editAnnotationsIconActivated;

    /**
     * Resource id of the activated thumbnail grid icon.
     */
    @DrawableRes private int thumbnailGridIconActivated;

    /**
     * Resource id of the activated settings icon.
     */
    @DrawableRes private int settingsIconActivated;

    /**
     * Current activity configuration.
     */
    @NonNull private final PdfActivityConfiguration activityConfiguration;

    /**
     * Cached thumb grid icon drawable.
     */
    @Nullable private Drawable thumbnailGridIconDrawable;

    /**
     * Cached activated thumb grid icon drawable.
     */
    @Nullable private Drawable thumbnailGridIconActivatedDrawable;

    /**
     * Cached outline icon drawable.
     */
    @Nullable private Drawable outlineIconDrawable;

    /**
     * Cached activated outline icon drawable.
     */
    @Nullable private Drawable outlineIconActivatedDrawable;

    /**
     * Cached search icon drawable.
     */
    @Nullable private Drawable searchIconDrawable;

    /**
     * Cached activated search icon drawable.
     */
    @Nullable private Drawable searchIconActivatedDrawable;

    /**
     * Cached annotation creation icon drawable.
     */
    @Nullable private Drawable editAnnotationsIconDrawable;

    /**
     * Cached activated annotation creation icon drawable.
     */
    @Nullable private Drawable editAnnotationsIconActivatedDrawable;

    /**
     * Cached settings icon drawable.
     */
    @Nullable private Drawable settingsIconDrawable;

    /**
     * Cached activated settings icon drawable.
     */
    @Nullable private Drawable settingsIconActivatedDrawable;

    /**
     * Cached share icon drawable.
     */
    @Nullable private Drawable shareIconDrawable;

    /**
     * Cached print icon drawable.
     */
    @Nullable private Drawable printIconDrawable;

    /**
     * Menu item that if clicked will switch mode into annotation creation and vice versa.
     */
    @Nullable private MenuItem miEditAnnotations;

    /**
     * Menu item that if clicked will switch mode into thumbnail grid visibility and vice versa.
     */
    @Nullable private MenuItem miThumbnailGrid;

    /**
     * Menu item that if clicked will switch mode into search visibility and vice versa.
     */
    @Nullable private MenuItem miSearch;

    /**
     * Menu item that if clicked will switch mode into search outline list visibility and vice versa.
     */
    @Nullable private MenuItem miOutline;

    /**
     * Menu item that if clicked opens the settings and will be activated if the settings are shown.
     */
    @Nullable private MenuItem miSettings;

    /**
     * Menu item that if clicked presents a context menu with the sharing options. Icon can also be a print icon if
     * sharing of document is disabled.
     */
    @Nullable private MenuItem miShare;

    /**
     * Last component passed to {@link #updateMenuIcons(PdfActivityMenuManager.ActiveViewComponent)}; it is applied
     * again whenever the icons are refreshed.
     */
    @NonNull private ActiveViewComponent lastActiveViewComponent = ActiveViewComponent.NONE;

    /**
     * The activity that this menu manager is attached to.
     */
    @NonNull private final Activity owner;

    /**
     * The listener for menu callbacks.
     */
    @NonNull private final ActivityMenuListener listener;

    /**
     * Set to true if the menu shows items for the activity. Otherwise they are hidden.
     */
    private boolean showingMenu = true;

    /**
     * The component that currently activated menu item is controlling. {@link #NONE} defines that nothing is active.
     */
    enum ActiveViewComponent {
        NONE,
        THUMBNAIL_GRID,
        SEARCH,
        OUTLINE,
        ANNOTATION_CREATION_TOOLBAR,
        SETTINGS
    }

    /**
     * Listener for the menu click callbacks.
     */
    interface ActivityMenuListener {
        /**
         * Toggle visibility of the view with given type.
         *
         * @param type Type of view to change visibility.
         */
        void toggleView(@NonNull PSPDFKitViews.Type type);

        /**
         * Toggle visibility of the view with given type, using the given time in milliseconds.
         *
         * @param type                 Type of view to change visibility.
         * @param durationMilliseconds Time in milliseconds for the view state change.
         */
        void toggleView(@NonNull PSPDFKitViews.Type type, long durationMilliseconds);

        /**
         * Toggle annotation creation mode.
         */
        void toggleAnnotationCreationMode();

        /**
         * Show settings popup window anchored to the given view.
         *
         * @param anchor Anchor view for the window.
         */
        void showSettingsPopupWindow(@NonNull View anchor);

        /**
         * Should show the share popup menu.
         */
        void showSharingMenu();
    }

    /**
     * Creates a new activity menu manager and loads the icon colors and drawables from the theme.
     *
     * @param activity      The activity this menu manager is bound to.
     * @param menuListener  Listener for the menu click callbacks.
     * @param configuration Activity configuration for the PDF activity.
     */
    public PdfActivityMenuManager(@NonNull final Activity activity, @NonNull ActivityMenuListener menuListener,
                           @NonNull final PdfActivityConfiguration configuration) {
        // Initialize members.
        this.owner = activity;
        this.listener = menuListener;
        this.activityConfiguration = configuration;
        // Fetch colors and drawable resource ids from style.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.pspdf__ActionBarIcons);
        // Both the normal and the activated icon color default to white when the theme does not
        // define them.
        iconsColor = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor,
                ContextCompat.getColor(activity, R.color.pspdf__color_white));
        outlineIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon,
                R.drawable.pspdf__ic_outline);
        searchIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon,
                R.drawable.pspdf__ic_search);
        thumbnailGridIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon,
                R.drawable.pspdf__ic_thumbnails);
        editAnnotationsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon,
                R.drawable.pspdf__ic_edit_annotations);
        shareIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon,
                R.drawable.pspdf__ic_share);
        printIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon,
                R.drawable.pspdf__ic_print);
        settingsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon,
                R.drawable.pspdf__ic_settings);
        iconsColorActivated = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated,
                ContextCompat.getColor(activity, R.color.pspdf__color_white));
        outlineIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated,
                R.drawable.pspdf__ic_outline);
        searchIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated,
                R.drawable.pspdf__ic_search);
        // Of the activated icons, only the thumbnail grid has its own default drawable. The other
        // activated icons default to the same resource as their normal icon and differ only in
        // tint.
        thumbnailGridIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated,
                R.drawable.pspdf__ic_thumbnails_active);
        editAnnotationsIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated,
                R.drawable.pspdf__ic_edit_annotations);
        settingsIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated,
                R.drawable.pspdf__ic_settings);
        // Every lookup uses the style's value if one is set, and falls back to the packaged
        // resource otherwise. The TypedArray is recycled only after all reads are done, because
        // reading from it after recycling is not allowed.
        a.recycle();
        // Create and refresh icons.
        thumbnailGridIconDrawable = DimensionUtils.getDrawable(owner, thumbnailGridIcon);
        thumbnailGridIconActivatedDrawable = DimensionUtils.getDrawable(owner, thumbnailGridIconActivated);
        outlineIconDrawable = DimensionUtils.getDrawable(owner, outlineIcon);
        outlineIconActivatedDrawable = DimensionUtils.getDrawable(owner, outlineIconActivated);
        searchIconDrawable = DimensionUtils.getDrawable(owner, searchIcon);
        searchIconActivatedDrawable = DimensionUtils.getDrawable(owner, searchIconActivated);
        editAnnotationsIconDrawable = DimensionUtils.getDrawable(owner, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = DimensionUtils.getDrawable(owner, editAnnotationsIconActivated);
        shareIconDrawable = DimensionUtils.getDrawable(owner, shareIcon);
        printIconDrawable = DimensionUtils.getDrawable(owner, printIcon);
        settingsIconDrawable = DimensionUtils.getDrawable(owner, settingsIcon);
        settingsIconActivatedDrawable = DimensionUtils.getDrawable(owner, settingsIconActivated);
        // This runs before any menu has been prepared, so all MenuItem fields are still null. No
        // icon is set on an item yet; updateMenuIconState skips null items, and only the stored
        // component is kept.
        updateMenuIcons();
    }

    /**
     * Initialize menu with items that are defined in {@link PdfActivityConfiguration}. Will set proper values
     * depending on the given document properties. The menu is cleared and left empty while the menu is hidden.
     *
     * @param menu           Menu to be initialized and prepared.
     * @param loadedDocument A loaded document (may be null if it's not loaded yet).
     * @return true if the menu should be shown, otherwise false.
     */
    @SuppressLint("AlwaysShowAction")
    public boolean onPrepareOptionsMenu(@NonNull Menu menu, @Nullable PdfDocument loadedDocument) {
        boolean needsMenu = false;

        // Remove all previous options.
        menu.clear();
        // The menu is hidden, keep it empty.
        if (!showingMenu) {
            // Returning false here makes the host activity hide the options menu while the menu
            // manager is hidden.
            return false;
        }
        // Add menu items depending on configuration and icons.
        if (Analytics.get().isAnnotationEditingEnabled(activityConfiguration.getConfiguration())) {
            miEditAnnotations = menu.add(Menu.NONE, MENU_OPTION_EDIT_ANNOTATIONS, Menu.NONE,
                    ResourceStrings.getLocalizedString(owner, R.string.pspdf__annotations, null));

            // Annotation editing needs both a loaded document and the annotations-and-forms
            // permission. A null document leaves the item visible but disabled.
            boolean annotationEditingEnabled = loadedDocument != null && loadedDocument.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS);
            if (editAnnotationsIconDrawable != null) {
                // 0xff is fully opaque and 0x80 is about half opacity. The drawable object is
                // cached and reused for every menu preparation, so this alpha persists until the
                // next prepare pass sets it again.
                editAnnotationsIconDrawable.setAlpha(annotationEditingEnabled ? 0xff : 0x80);
            }
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(annotationEditingEnabled);
            }
            needsMenu = true;
        }

        if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()) {
            miOutline = menu.add(Menu.NONE, MENU_OPTION_OUTLINE, Menu.NONE, ResourceStrings.getLocalizedString(owner, R.string.pspdf__activity_menu_outline, null));

            // A null document counts as having no outline, so the item is dimmed until loading
            // finishes.
            boolean outlineMissing = loadedDocument == null || loadedDocument.getInternal().getOutlineItems().isEmpty();
            // The item stays usable when there is no outline as long as the annotation or bookmark
            // list can be shown instead. It is always disabled while no document is loaded. For
            // example, with a loaded document that has no outline and the bookmark list enabled,
            // the result is true and the item is enabled.
            boolean outlineAccessWithoutOutline = loadedDocument != null && (!outlineMissing || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled());

            if (outlineIconDrawable != null) {
                outlineIconDrawable.setAlpha(outlineAccessWithoutOutline ? 0xff : 0x80);
            }
            if (miOutline != null) {
                if (!outlineAccessWithoutOutline) {
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(outlineAccessWithoutOutline);
            }
            needsMenu = true;
        }
        if (activityConfiguration.isSearchEnabled()) {
            miSearch = menu.add(Menu.NONE, MENU_OPTION_SEARCH, Menu.NONE, ResourceStrings.getLocalizedString(owner, R.string.pspdf__activity_menu_search, null));
            if (searchIconDrawable != null) {
                searchIconDrawable.setAlpha(loadedDocument != null ? 0xff : 0x80);
            }
            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(loadedDocument != null);
            }
            needsMenu = true;
        }
        if (activityConfiguration.isSettingsItemEnabled()) {
            miSettings = menu.add(Menu.NONE, MENU_OPTION_SETTINGS, Menu.NONE, ResourceStrings.getLocalizedString(owner, R.string.pspdf__activity_menu_settings, null));
            if (settingsIconDrawable != null) {
                settingsIconDrawable.setAlpha(loadedDocument != null ? 0xff : 0x80);
            }
            if (miSettings != null) {
                miSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSettings.setEnabled(loadedDocument != null);
            }
            needsMenu = true;
        }
        // Like the other branches, this one sets needsMenu, so a menu that only contains the
        // share item is still shown.
        if (activityConfiguration.isShareEnabled() || DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
            miShare = menu.add(Menu.NONE, MENU_OPTION_SHARE, Menu.NONE, ResourceStrings.getLocalizedString(owner, R.string.pspdf__share, null));
            if (miShare != null) {
                // Ghost the share menu item until the document has been fully loaded.
                boolean showShareOrPrint = loadedDocument != null;
                // If sharing isn't enabled, the item stands for printing, so check whether printing is enabled.
                if (showShareOrPrint && !activityConfiguration.isShareEnabled() && DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
                    showShareOrPrint = DocumentPrintManager.get().isPrintingEnabled(activityConfiguration, loadedDocument);
                }
                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.setEnabled(showShareOrPrint);
                if (shareIconDrawable != null) {
                    shareIconDrawable.setAlpha(showShareOrPrint ? 0xff : 0x80);
                }
                if (printIconDrawable != null) {
                    printIconDrawable.setAlpha(showShareOrPrint ? 0xff : 0x80);
                }
            }
            needsMenu = true;
        }
        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(Menu.NONE, MENU_OPTION_THUMBNAIL_GRID, Menu.NONE, ResourceStrings.getLocalizedString(owner, R.string.pspdf__activity_menu_pagegrid, null));
            if (thumbnailGridIconDrawable != null) {
                thumbnailGridIconDrawable.setAlpha(loadedDocument != null ? 0xff : 0x80);
            }
            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(loadedDocument != null);
            }
            needsMenu = true;
        }
        updateMenuIcons();
        return needsMenu;
    }

    /**
     * Handle menu callbacks into internal functionality.
     *
     * @param item The menu item.
     * @return {@code true} for the view toggles (thumbnail grid, search, outline), {@code false} otherwise, also for
     * the other items that were passed to the listener.
     */
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        boolean isHandled = true;
        int itemId = item.getItemId();
        if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        } else if (itemId == MENU_OPTION_SEARCH) {
            // Search type 1 is toggled with a 300 ms delay, every other type without delay.
            long searchDelay = activityConfiguration.getSearchType() == PdfActivityConfiguration.SEARCH_INLINE ? 300L : 0L;
            listener.toggleView(PSPDFKitViews.Type.VIEW_SEARCH, searchDelay);
        } else if (itemId == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
        } else {
            if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
                listener.toggleAnnotationCreationMode();
            } else if (itemId == MENU_OPTION_SETTINGS) {
                View settingsItemView = owner.findViewById(MENU_OPTION_SETTINGS);
                if (settingsItemView == null) {
                    // fallback to the last available toolbar item
                    ToolbarCoordinatorLayout toolbarCoordinatorLayout = owner.findViewById(R.id.pspdf__toolbar_coordinator);
                    // Falls back to the last child of the toolbar coordinator when no view carries
                    // the settings item ID, which happens when the item sits in the overflow menu
                    // and has no view of its own. This cast assumes the layout with
                    // R.id.pspdf__toolbar_coordinator is in the activity; if it is missing,
                    // findViewById returns null and getChildAt throws. An empty coordinator gives
                    // index -1, so getChildAt returns null and the popup anchor is null despite
                    // the listener's @NonNull contract.
                    settingsItemView = toolbarCoordinatorLayout.getChildAt(toolbarCoordinatorLayout.getChildCount() - 1);
                }
                listener.showSettingsPopupWindow(settingsItemView);
            } else if (itemId == MENU_OPTION_SHARE) {
                listener.showSharingMenu();
            }
            // Every branch other than the three view toggles reports false, even when the listener
            // acted on the item. An unknown ID also reaches here and returns false, so the
            // activity can pass it on to its own handlers.
            isHandled = false;
        }
        return isHandled;
    }

    @Override
    @ColorInt public int getToolbarIconsColor() {
        return iconsColor;
    }

    @Override
    public void setToolbarIconsColor(@ColorInt int iconsColor) {
        this.iconsColor = iconsColor;
        // Changing a color re-tints the existing icons using the component that was last
        // activated.
        updateMenuIcons();
    }

    @Override
    @ColorInt public int getToolbarIconsColorActivated() {
        return iconsColorActivated;
    }

    @Override
    public void setToolbarIconsColorActivated(@ColorInt int iconsColorActivated) {
        this.iconsColorActivated = iconsColorActivated;
        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getOutlineIcon() {
        return outlineIcon;
    }

    @Override
    public void setOutlineIcon(@DrawableRes int outlineIcon) {
        this.outlineIcon = outlineIcon;
        // The new drawable is loaded right away and the icons are refreshed. This only reaches
        // menu items that already exist; the next prepare call uses the new drawable because the
        // cache has been replaced.
        this.outlineIconDrawable = DimensionUtils.getDrawable(owner, outlineIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getSearchIcon() {
        return searchIcon;
    }

    @Override
    public void setSearchIcon(@DrawableRes int searchIcon) {
        this.searchIcon = searchIcon;
        this.searchIconDrawable = DimensionUtils.getDrawable(owner, searchIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    @Override
    public void setThumbnailGridIcon(@DrawableRes int thumbnailGridIcon) {
        this.thumbnailGridIcon = thumbnailGridIcon;
        this.thumbnailGridIconDrawable = DimensionUtils.getDrawable(owner, thumbnailGridIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    @Override
    public void setEditAnnotationsIcon(@DrawableRes int editAnnotationsIcon) {
        this.editAnnotationsIcon = editAnnotationsIcon;
        this.editAnnotationsIconDrawable = DimensionUtils.getDrawable(owner, editAnnotationsIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getShareIcon() {
        return shareIcon;
    }

    @Override
    public void setShareIcon(@DrawableRes int shareIcon) {
        this.shareIcon = shareIcon;
        this.shareIconDrawable = DimensionUtils.getDrawable(owner, shareIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getPrintIcon() {
        return printIcon;
    }

    @Override
    public void setPrintIcon(@DrawableRes int printIcon) {
        this.printIcon = printIcon;
        this.printIconDrawable = DimensionUtils.getDrawable(owner, printIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getSettingsIcon() {
        return settingsIcon;
    }

    @Override
    public void setSettingsIcon(@DrawableRes int settingsIcon) {
        this.settingsIcon = settingsIcon;
        this.settingsIconDrawable = DimensionUtils.getDrawable(owner, settingsIcon);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    @Override
    public void setOutlineIconActivated(@DrawableRes int outlineIconActivated) {
        this.outlineIconActivated = outlineIconActivated;
        this.outlineIconActivatedDrawable = DimensionUtils.getDrawable(owner, outlineIconActivated);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getSearchIconActivated() {
        return searchIconActivated;
    }

    @Override
    public void setSearchIconActivated(@DrawableRes int searchIconActivated) {
        this.searchIconActivated = searchIconActivated;
        this.searchIconActivatedDrawable = DimensionUtils.getDrawable(owner, searchIconActivated);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    @Override
    public void setThumbnailGridIconActivated(@DrawableRes int thumbnailGridIconActivated) {
        this.thumbnailGridIconActivated = thumbnailGridIconActivated;
        this.thumbnailGridIconActivatedDrawable = DimensionUtils.getDrawable(owner, thumbnailGridIconActivated);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getEditAnnotationsIconActivated() {
        return editAnnotationsIconActivated;
    }

    @Override
    public void setEditAnnotationsIconActivated(@DrawableRes int editAnnotationsIconActivated) {
        this.editAnnotationsIconActivated = editAnnotationsIconActivated;
        this.editAnnotationsIconActivatedDrawable = DimensionUtils.getDrawable(owner, editAnnotationsIconActivated);

        updateMenuIcons();
    }

    @Override
    @DrawableRes public int getSettingsIconActivated() {
        return settingsIconActivated;
    }

    @Override
    public void setSettingsIconActivated(@DrawableRes int settingsIconActivated) {
        this.settingsIconActivated = settingsIconActivated;
        this.settingsIconActivatedDrawable = DimensionUtils.getDrawable(owner, settingsIconActivated);

        updateMenuIcons();
    }

    /**
     * Updates menu icons in the activity depending on the icons colors and activated state.
     */
    private void updateMenuIcons() {
        // Re-apply the state of the last active component.
        updateMenuIcons(lastActiveViewComponent);
    }

    /**
     * Updates menu icons in the activity depending on which view is currently activated. This will set different states and colors
     * depending on the currently activated view or none.
     *
     * @param activeViewComponent Component that is currently activated.
     */
    void updateMenuIcons(@NonNull ActiveViewComponent activeViewComponent) {
        // Keep track of the last component that we set the icons for, so we can update them again after one was applied.
        lastActiveViewComponent = activeViewComponent;
        // Update colors and icons for menu items.
        updateMenuIconState(miOutline, activeViewComponent == ActiveViewComponent.OUTLINE, iconsColor, iconsColorActivated,
                outlineIconDrawable, outlineIconActivatedDrawable);
        updateMenuIconState(miSearch, activeViewComponent == ActiveViewComponent.SEARCH, iconsColor, iconsColorActivated,
                searchIconDrawable, searchIconActivatedDrawable);
        updateMenuIconState(miThumbnailGrid, activeViewComponent == ActiveViewComponent.THUMBNAIL_GRID, iconsColor, iconsColorActivated,
                thumbnailGridIconDrawable, thumbnailGridIconActivatedDrawable);
        updateMenuIconState(miEditAnnotations, activeViewComponent == ActiveViewComponent.ANNOTATION_CREATION_TOOLBAR, iconsColor, iconsColorActivated,
                editAnnotationsIconDrawable, editAnnotationsIconActivatedDrawable);
        updateMenuIconState(miSettings, activeViewComponent == ActiveViewComponent.SETTINGS, iconsColor, iconsColorActivated,
                settingsIconDrawable, settingsIconActivatedDrawable);
        // The share item never has an activated state, so no activated drawable is passed. Its
        // icon is the print drawable whenever sharing is disabled, which matches the printing role
        // given to it in onPrepareOptionsMenu.
        updateMenuIconState(miShare, false, iconsColor, iconsColorActivated,
                activityConfiguration.isShareEnabled() ? shareIconDrawable : printIconDrawable, null);
    }

    /**
     * Applies state to a menu icon.
     * If isActive is true, apply colorActivated to drawableActive and set item's icon drawable.
     * Otherwise, apply color to drawable and set this to the menu item.
     *
     * @param menuItem       The menu item to apply the state to.
     * @param isActive       If the current state is active.
     * @param color          The non-activated tint color for the drawable.
     * @param colorActivated The activated tint color for the drawableActive.
     * @param drawable       The non-activated drawable.
     * @param drawableActive The activated drawable.
     */
    private void updateMenuIconState(@Nullable MenuItem menuItem, boolean isActive, @ColorInt int color, @ColorInt int colorActivated, @Nullable Drawable drawable, @Nullable Drawable drawableActive) {
        if (menuItem != null) {
            // An item is shown as active only when it has an activated drawable. If that drawable
            // is null, the normal drawable and color are used even while the item is active.
            if (isActive && drawableActive != null) {
                // The tint is set on the cached drawable itself, so the change affects every other
                // place where that same drawable instance is shown.
                DrawableCompat.setTint(drawableActive, colorActivated);
                menuItem.setIcon(drawableActive);
            } else {
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, color);
                }
                // A null drawable is still passed to setIcon, which clears any icon the item had
                // before.
                menuItem.setIcon(drawable);
            }
        }
    }

    /**
     * Hide all menu items to show that the activity is doing something else.
     */
    void hideMenu() {
        showingMenu = false;
        // Refresh the menu.
        owner.invalidateOptionsMenu();
    }

    /**
     * Show all menu items again to show that the activity is not doing something else.
     */
    void showMenu() {
        // Items come back only on the next prepare pass, which invalidateOptionsMenu triggers. At
        // that point their enabled state is worked out again from the document.
        showingMenu = true;
        // Refresh the menu.
        owner.invalidateOptionsMenu();
    }

}

// Stand-in for the PDF viewer SDK's toolbar API of its PdfActivity (not served): called members only.
package com.pspdfkit.ui;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/** The colours and icons of the activity's toolbar items. */
public interface PdfActivityToolbarApi {

    @ColorInt int getToolbarIconsColor();

    void setToolbarIconsColor(@ColorInt int iconsColor);

    @ColorInt int getToolbarIconsColorActivated();

    void setToolbarIconsColorActivated(@ColorInt int iconsColorActivated);

    @DrawableRes int getOutlineIcon();

    void setOutlineIcon(@DrawableRes int outlineIcon);

    @DrawableRes int getSearchIcon();

    void setSearchIcon(@DrawableRes int searchIcon);

    @DrawableRes int getThumbnailGridIcon();

    void setThumbnailGridIcon(@DrawableRes int thumbnailGridIcon);

    @DrawableRes int getEditAnnotationsIcon();

    void setEditAnnotationsIcon(@DrawableRes int editAnnotationsIcon);

    @DrawableRes int getShareIcon();

    void setShareIcon(@DrawableRes int shareIcon);

    @DrawableRes int getPrintIcon();

    void setPrintIcon(@DrawableRes int printIcon);

    @DrawableRes int getSettingsIcon();

    void setSettingsIcon(@DrawableRes int settingsIcon);

    @DrawableRes int getOutlineIconActivated();

    void setOutlineIconActivated(@DrawableRes int outlineIconActivated);

    @DrawableRes int getSearchIconActivated();

    void setSearchIconActivated(@DrawableRes int searchIconActivated);

    @DrawableRes int getThumbnailGridIconActivated();

    void setThumbnailGridIconActivated(@DrawableRes int thumbnailGridIconActivated);

    @DrawableRes int getEditAnnotationsIconActivated();

    void setEditAnnotationsIconActivated(@DrawableRes int editAnnotationsIconActivated);

    @DrawableRes int getSettingsIconActivated();

    void setSettingsIconActivated(@DrawableRes int settingsIconActivated);
}

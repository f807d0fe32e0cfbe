/*
 * Builds the divider as a plain Android View whose height is the thickness and whose background is
 * the color. Its presenter, created with this object, writes thickness, color and margin into
 * fields through the setters below during setupView. getView reads those fields to build the View
 * once and reuses it afterwards. setupView must therefore run before the first getView, otherwise
 * the margin field is still null when the layout is built.
 */
package com.prirero.android.cardblock.elements.divider;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.utils.ScreenUtils;

public class DividerElementViewImpl extends CardElementImpl<DividerElementConfig> implements DividerElementContract.DividerElementView {

    private int backgroundColor;
    private int thickness;

    private CardElementMargin cardElementMargin;

    private View          dividerView;
    private LinearLayout.LayoutParams  dividerLayoutParams;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * Created with this, so the presenter's calls land on the setters at the bottom of this class;
     * setDividerPresenter replaces it.
     */
    private DividerElementContract.DividerPresenter dividerPresenter = new DividerElementPresenterImpl(this);

    @Override
    public void setupView() {
        dividerPresenter.setup(getCardElementConfig());
    }

    @Override
    public View getView() {
        // Built only once: later calls return the same View after detaching it from any current
        // parent, since Android refuses to add a view that already has a parent.
        if (dividerView != null) {
            removeViewFromParentEventually();
        } else {
            initContainer();
            initDividerLayoutAndSetTickness();
            // Must follow initDividerLayoutAndSetTickness, which creates the layout params this
            // method edits.
            useDefaultMarginEventually();
            setDividerColor();
        }
        return dividerView;
    }

    private void removeViewFromParentEventually() {
        if (dividerView.getParent() != null) {
            ((ViewGroup) dividerView.getParent()).removeView(dividerView);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        dividerView = new View(prireRoApplication);
        dividerView.setId(R.id.cb_divider_view);
    }

    @VisibleForTesting
    public void initDividerLayoutAndSetTickness() {
        // Full width; the height is the thickness in dp converted to pixels by ScreenUtils.
        dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.pxFromDp(prireRoApplication, thickness));
        dividerView.setLayoutParams(dividerLayoutParams);
    }

    @VisibleForTesting
    public void useDefaultMarginEventually() {
        // Dereferences cardElementMargin, which only the presenter's setMargin fills.
        dividerLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );
        dividerView.setLayoutParams(dividerLayoutParams);
    }

    @VisibleForTesting
    public void setDividerColor() {
        dividerView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void setThickness(int thickness) {
        // Only stores the value; once getView has built the View, later calls have no visible
        // effect because the cached View is not updated.
        this.thickness = thickness;
    }

    @VisibleForTesting
    public void setDividerPresenter(DividerElementContract.DividerPresenter dividerPresenter) {
        this.dividerPresenter = dividerPresenter;
    }

    @JsonIgnore
    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }
}

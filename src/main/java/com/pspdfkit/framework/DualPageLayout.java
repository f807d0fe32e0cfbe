package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class DualPageLayout extends BaseDocumentLayout {

    protected final boolean     startsOnRight;
    protected final boolean     fitBothDimensions;
    protected final int         gapWidth;
    protected       List<Size> pageSizes;

    /**
     * Instantiates a new dual page layout.
     *
     * @param documentView      The view this layout is calculated for.
     * @param width             Available view width in pixels.
     * @param height            Available view height in pixels.
     * @param minZoom           Minimum zoom.
     * @param maxZoom           Maximum zoom.
     * @param pageSpacing       Spacing between pages.
     * @param fitBothDimensions Whether to fit both dimensions of a page.
     * @param startsOnRight     Whether the first page starts on the right or not.
     * @param useGapWidth       Whether to leave a small gap between facing pages.
     */
    public DualPageLayout(@NonNull DocumentView documentView, int width, int height, float minZoom, float maxZoom, int pageSpacing, boolean fitBothDimensions, boolean startsOnRight, boolean useGapWidth) {
        super(documentView, width, height, 1.0f, minZoom, maxZoom, pageSpacing);
        this.fitBothDimensions = fitBothDimensions;
        this.startsOnRight = startsOnRight;
        this.gapWidth = useGapWidth ? DimensionUtils.dpToPx(documentView.getContext(), 8) : 0;
        int pageCount = this.document.getPageCount();
        this.pageSizes = new ArrayList(pageCount);
        for (int page = 0; page < pageCount; page++) {
            float scale;
            Size size = this.document.getPageSize(page);
            // Paired pages get half the width minus the gap; single pages get the full view width.
            int maxWidth = this.getPageType(page) == PageType.SINGLE ? (int) this.viewWidth : (int) (((float) (this.viewWidth - this.gapWidth)) / 2.f);
            if (this.fitBothDimensions) {
                // Fitting both dimensions picks the smaller scale so the page fits width and
                // height.
                scale = Math.min(((float) maxWidth) / size.width, ((float) height) / size.height);
            } else {
                scale = ((float) maxWidth) / size.width;
            }
            int scaledWidth = Math.round(size.width * scale);
            int scaledHeight = Math.round(scale * size.height);
            this.pageSizes.add(new Size(scaledWidth, scaledHeight));
        }
        // When fitting both dimensions, widen the shorter page of each pair that still fits the view width.
        if (this.fitBothDimensions) {
            int sizeCount = this.pageSizes.size();
            for (int page = 0; page < sizeCount; page++) {
                // RIGHT pages always follow their LEFT page, so page - 1 is the left partner.
                if (this.getPageType(page) == PageType.RIGHT) {
                    Size leftSize = this.pageSizes.get(page - 1);
                    Size rightSize = this.pageSizes.get(page);
                    // Pairs that already fill the width or have equal heights are left as they
                    // are.
                    boolean combinedTooLarge = ((leftSize.width + rightSize.width) + ((float) this.gapWidth)) >= ((float) this.viewWidth);
                    boolean equalHeights = leftSize.height == rightSize.height;
                    if (!combinedTooLarge && !equalHeights) {
                        int largerPage = page;
                        int smallerPage = page;
                        if (leftSize.height > rightSize.height) {
                            largerPage = page - 1;
                        } else {
                            smallerPage = page - 1;
                        }
                        int targetWidth = (int) (((float) (this.viewWidth - this.gapWidth)) / 2.f);
                        // The smaller page is widened by the space the taller page leaves to half
                        // the width, keeping its own aspect ratio.
                        int widthDelta = (int) (targetWidth - this.pageSizes.get(largerPage).width);
                        Size smallerPageSize = this.pageSizes.get(smallerPage);
                        float aspectRatio = smallerPageSize.height / smallerPageSize.width;
                        float newWidth = smallerPageSize.width + widthDelta;
                        this.pageSizes.set(smallerPage, new Size(newWidth, newWidth * aspectRatio));
                    }
                }
            }
        }
    }

    @NonNull
    protected final int getPageType(int page) {
        // Regular pages are the left-hand ones: even indices when starting on the right, odd ones
        // otherwise.
        boolean regularOdd  = this.startsOnRight && page % 2 == 0;
        boolean regularEven = !this.startsOnRight && page % 2 == 1;
        boolean regularPage = regularOdd || regularEven;
        // The first page (unless starting on the right) and a trailing left-sided last page are shown alone.
        boolean firstPageSingle = page == 0 && !this.startsOnRight;
        // A left-hand page that is last has no partner and is shown alone.
        boolean lastPageSingle  = page == this.documentView.getPageCount() - 1 && regularPage;
        if (firstPageSingle || lastPageSingle) {
            return PageType.SINGLE;
        } else {
            return regularPage ? PageType.LEFT : PageType.RIGHT;
        }
    }

    /**
     * Gets the page index of the first (leading) page of a (potentially) pair of pages.
     * The second page can be obtained via {@link #getFacingPage(int)}.
     */
    protected final int getLeadingPage(int currentPage) {
        int currentPageType = getPageType(currentPage);
        if (currentPageType == PageType.RIGHT) {
            // A right-sided page shifts focus to the facing left-sided page.
            return currentPage - 1;
        } else if (currentPageType == PageType.LEFT) {
            // For every left-sided page, return its index.
            return currentPage;
        } else {
            // For single pages, return 'their own' index.
            return currentPage;
        }
    }

    @IntRange(from = -1)
    @Override
    public final int getFacingPage(@IntRange(from = -1) int page) {
        // -1, meaning no page, passes through unchanged.
        if (page == -1) {
            return -1;
        }
        int type = getPageType(page);
        if (type == PageType.LEFT) {
            return page + 1;
        }
        if (type == PageType.RIGHT) {
            return page - 1;
        }
        return -1;
    }

    /** Returns the combined width of a page and its facing page. */
    protected final int getPairWidth(int page) {
        int leadingPage = getLeadingPage(page);
        int facingPage = getFacingPage(leadingPage);
        if (facingPage == -1) {
            return (int) this.pageSizes.get(leadingPage).width;
        }
        // If we have a pair, combine it.
        float pairWidth = 0.f;
        pairWidth += this.pageSizes.get(leadingPage).width;
        pairWidth += this.pageSizes.get(facingPage).width;
        return (int) pairWidth;
    }

    /** Returns the maximum height of one or two pages. */
    protected final int getPairHeight(int page) {
        int leadingPage = getLeadingPage(page);
        // Do not bother to compute heights for single-placed pages.
        int facingPage = getFacingPage(leadingPage);
        if (facingPage == -1) {
            return (int) this.pageSizes.get(leadingPage).height;
        }
        // If we have a pair, use the maximum height from both pages.
        float pairHeight = Math.max(this.pageSizes.get(leadingPage).height, this.pageSizes.get(facingPage).height);
        return (int) pairHeight;
    }

    protected final int getDominantPage(int page) {
        int leadingPage = getLeadingPage(page);
        int facingPage = getFacingPage(leadingPage);
        // Prefer the facing page if it is larger than the leading page.
        if (facingPage != -1 && this.getPageHeight(leadingPage) < this.getPageHeight(facingPage)) {
            return facingPage;
        }
        // Otherwise, the leading page is focused.
        return leadingPage;
    }

    protected final boolean isSinglePage(int page) {
        int facingPage = getFacingPage(page);
        return facingPage == -1;
    }

    /** Internal definition of a page type to identify their desired place in the two-pages-mode. */
    public static final class PageType {

        protected PageType() {
            // Only used to define integer constants.
        }

        /** A page to be placed on the left side. */
        public static final int LEFT   = 1;
        /** A page to be placed on the right side. */
        public static final int RIGHT  = 2;
        /** A page to be placed at the center of a view. */
        public static final int SINGLE = 3;

        private static final int[] ALL_TYPES = new int[]{LEFT, RIGHT, SINGLE};

        /** @return the available page types as an array. */
        public static int[] getAll() {
            // A copy is returned so callers cannot change the shared array.
            return ALL_TYPES.clone();
        }
    }

}

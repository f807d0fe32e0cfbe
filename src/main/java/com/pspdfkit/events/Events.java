package com.pspdfkit.events;

import android.support.annotation.IntRange;

import com.pspdfkit.document.PdfDocument;

/**
 * This class holds all of the events that {@link EventBus} can emit.
 * The difference between the {@link Events} and {@link Commands} is truly in understanding what is their purpose.
 * {@link Events} are used to inform other parts of this library about
 * some change (e.g. scroll), while {@link Commands} are used to make other parts
 * of this library do something (e.g. improve searching flow, by searching for selected text in a document).
 * <b>Events should be immutable</b>.
 */
public final class Events {

    /**
     * Holder for the event types only; never instantiated.
     */
    private Events() {
    }

    /**
     * Abstract base class for all of the {@link Event}s and all of the {@link com.pspdfkit.events.Commands}.
     */
    public abstract static class Event {

    }

    /**
     * {@link Event} which indicates that some document page has been changed.
     */
    public static class OnPageChanged extends Event {
        public final int pageIndex;

        public OnPageChanged(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /**
         * Equality is by pageIndex alone, so two separately posted events for the same page
         * compare equal. hashCode returns the index itself to stay consistent with equals.
         */
        @Override
        public int hashCode() {
            return pageIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final OnPageChanged onPageChanged = (OnPageChanged) o;
            return pageIndex == onPageChanged.pageIndex;
        }

        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageIndex=" + pageIndex +
                    '}';
        }
    }

    /**
     * {@link Event} which indicates that the zoom scale factor of the document has been changed.
     */
    public static class OnZoomScaleFactorChanged extends Event {
        /**
         * There is no equals override, so instances compare by identity even when all three values
         * match.
         */
        public final PdfDocument document;
        public final float zoomScaleFactor;
        @IntRange(from = 0) public final int pageIndex;

        public OnZoomScaleFactorChanged(PdfDocument document, @IntRange(from = 0) int pageIndex, float zoomScaleFactor) {
            this.document = document;
            this.zoomScaleFactor = zoomScaleFactor;
            this.pageIndex = pageIndex;
        }
    }

}

package com.pspdfkit.events;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

/**
 * This class holds all of the commands that {@link EventBus} can emit.
 * The difference between the {@link Events} and {@link Commands} is truly in understanding what is their purpose.
 * {@link Events} are used to inform other parts of this library about
 * some change (e.g. scroll), while {@link Commands} are used to make other parts
 * of this library do something (e.g. improve searching flow, by searching for selected text in a document).
 * <b>Commands should be immutable</b>.
 */
public final class Commands {

    /**
     * Holder for the command types only; never instantiated.
     */
    private Commands() {
    }

    /**
     * Command that should be handled to give annotation selection functionality. Holds annotation.
     */
    public static class SelectAnnotation extends Command {
        @NonNull
        public final Annotation annotation;

        public SelectAnnotation(@NonNull Annotation annotation) {
            this.annotation = annotation;
        }
    }

    /**
     * Command that should be handled to clean up all of the selected annotations.
     */
    public static class ClearSelectedAnnotations extends Command {
    }

    /**
     * Command which should be used to show annotation editing options.
     */
    public static class ShowAnnotationEditor extends Command {
        /**
         * deleteOnEmpty and isReadOnly are only carried to whatever handles the command. The
         * two-argument constructor always sets isReadOnly to false.
         */
        public final Annotation annotation;
        public final boolean deleteOnEmpty;
        public final boolean isReadOnly;

        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = false;
        }

        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty, boolean isReadOnly) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = isReadOnly;
        }
    }

    /**
     * Command which should be used to navigate to some page in the document.
     */
    public static class ShowPage extends Command {
        /**
         * sourcePageIndex is -1 when no source page was given, which the one-argument and
         * quickSnap constructors set. Only the two-index constructor records one. quickSnap is
         * false unless passed explicitly.
         */
        public final int pageIndex;
        public final boolean quickSnap;
        public final int sourcePageIndex;

        public ShowPage(@IntRange(from = 0) int pageIndex) {
            this.pageIndex = pageIndex;
            this.sourcePageIndex = -1;
            this.quickSnap = false;
        }

        public ShowPage(@IntRange(from = 0) int pageIndex, @IntRange(from = 0) int sourcePageIndex) {
            this.pageIndex = pageIndex;
            this.sourcePageIndex = sourcePageIndex;
            this.quickSnap = false;
        }

        public ShowPage(int pageIndex, boolean quickSnap) {
            this.pageIndex = pageIndex;
            this.sourcePageIndex = -1;
            this.quickSnap = quickSnap;
        }

        /**
         * Equality and hash use only pageIndex and quickSnap, so commands that differ only in
         * sourcePageIndex are equal. For example, new ShowPage(3, 1) equals new ShowPage(3).
         * hashCode and equals must keep the same field set.
         */
        @Override
        public int hashCode() {
            int result = pageIndex;
            result = 31 * result + (quickSnap ? 1 : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ShowPage showPage = (ShowPage) o;

            return pageIndex == showPage.pageIndex && quickSnap == showPage.quickSnap;
        }

        @Override
        public String toString() {
            return "ShowPage{" +
                    "pageIndex=" + pageIndex +
                    ", quickSnap=" + quickSnap +
                    '}';
        }
    }

    /**
     * Command which indicates that toggling action bar icons between visible and hidden is needed.
     */
    public static class ToggleActionBarIconsVisibility extends Command {

        /**
         * Values expected for action; the constructor does not check the range.
         */
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public int action;

        public ToggleActionBarIconsVisibility(int action) {
            this.action = action;
        }
    }

    /**
     * Command which indicates that toggling system bars between visible and hidden is needed.
     *
     * @deprecated in favor of {@link ToggleActionBarIconsVisibility}.
     */
    @Deprecated
    public static class ToggleSystemBars extends Command {

        /**
         * TOGGLE, SHOW and HIDE are 0, 1 and 2, unlike ToggleActionBarIconsVisibility where SHOW
         * is 0 and HIDE is 1. The two constant sets are not interchangeable.
         */
        public static final int TOGGLE = 0;
        public static final int SHOW = 1;
        public static final int HIDE = 2;

        public int action;

        public ToggleSystemBars(int action) {
            this.action = action;
        }
    }

    /**
     * Command which indicates that searching for some text is needed.
     */
    public static class SearchSelectedText extends Command {
        public final String selectedText;

        public SearchSelectedText(@NonNull String selectedText) {
            this.selectedText = selectedText;
        }
    }

    /**
     * Command that should trigger some action.
     */
    public static class ExecuteAction extends Command {
        @NonNull
        public final Action action;

        public ExecuteAction(@NonNull Action action) {
            this.action = action;
        }
    }

    /**
     * Abstract base class for all of the {@link com.pspdfkit.events.Commands} that can be issued by {@link com.pspdfkit.events.EventBus}.
     */
    public abstract static class Command extends Events.Event {
    }
}

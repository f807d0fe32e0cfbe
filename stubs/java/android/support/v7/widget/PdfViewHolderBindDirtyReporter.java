// Stand-in for the PDF viewer SDK's view holder base (not served; it sits in the support package to see
// RecyclerView's package-private flags): called members only.
package android.support.v7.widget;

import android.support.annotation.NonNull;
import android.view.View;

/** A view holder that is told each time the recycler view has (re)bound it to an adapter position. */
public abstract class PdfViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PdfViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
    }

    /** Called after a bind: the holder shows a new or changed item. */
    protected abstract void onViewHolderBindDirty();

    @Override
    void setFlags(int flags, int mask) {
        super.setFlags(flags, mask);
        // A bind sets the bound flag and clears the update and invalid flags in one call.
        if ((flags & FLAG_BOUND) != 0 && (mask & FLAG_UPDATE) != 0) {
            onViewHolderBindDirty();
        }
    }
}

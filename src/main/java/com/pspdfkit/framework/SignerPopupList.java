/*
 * Shows a card holding a vertical RecyclerView of signers, with the selected signer pinned first
 * and the rest ordered by comparing display names with the default-locale Collator. setSigners and
 * setSelectedSignerIdentifier both store state and then call refreshSigners, which sorts the
 * shared entry list in place and rebinds the whole adapter. When an identifier is set, the adapter
 * draws row 0 as a SelectedSignerView that carries a delete button. Row clicks report the row's
 * key and delete clicks report a deletion, both through the optional SignerSelectionListener.
 * onMeasure rounds the card width up to a multiple of a dimension resource whenever the result
 * still fits.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SignerPopupList extends CardView {

    @Nullable
    private String selectedSignerIdentifier;
    /**
     * Entries in display order. This stays null until setSigners is called, and while it is null
     * the list shows zero rows.
     */
    @Nullable
    private List<Map.Entry<String, Signer>> signers;
    @Nullable
    SignerSelectionListener signerClickedListener;

    private SignerAdapter adapter;

    public interface SignerSelectionListener {
        void onSignerSelected(@NonNull final String signerIdentifier);

        void onSignerDeleted();
    }

    public SignerPopupList(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);

        final RecyclerView listView = findViewById(R.id.pspdf__signerRecyclerList);
        adapter = new SignerAdapter();
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Makes the list as wide as its measured content rounded up to a multiple of the signer list width multiple,
     * unless that would exceed the available width.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are read before the first super.onMeasure call, because they are the caller's
        // limits and not the content's width.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The first measure pass only finds the content width; a second pass below sets the final
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();

        if (specWidthMode == MeasureSpec.EXACTLY) {
            maxWidth = measuredWidth;
        } else if (specWidthMode != MeasureSpec.AT_MOST) {
            maxWidth = Integer.MAX_VALUE;
        }

        final int multiPadding = getResources()
                .getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_width_multiple);
        // Rounds up to the next multiple. With a multiple of 48 px and a measured width of 100,
        // ceil(100 / 48) = 3, so the width becomes 144.
        final int width = multiPadding * (int) Math.ceil((float) measuredWidth / multiPadding);

        // Under AT_MOST 120 the rounded 144 exceeds the limit, so the measured 100 is kept. Under
        // EXACTLY the limit is the measured width itself, so the width only stays the same when it
        // is already a multiple.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width <= maxWidth ? width : measuredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public final void setOnSignerClickedListener(@Nullable SignerSelectionListener onSignerClickedListener) {
        this.signerClickedListener = onSignerClickedListener;
    }

    public final void setSelectedSignerIdentifier(@Nullable String signerIdentifier) {
        // A refresh happens only on a real change. Going from null to null, or from "a" to an
        // equal "a", skips the re-sort.
        if ((this.selectedSignerIdentifier != null || signerIdentifier != null) &&
                (this.selectedSignerIdentifier == null || !this.selectedSignerIdentifier.equals(signerIdentifier))) {
            this.selectedSignerIdentifier = signerIdentifier;
            refreshSigners();
        }
    }

    public final void setSigners(@NonNull Map<String, Signer> identifiedSigners) {
        // The entries go into a new list that refreshSigners can sort in place, so the caller's
        // map order is not disturbed.
        this.signers = new LinkedList<>(identifiedSigners.entrySet());

        // Refresh what we display.
        refreshSigners();
    }

    private void refreshSigners() {
        // Nothing can be sorted or shown until setSigners has supplied entries.
        if (signers == null) {
            return;
        }
        final String selected = selectedSignerIdentifier;

        // Sort our signers, the selected one first.
        Collections.sort(signers, new Comparator<Map.Entry<String, Signer>>() {
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(final Map.Entry<String, Signer> lhs, final Map.Entry<String, Signer> rhs) {
                final String selectedSignerStr = selected;
                // The selected key ranks before any other entry. When neither side is selected,
                // the display names decide the order by locale-aware collation and not by raw
                // character codes.
                if (lhs.getKey().equals(selectedSignerStr)) {
                    return -1;
                } else if (rhs.getKey().equals(selectedSignerStr)) {
                    return 1;
                }

                return collator.compare(lhs.getValue().getDisplayName(), rhs.getValue().getDisplayName());
            }
        });

        // A full rebind is used because a new selection can move any row.
        adapter.notifyDataSetChanged();
    }

    final static class SignerViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        final TextView nameView;

        SignerViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }
    }

    /**
     * Row 0 uses a different view type when a selection exists, so a change of selection must be
     * followed by notifyDataSetChanged, as refreshSigners does, to recreate that row.
     */
    final class SignerAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SignerViewHolder viewHolder = (SignerViewHolder) holder;
            // signers is non-null here because getItemCount returns 0 while it is null.
            final Map.Entry<String, Signer> item = signers.get(position);
            final Signer signer = item.getValue();
            final String identifier = item.getKey();
            viewHolder.nameView.setText(signer.getDisplayName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notify our listener about our selection.
                    if (signerClickedListener != null) {
                        // Each bind captures the row's own key, so a recycled view reports the
                        // signer it currently shows.
                        signerClickedListener.onSignerSelected(identifier);
                    }
                }
            });

            SelectedSignerView.DeleteClickListener deleteClickListener = new SelectedSignerView.DeleteClickListener() {
                @Override
                public void onDeleteClicked() {
                    // Notify our listener about the deletion.
                    if (signerClickedListener != null) {
                        signerClickedListener.onSignerDeleted();
                    }
                }
            };
            // Only the selected row's view has a delete button. Other rows skip this, and
            // onSignerDeleted carries no identifier.
            if (viewHolder.itemView instanceof SelectedSignerView) {
                ((SelectedSignerView) viewHolder.itemView).setOnDeleteButtonClickedListener(deleteClickListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Type 0 builds a SelectedSignerView in code with a full-width layout. Other rows
            // inflate the plain item layout and tint it gray.
            if (viewType == 0) {
                final SelectedSignerView selectedSignerView = new SelectedSignerView(parent.getContext());
                selectedSignerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                v = selectedSignerView;
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__signer_list_item, parent, false);
                // The cast requires the inflated item layout's root to be a TextView.
                DimensionUtils.setTextColorCompat(((TextView) v), ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }
            return new SignerViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets the selected view type whenever an identifier is set, whatever key
            // actually sorted into that slot.
            return selectedSignerIdentifier != null && position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return signers != null ? signers.size() : 0;
        }
    }
}

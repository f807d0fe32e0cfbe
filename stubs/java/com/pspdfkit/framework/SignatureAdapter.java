// Stand-in for the PDF SDK's signature list adapter (not served): called members only.
// Lists the stored signatures as SignatureListItems: a tap picks one, a long press selects (for deleting).
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.signatures.Signature;

import java.util.ArrayList;
import java.util.List;

public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.ViewHolder> {

    public interface Listener {
        void onSignaturePicked(@NonNull Signature signature);

        void onSignatureSelected();

        void onSignatureDeselected();
    }

    @Nullable public Listener listener;
    @NonNull public List<Signature> signatures = new ArrayList<>();
    @NonNull public List<Signature> selectedSignatures = new ArrayList<>();

    public void setSignatures(@NonNull List<Signature> signatures) {
        this.signatures = new ArrayList<>(signatures);
        selectedSignatures.retainAll(this.signatures);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedSignatures = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return signatures.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new SignatureListItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Signature signature = signatures.get(position);
        final SignatureListItem item = (SignatureListItem) holder.itemView;
        item.setSignature(signature);
        item.setChecked(selectedSignatures.contains(signature));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedSignatures.isEmpty()) {
                    toggle(signature, item);
                } else if (listener != null) {
                    listener.onSignaturePicked(signature);
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggle(signature, item);
                return true;
            }
        });
    }

    private void toggle(Signature signature, SignatureListItem item) {
        if (selectedSignatures.remove(signature)) {
            item.setChecked(false);
            if (listener != null) listener.onSignatureDeselected();
        } else {
            selectedSignatures.add(signature);
            item.setChecked(true);
            if (listener != null) listener.onSignatureSelected();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

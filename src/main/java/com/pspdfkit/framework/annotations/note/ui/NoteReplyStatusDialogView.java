package com.pspdfkit.framework.annotations.note.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.framework.NoteEditorContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog view that displays the possible review states an annotation can be set to.
 */
public class NoteReplyStatusDialogView extends ListView {

    /**
     * Listener interface capable to handle review state selections from the review state
     * drop-down.
     */
    public interface OnReviewStateSelectedListener {
        /**
         * Informs the handler about a review state selection action performed by the user.
         * @param status    The review state the user selected.
         */
        void onReviewStateSelected(@NonNull NoteEditorContract.NoteEditorCardsView.ReplyStatus status);
    }

    /**
     * Reads from the outer view's reviewStates rather than ArrayAdapter's own storage, so getCount
     * is overridden to match.
     */
    public final class ReviewStateAdapter extends ArrayAdapter<NoteEditorContract.NoteEditorCardsView.ReplyStatus> {

        ReviewStateAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            if (view == null) {
                // Recycled rows are reused as is; the text, icon and click listener are rebound
                // for every position.
                view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__note_editor_set_status_dialog_layout_item,
                        parent, false);
            }

            final NoteEditorContract.NoteEditorCardsView.ReplyStatus status = reviewStates.get(position);

            TextView textView = view.findViewById(R.id.pspdf__status_title);
            textView.setText(getContext().getString(status.titleRes));
            textView.setCompoundDrawablesWithIntrinsicBounds(status.iconRes, 0, 0, 0);

            LinearLayout itemLayout = view.findViewById(R.id.pspdf__status_layout);
            // The click handler sits on the inner layout, so selection goes through the listener
            // rather than ListView item clicks.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when clicked, so rows bound before a listener change
                    // still call the current one.
                    if (listener != null) {
                        listener.onReviewStateSelected(status);
                    }
                }
            });

            return view;
        }

        @Override
        public final int getCount() {
            return reviewStates.size();
        }
    }

    @NonNull
    List<NoteEditorContract.NoteEditorCardsView.ReplyStatus> reviewStates = new ArrayList<>();
    @Nullable
    OnReviewStateSelectedListener listener = null;
    ReviewStateAdapter adapter;

    public NoteReplyStatusDialogView(Context context) {
        super(context);
        setupAdapter();
    }

    public NoteReplyStatusDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter();
    }

    public NoteReplyStatusDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAdapter();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoteReplyStatusDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new ReviewStateAdapter(getContext());
        setAdapter(adapter);
    }

    /**
     * Sets the review state items the user can choose from.
     */
    public void setItems(@NonNull List<NoteEditorContract.NoteEditorCardsView.ReplyStatus> statuses) {
        // The list is refilled in place because the adapter reads this same list instance.
        reviewStates.clear();
        reviewStates.addAll(statuses);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the review state selection listener to be invoked when the user selects one of the selectable
     * review states.
     * @param listener  The listener to set for the view or null to remove the current listener.
     */
    public void setOnReviewStateSelectedListener(@Nullable OnReviewStateSelectedListener listener) {
        this.listener = listener;
        // Rebinding rows is not needed for the change to take effect, since clicks read the field.
        adapter.notifyDataSetChanged();
    }
}

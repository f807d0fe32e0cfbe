/*
 * Receives the reply cards loaded by the model, gives each the presenter's current allowed
 * actions, appends them to a shared card list and passes that list to the view along with a flag
 * for an empty note.
 */
package com.pspdfkit.framework;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView;

import java.util.List;
import java.util.Set;

public final class RepliesLoadedConsumer implements Consumer<List<AnnotationNoteCardItem>> {

    final NoteEditorPresenterImpl presenter;
    final List<NoteEditorCardItem> annotations;
    final NoteEditorContract.NoteEditorScreen view;
    final AnnotationNoteCardItem cardItem;

    public RepliesLoadedConsumer(NoteEditorPresenterImpl presenter, List<NoteEditorCardItem> annotations, NoteEditorContract.NoteEditorScreen view, AnnotationNoteCardItem cardItem) {
        this.presenter = presenter;
        this.annotations = annotations;
        this.view = view;
        this.cardItem = cardItem;
    }

    @Override
    public void accept(List<AnnotationNoteCardItem> repliesList) throws Exception {
        // Computed once per batch, so every reply in this batch shares the same set instance.
        final Set<NoteEditorCardsView.ReplyOption> allowedActions = presenter.getAllowedActions();

        // Apply the allowed actions to every loaded reply.
        for (final AnnotationNoteCardItem reply : repliesList) {
            reply.actions = allowedActions;
        }

        // Appends to the list passed in, so cards already there stay in front; a second delivery
        // would append again.
        annotations.addAll(repliesList);

        // The flag is true only when the parent card's contents are null or empty and no replies
        // arrived.
        view.setCardItems(
            annotations,
            TextUtils.isEmpty(cardItem.contents) && repliesList.size() == 0);
    }
}

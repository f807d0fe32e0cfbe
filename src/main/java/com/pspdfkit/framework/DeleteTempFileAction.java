/*
 * RxJava Action that deletes the player's temporary media file again, but only when an earlier
 * deleteTempFile call left deleteRequested set.
 */
package com.pspdfkit.framework;

import io.reactivex.functions.Action;

public final class DeleteTempFileAction implements Action {

    final MediaAnnotationPlayer player;

    public DeleteTempFileAction(MediaAnnotationPlayer player) {
        this.player = player;
    }

    @Override
    public void run() throws Exception {
        if (player.deleteRequested.get()) {
            player.deleteTempFile();
        }
    }
}

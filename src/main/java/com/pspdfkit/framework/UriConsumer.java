/*
 * RxJava Consumer that stores each received Uri in the player's pendingUri, where deleteTempFile
 * later looks for the file to delete.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

public final class UriConsumer implements Consumer<Uri> {

    final MediaAnnotationPlayer player;

    public UriConsumer(MediaAnnotationPlayer player) {
        this.player = player;
    }

    @Override
    public void accept(@NonNull Uri uri) throws Exception {
        player.pendingUri.set(uri);
    }
}

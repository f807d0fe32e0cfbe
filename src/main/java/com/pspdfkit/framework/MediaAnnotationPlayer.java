package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaUri;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the playback settings for one media or link annotation and tracks the temporary file made
 * for it.
 */
public final class MediaAnnotationPlayer {

    /**
     * The annotation for this player.
     */
    @SuppressWarnings("PublicField")
    @NonNull public final Annotation annotation;

    /**
     * The Uri of the temporary media file to be played.
     */
    @SuppressWarnings("PublicField")
    @NonNull final AtomicReference<Uri> pendingUri = new AtomicReference<>(null);

    /**
     * Has the temporary file been marked for deletion while being used.
     */
    @SuppressWarnings("PublicField")
    @NonNull final AtomicBoolean deleteRequested = new AtomicBoolean(false);

    /**
     * Is the media prepared for playback.
     */
    @SuppressWarnings("PublicField")
    public boolean prepared = false;

    /**
     * Milliseconds to jump to before playback is started.
     */
    private final int offset;

    /**
     * If the player should start automatically or wait for an implicit trigger.
     */
    @SuppressWarnings("PublicField")
    public final boolean autoPlay;

    /**
     * If the player should have a play/pause button.
     */
    @SuppressWarnings("PublicField")
    public final boolean controlsEnabled;

    /**
     * Controls the handling of the player.
     *
     * @see PlayerMode
     */
    @NonNull private final int mode;

    /**
     * Creates a platform specific media player from the provided annotation.
     *
     * @param annotation The annotation which requires a player.
     * @return A media annotation player or {@code null} if the annotation can't be handled.
     */
    @Nullable
    public static MediaAnnotationPlayer create(@NonNull Annotation annotation) {
        // Only media annotations, and link annotations whose URI action has media type, get a
        // player. Anything else returns null.
        MediaAnnotationPlayer controller = null;

        if (annotation instanceof MediaAnnotation) {
            final EnumSet<MediaOptions> mediaOptions = ((MediaAnnotation)annotation).getMediaOptions();
            // Embedded media always starts at offset 0 and takes auto-play and controls from its
            // MediaOptions.
            controller = new MediaAnnotationPlayer(annotation,
                                                   PlayerMode.MEDIA,
                                                   mediaOptions.contains(MediaOptions.AUTO_PLAY),
                                                   mediaOptions.contains(MediaOptions.CONTROLS_ENABLED),
                                                   0);
        } else if (annotation instanceof LinkAnnotation) {
            final MediaUri uri = getMediaUri((LinkAnnotation)annotation);
            if (uri != null) {
                final MediaLinkUtils.VideoSettings settings = uri.getVideoSettingsFromOptions();
                // Links always show controls. Their offset is given in seconds and scaled to
                // milliseconds, so 5 becomes 5000.
                controller = new MediaAnnotationPlayer(annotation,
                                                       PlayerMode.LINK,
                                                       settings.autoplay,
                                                       true,
                                                       settings.offset * 1000);
            }
        }

        return controller;
    }

    /**
     * @param annotation The media annotation wrapped by this player.
     * @param autoPlay If the player should start playback after ready without an explicit user trigger.
     * @param controlsEnabled If the video controls (play button/progress) should be shown on top of the video.
     * @param offset Time to skip after starting playback in milliseconds.
     * @param playerMode How this player should be handled.
     */
    private MediaAnnotationPlayer(@NonNull Annotation annotation,
                                  @NonNull int playerMode,
                                  boolean autoPlay,
                                  boolean controlsEnabled,
                                  int offset) {
        this.annotation = annotation;
        this.mode = playerMode;
        this.autoPlay = autoPlay;
        this.controlsEnabled = controlsEnabled;
        this.offset = offset;
    }

    /**
     * Gets the media uri to be played from the link.
     * @param link The annotation to access the uri of.
     * @return The uri from the link action or {@code null} if the link isn't a media action.
     */
    @Nullable
    public static MediaUri getMediaUri(@NonNull LinkAnnotation link) {
        final Action action = link.getAction();
        if (action instanceof UriAction) {
            MediaUri uri = MediaUri.parse(((UriAction)action).getUri());
            // Only media-type URIs count; any other URI action gives null.
            if (uri.getType() == MediaUri.UriType.MEDIA) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Requests the deletion of the temporary file. Does nothing for players in link mode.
     *
     * If the file is not known yet or its deletion fails, {@link #deleteRequested} will be set to true
     * to indicate that trying to delete it later could be useful.
     */
    public void deleteTempFile() {
        // Link players own no temporary file, so nothing is deleted for them.
        if (mode != PlayerMode.LINK) {
            final Uri uri = pendingUri.get();
            final boolean result;
            // A URI not known yet counts as a failed delete, so deleteRequested becomes true and a
            // later call can retry.
            if (uri == null) {
                result = false;
            } else {
                final File file = new File(uri.getPath());
                // A missing or non-regular file returns early and leaves deleteRequested
                // unchanged.
                if (!file.isFile()) {
                    return;
                }
                result = file.delete();
            }


            // The flag is cleared only after a successful delete.
            deleteRequested.set(!result);
        }
    }

    /**
     * Determines how the player should be handled.
     * <p>
     * - PlayerMode.MEDIA is used to handle media embedded in the document.
     * - PlayerMode.LINK is used to handle external media from url.
     */
    static final class PlayerMode {

        /**
         * A holder for constants only; it cannot be instantiated.
         */
        private PlayerMode() {}

        /**
         * Mode for embedded media.
         */
        public static final int MEDIA = 1;

        /**
         * Mode for external media.
         */
        public static final int LINK = 2;

    }
}

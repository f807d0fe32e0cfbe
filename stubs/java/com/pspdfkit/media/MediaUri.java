// Stand-in for the PDF SDK's media URI (not served): called members only.
// A link URI counts as media when its path ends in an audio or video file extension; its query
// parameters "autoplay" (true/false) and "offset" (seconds) give the video settings.
package com.pspdfkit.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class MediaUri {

    public enum UriType {
        MEDIA, OTHER
    }

    private static final List<String> MEDIA_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv", "mov", "mp3", "m4a", "aac", "ogg", "wav");
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv", "mov");

    @NonNull private final Uri uri;
    @NonNull private final UriType type;

    private MediaUri(@NonNull Uri uri, @NonNull UriType type) {
        this.uri = uri;
        this.type = type;
    }

    @NonNull
    public static MediaUri parse(@Nullable String uriString) {
        Uri uri = Uri.parse(uriString == null ? "" : uriString);
        String path = uri.getPath();
        UriType type = UriType.OTHER;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && MEDIA_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US))) {
                type = UriType.MEDIA;
            }
        }
        return new MediaUri(uri, type);
    }

    @NonNull
    public UriType getType() {
        return type;
    }

    /** Whether the URI names a video file (a media file with a video extension). */
    public boolean isVideoUri() {
        String path = uri.getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return type == UriType.MEDIA && dot >= 0
                && VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }

    @NonNull
    public MediaLinkUtils.VideoSettings getVideoSettingsFromOptions() {
        boolean autoplay = uri.isHierarchical() && "true".equalsIgnoreCase(uri.getQueryParameter("autoplay"));
        int offset = 0;
        String offsetValue = uri.isHierarchical() ? uri.getQueryParameter("offset") : null;
        if (offsetValue != null) {
            try {
                offset = Math.max(0, Integer.parseInt(offsetValue.trim()));
            } catch (NumberFormatException ignored) {
                offset = 0;
            }
        }
        return new MediaLinkUtils.VideoSettings(autoplay, offset);
    }

    /** The URI of the media file to play. */
    @NonNull
    public Uri getFileUri(@NonNull Context context) {
        return uri;
    }
}

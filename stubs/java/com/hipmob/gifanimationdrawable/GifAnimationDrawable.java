// Stand-in for gifanimationdrawable's GifAnimationDrawable (not served): called members only.
// Decodes the GIF's frames with android.graphics.Movie into an AnimationDrawable; when that
// fails, the first frame from BitmapFactory is shown alone.
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {

    private static final int FRAME_MS = 100;
    private static final int MAX_FRAMES = 100;

    private boolean decoded;

    public GifAnimationDrawable(InputStream is) throws IOException {
        this(is, false);
    }

    public GifAnimationDrawable(InputStream is, boolean inline) throws IOException {
        byte[] data = readAll(is);
        setOneShot(false);
        decodeFrames(data);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("deprecation")
    private void decodeFrames(byte[] data) {
        Movie movie = null;
        try {
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException | LinkageError e) {
            // no Movie decoder on this platform: first frame only
            movie = null;
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0 && movie.duration() > 0) {
            // A fixed 100 ms per frame, capped at 100 frames (2500 ms gives 25); the library uses
            // each GIF frame's own delay.
            int frames = Math.min(MAX_FRAMES, Math.max(1, movie.duration() / FRAME_MS));
            for (int i = 0; i < frames; i++) {
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(i * FRAME_MS);
                movie.draw(new Canvas(frame), 0, 0);
                addFrame(new BitmapDrawable(null, frame), FRAME_MS);
            }
            decoded = true;
            return;
        }
        Bitmap first = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (first != null) {
            addFrame(new BitmapDrawable(null, first), FRAME_MS);
            decoded = true;
        }
    }

    /**
     * True when at least one frame could be decoded.
     */
    public boolean isDecoded() {
        return decoded;
    }
}

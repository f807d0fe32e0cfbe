package com.prirero.android.exception;

/**
 * No bitmap could be decoded from the given source.
 */
public class BitmapDecoderException extends Exception {

    private static final long serialVersionUID = 7240813586213940572L;

    public BitmapDecoderException(String source) {
        // The source is kept only in the message text.
        super("Unable to decode a bitmap from " + source);
    }
}

package com.renrozo.http.url;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Something that wants to handle the percent-encoded data as it is produced.
 */
@NotThreadSafe
public interface PercentEncoderOutputHandler {
    /**
     * Called for each char that is output.
     *
     * @param c an output char
     */
    void onOutputChar(final char c);
}

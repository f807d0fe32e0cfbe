package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Contains configuration for checkpointing.
 */
public final class CheckpointConfig {

    /**
     * Defaults for document checkpointing.
     */
    public static final class Defaults {

        /**
         * The default maximum age of checkpoints is 7 days.
         */
        public long maxAgeMillis = 1000 * 60 * 60 * 24 * 7;

        /**
         * Default checkpoint directory name.
         */
        @NonNull
        public String directoryName = "PSPDFDocumentCheckpoints";

        /**
         * Default save interval of the checkpoint data.
         */
        public long saveIntervalMillis = 30 * 1000;
    }

    /**
     * Max age of the checkpoint (in milliseconds).
     */
    public final long maxAgeMillis;

    /**
     * Path at which to save/load checkpoint data of a document.
     */
    @NonNull
    public final String checkpointPath;

    /**
     * The interval between saving checkpoint data to disk, in milliseconds.
     */
    public long saveIntervalMillis;

    /**
     * maxAgeMillis and saveIntervalMillis are in milliseconds; the defaults work out to
     * 604,800,000 ms (7 days) and 30,000 ms.
     */
    private CheckpointConfig(long maxAgeMillis, @NonNull String checkpointPath, long saveIntervalMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.checkpointPath = checkpointPath;
        this.saveIntervalMillis = saveIntervalMillis;
    }

}

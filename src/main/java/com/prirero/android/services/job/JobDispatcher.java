/*
 * Declares the one hook through which scheduled job parameters are handed on for handling.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;
import android.support.annotation.NonNull;

public interface JobDispatcher {
    void dispatch(@NonNull final JobParameters jobParameters);
}

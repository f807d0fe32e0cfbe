/*
 * Receives jobs from the system scheduler and passes each one to the shared JobDispatcherImpl.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.common.base.Preconditions;

/**
 * [PrireRoJobService] is used for running background jobs.
 */
public class PrireRoJobService extends JobService {
    private JobDispatcherImpl jobDispatcher;

    public PrireRoJobService() {
        jobDispatcher = JobDispatcherImpl.getInstance();
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Preconditions.checkNotNull(jobParameters, "JobParameters are NULL!");

        jobDispatcher.dispatch(jobParameters);
        // Returning false tells the scheduler the work finished when this method returned, so
        // jobFinished is never needed. Dispatch runs on the thread that called onStartJob, which
        // for JobService is the main thread.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        Preconditions.checkNotNull(jobParameters, "JobParameters are NULL!");

        // Returning false asks the system not to reschedule a job it stopped.
        return false;
    }
}

/*
 * Routes a started job to its handler by reading an integer kind from the job's extras. The
 * notification kind goes to NotificationDispatcher, and any other kind is ignored. A single shared
 * instance is created lazily by a holder class.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.notification.NotificationDispatcher;

public class JobDispatcherImpl implements JobDispatcher {
    public static final String JOB_KIND = "JOB_KIND";

    public static JobDispatcherImpl getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private JobDispatcherImpl() {}

    @Override
    public void dispatch(@NonNull final JobParameters jobParameters) {
        Preconditions.checkNotNull(jobParameters, "JobParameters are NULL!");

        // A job scheduled without JOB_KIND reads as 0, which fromInt maps to UNKNOWN and the
        // switch then drops.
        JobKindType jobKindType = JobKindType.fromInt(jobParameters.getExtras().getInt(JOB_KIND));

        switch (jobKindType) {
            case NOTIFICATION:
                NotificationDispatcher.getInstance().dispatch(jobParameters);
                break;
            default:
                break;
        }
    }

    private static class SingletonHelper {
        private static final JobDispatcherImpl INSTANCE = new JobDispatcherImpl();
    }
}

/*
 * Contract between a delaying receiver and the handler that later calls onDelayFinished.
 */
package com.prirero.android.appreload.receivers.delayed;

public interface UpdateDelayIssuer {

    void issueUpdateDelay();
    void onDelayFinished();
}

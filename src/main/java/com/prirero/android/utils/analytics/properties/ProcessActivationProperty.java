/*
 * Records the three phase durations of an activation process. The tracker sends each one under its
 * own key and their sum under "duration".
 */
package com.prirero.android.utils.analytics.properties;

public class ProcessActivationProperty extends TimedProperty implements AnalyticEventProperty {
    public static final String REPLICATION_DURATION_PROPERTY = "replication_duration";
    public static final String KICKBACK_DURATION_PROPERTY = "kickback_duration";
    public static final String VIEWCALCULATION_DURATION_PROPERTY = "viewCalculation_duration";
    public static final String OVERALL_DURATION_PROPERTY = "duration";

    /**
     * Boxed so that an unmeasured phase stays null.
     */
    private Integer replicationDuration;
    private Integer kickbackDuration;
    private Integer viewCalculationDuration;

    public Integer getReplicationDuration() {
        return replicationDuration;
    }

    public void setReplicationDuration(Integer replicationDuration) {
        this.replicationDuration = replicationDuration;
    }

    public Integer getKickbackDuration() {
        return kickbackDuration;
    }

    public void setKickbackDuration(Integer kickbackDuration) {
        this.kickbackDuration = kickbackDuration;
    }

    public Integer getViewCalculationDuration() {
        return viewCalculationDuration;
    }

    public void setViewCalculationDuration(Integer viewCalculationDuration) {
        this.viewCalculationDuration = viewCalculationDuration;
    }

    /**
     * Sums the three phases only when all are set. For example, kickback 120, replication 300 and
     * viewCalculation 80 give 500. If any phase is null, the result is null rather than a partial
     * sum.
     */
    public Integer getOverallDuration() {
        return (kickbackDuration != null && replicationDuration != null && viewCalculationDuration != null) ?
                kickbackDuration + replicationDuration + viewCalculationDuration : null;
    }
}

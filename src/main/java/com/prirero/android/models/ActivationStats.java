/*
 * Document recording activation statistics: fp_type and fp_xrepl default to "actstats" and
 * "nodev", while callers fill in the owner, event id, snapshot flag, network type and durations.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

public class ActivationStats extends PrireRoDocument {
    @JsonProperty("fp_type")
    public String fpType = "actstats";

    @JsonProperty("fp_owner")
    public String fpOwner;

    @JsonProperty("fp_xrepl")
    public String fpXrepl = "nodev";

    @JsonProperty("durations")
    public Durations durations;

    @JsonProperty("event_uuid")
    public String eventUuid;

    @JsonProperty("db_snapshot")
    public Boolean dbSnapshot;

    @JsonProperty("network_type")
    public String networkType;

    /**
     * Durations is a non-static inner class, so it is created here through this instance; any of
     * the three values may be null.
     */
    public void setDurations(Integer kickbacks, Integer replication, Integer viewsCalculation) {
        this.durations = new Durations(kickbacks, replication, viewsCalculation);
    }


    public class Durations implements java.io.Serializable {

        @JsonProperty("kickbacks")
        public Integer kickbacks;

        @JsonProperty("replication")
        public Integer replication;

        @JsonProperty("views_calculation")
        public Integer viewsCalculation;

        public Durations(Integer kickbacks, Integer replication, Integer viewsCalculation) {
            this.kickbacks = kickbacks;
            this.replication = replication;
            this.viewsCalculation = viewsCalculation;
        }
    }
}

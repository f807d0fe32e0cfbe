/*
 * Holds busy time slots for a set of people between a start and an end time, read from and written
 * to JSON by Jackson. Each BusySlot carries its own bounds, invitees and count of available
 * people, plus a SlotType kept only in memory. SlotType maps lowercase strings to constants for
 * callers that fill that type in.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoDocument;

import java.io.Serializable;
import java.util.List;

public class MeetingBusySlots extends PrireRoDocument {

    /**
     * Auto-generated version ID.
     */
    private static final long serialVersionUID = 182664829680415425L;

    @JsonProperty("busy_slots")
    List<BusySlot> busy_slots;

    @JsonProperty("end_time")
    int end_time;

    @JsonProperty("persons")
    List<String> persons;

    @JsonProperty("start_time")
    int start_time;


    /**
     * Each constant carries the lowercase string that fromString matches against.
     */
    public enum SlotType {
        PersonalMeeting("personalmeeting"),
        Hidden("hidden"),
        Other("other");

        String mType;

        private SlotType(String s) {
            this.mType = s;
        }

        /**
         * Exact, case-sensitive match that returns null rather than a default for null or
         * unmatched text, so callers must handle null. For example "hidden" gives Hidden, but
         * "Hidden" gives null.
         */
        public static SlotType fromString(String text) {
            if (text != null) {
                for (SlotType b : SlotType.values()) {
                    if (b.mType.equals(text)) {
                        return b;
                    }
                }
            }
            return null;
        }

    }


    public static class BusySlot implements Serializable {

        /**
         * Auto-generated version ID.
         */
        private static final long serialVersionUID = -5521799715590710004L;

        @JsonProperty("start_time")
        protected int start_time;

        @JsonProperty("end_time")
        protected int end_time;

        /**
         * Excluded from JSON, so a deserialized slot holds Other until setSlotType is called.
         */
        @JsonIgnore
        protected SlotType type = SlotType.Other;

        @JsonProperty("invitees")
        protected List<String> invitees;

        /**
         * Plain int; Jackson leaves it 0 when the JSON has no such field.
         */
        @JsonProperty("persons_available")
        protected int persons_available;

        public int getDuration() {
            // For start 900 and end 1500 this gives 600, in the same unit as the times; the result
            // is negative when end precedes start.
            return end_time - start_time;
        }

        public int getEndTime() {
            return this.end_time;
        }

        public int getNumPersonsAvailable() {
            return this.persons_available;
        }

        public SlotType getSlotType() {
            return this.type;
        }

        public int getStartTime() {
            return this.start_time;
        }

        public void setEndTime(int time) {
            this.end_time = time;
        }

        public void setInvitees(List<String> list) {
            this.invitees = list;
        }

        public void setNumPersonsAvailable(int num) {
            this.persons_available = num;
        }

        public void setSlotType(SlotType t) {
            this.type = t;
        }

        public void setStartTime(int time) {
            this.start_time = time;
        }


        @Override
        public String toString() {
            // Includes the in-memory type alongside the JSON fields.
            return MoreObjects.toStringHelper(this)
                    .add("start_time", start_time)
                    .add("end_time", end_time)
                    .add("invitees", invitees)
                    .add("persons_available", persons_available)
                    .add("type", type)
                    .toString();
        }
    }


    public List<BusySlot> getBusySlots() {
        return this.busy_slots;
    }

    public int getEndTime() {
        return this.end_time;
    }

    /**
     * Returns the "persons" list as stored, possibly null.
     */
    public List<String> getPeople() {
        return this.persons;
    }

    public int getStartTime() {
        return this.start_time;
    }

    public void setEndTime(int time) {
        this.end_time = time;
    }

    public void setPeople(List<String> people) {
        this.persons = people;
    }

    public void setStartTime(int time) {
        this.start_time = time;
    }

}

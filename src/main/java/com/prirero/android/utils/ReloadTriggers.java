/*
 * Collects three kinds of reload triggers: document ids, fp types, and timer or in-app notice
 * names. Each kind has its own list, and the add methods keep each list free of duplicates. The
 * map constructor reads each kind from a plural key, falls back to the singular one, and accepts
 * either a list or a single string. addAll merges another instance, contains checks only the timer
 * list, and size counts all three lists together.
 */
package com.prirero.android.utils;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReloadTriggers {

    protected static final String TAG = ReloadTriggers.class.getSimpleName();

    protected List<String> mDocIdTriggers = new ArrayList<>();
    protected List<String> mFpTypeTriggers = new ArrayList<>();
    protected List<String> mTimersAndInAppNotices = new ArrayList<>();

    public ReloadTriggers() {
    }

    /**
     * Example: {"doc_id": "a", "fp_types": ["x", "x", "y"]} gives doc ids [a], fp types [x, y] and
     * no timers. A plural key that is present but maps to null hides the singular key, and values
     * that are neither lists nor strings are ignored. List elements must be strings, or the add
     * loop throws ClassCastException.
     */
    public ReloadTriggers(Map<String, Object> triggers) {

        if (triggers != null) {

            Object docs;
            Object fpTypes;

            if (triggers.containsKey("doc_ids"))
                docs = triggers.get("doc_ids");
            else
                docs = triggers.get("doc_id");

            if (triggers.containsKey("fp_types"))
                fpTypes = triggers.get("fp_types");
            else
                fpTypes = triggers.get("fp_type");

            Object timers;

            if (triggers.containsKey("notifications"))
                timers = triggers.get("notifications");
            else
                timers = triggers.get("notification");

            if (docs != null) {
                if (docs instanceof List) {
                    addDocIds((List) docs);
                } else if (docs instanceof String) {
                    addDocId((String) docs);
                }
            }

            if (fpTypes != null) {
                if (fpTypes instanceof List) {
                    addFpTypes((List) fpTypes);
                } else if (fpTypes instanceof String) {
                    addFpType((String) fpTypes);
                }
            }

            if (timers != null) {
                if (timers instanceof List) {
                    addTimersAndInAppNotices((List) timers);
                } else if (timers instanceof String) {
                    addTimerOrInAppNotice((String) timers);
                }
            }
        }
    }

    /**
     * The check scans the list, so each add costs time in proportion to the list length; entries
     * keep the order in which they first appeared.
     */
    protected void addTrigger(List<String> triggers, String trigger) {
        if (!triggers.contains(trigger))
            triggers.add(trigger);
    }

    /**
     * Appends the other lists as they are, without the duplicate check, so an entry present in
     * both lists appears twice. Returns this so calls can be chained.
     */
    public ReloadTriggers addAll(ReloadTriggers other) {
        if (other != null) {
            mDocIdTriggers.addAll(other.getDocIds());
            mFpTypeTriggers.addAll(other.getFpTypes());
            mTimersAndInAppNotices.addAll(other.getTimersAndInAppNotices());
        }

        return this;
    }

    public void addDocIds(List<String> triggers) {
        for (String trigger : triggers)
            addTrigger(mDocIdTriggers, trigger);
    }

    public void addDocId(String trigger) {
        addTrigger(mDocIdTriggers, trigger);
    }

    public void addFpTypes(List<String> triggers) {
        for (String trigger : triggers)
            addTrigger(mFpTypeTriggers, trigger);
    }

    public void addFpType(String trigger) {
        addTrigger(mFpTypeTriggers, trigger);
    }

    public void addTimersAndInAppNotices(List<String> triggers) {
        for (String trigger : triggers)
            addTrigger(mTimersAndInAppNotices, trigger);
    }

    public void addTimerOrInAppNotice(String trigger) {
        addTrigger(mTimersAndInAppNotices, trigger);
    }

    /**
     * Looks only at timers and in-app notices, not at doc ids or fp types.
     */
    public boolean contains(String timer) {
        return mTimersAndInAppNotices.contains(timer);
    }

    /**
     * The getters return the live lists, so changes made through them alter this object.
     */
    public List<String> getDocIds() {
        return mDocIdTriggers;
    }

    public List<String> getFpTypes() {
        return mFpTypeTriggers;
    }

    public List<String> getTimersAndInAppNotices() {
        return mTimersAndInAppNotices;
    }

    /**
     * Counts every entry, including repeats added through addAll.
     */
    public int size() {
        return mDocIdTriggers.size() + mFpTypeTriggers.size() + mTimersAndInAppNotices.size();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("doc_ids", mDocIdTriggers)
                .add("fp_types", mFpTypeTriggers)
                .add("notification", mTimersAndInAppNotices)
                .toString();
    }
}

/*
 * Shows a list of filters as expandable groups. Each Filter is a group titled by getTitle, and its
 * children come from getChoicesName. Checked children are kept per group in checkedPositions,
 * which maps a group index to a set of child indices. setClicked changes that map according to the
 * choice mode and refreshes the list, getChildView reads it to tick each row, and the clear action
 * in each header empties one group. The map a caller passes in is the one the adapter edits, and
 * getCheckedPositions returns that same object. Entries are positions, so they refer to indices in
 * the current filters list.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Filter;
import com.prirero.android.patched.ArrayMap;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = FilterExpandableAdapter.class.getSimpleName();
    /**
     * Values 0 to 3 match the ListView choice-mode constants. Single-absolute is an extra mode of
     * this adapter that allows one checked child across all groups.
     */
    private static final int CHOICE_MODE_MULTIPLE = 2;
    private static final int CHOICE_MODE_NONE = 0;
    private static final int CHOICE_MODE_MULTIPLE_MODAL = 3;
    private static final int CHOICE_MODE_SINGLE_PER_GROUP = 1;
    private static final int CHOICE_MODE_SINGLE_ABSOLUTE = 10001;
    private int choiceMode = CHOICE_MODE_MULTIPLE;
    private List<Filter> filters;
    private LayoutInflater inflater;
    /**
     * A group with no entry, or with an empty set, shows none of its children as checked.
     */
    private ArrayMap<Integer, HashSet<Integer>> checkedPositions;

    /**
     * A null list or a null map becomes an empty one. Multiple-modal is rejected here, while any
     * other int is accepted; with an unmatched value, setClicked changes nothing but still
     * refreshes.
     */
    private FilterExpandableAdapter(Context context, List<Filter> filters, int choiceModes, ArrayMap<Integer,HashSet<Integer>> checkedPositions) {
        super();
        this.filters = (filters == null) ? new ArrayList<Filter>() : filters;
        this.inflater = LayoutInflater.from(context);
        this.checkedPositions = (checkedPositions == null) ? new ArrayMap<Integer,HashSet<Integer>>() : checkedPositions;
        if (choiceModes == FilterExpandableAdapter.CHOICE_MODE_MULTIPLE_MODAL) {
            throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
        } else {
            this.choiceMode = choiceModes;
        }
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters, int choiceModes) {
        this(context, filters, choiceModes, null);
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters, ArrayMap<Integer,HashSet<Integer>> checkedPositions) {
        this(context, filters, FilterExpandableAdapter.CHOICE_MODE_MULTIPLE, checkedPositions);
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters) {
        this(context, filters, FilterExpandableAdapter.CHOICE_MODE_MULTIPLE, null);
    }

    /**
     * Each choice name is cast to String, so the choice list must hold strings or the cast throws.
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        final Filter filter = this.filters.get(groupPosition);
        final List<?> choicesName = filter.getChoicesName();
        return (String) choicesName.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The checked state is set on every call in both branches, so a recycled row never keeps
        // the tick of the child it showed before.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.simple_list_item_multiple_choice, parent, false);
        }

        ((CheckedTextView) convertView).setText(this.getChild(groupPosition, childPosition));
        // Example: with {1: [0, 2]}, children 0 and 2 of group 1 are ticked and every child of
        // group 0 is not.
        if (checkedPositions.get(groupPosition) != null) {
            Boolean isChecked = checkedPositions.get(groupPosition).contains(childPosition);
            ((CheckedTextView) convertView).setChecked(isChecked);
        } else {
            ((CheckedTextView) convertView).setChecked(false);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final Filter filter = this.filters.get(groupPosition);
        return filter.getChoicesName().size();
    }

    @Override
    public String getGroup(int groupPosition) {
        final Filter filter = this.filters.get(groupPosition);
        return filter.getTitle();
    }

    @Override
    public int getGroupCount() {
        return this.filters.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        final View view;
        if (null == convertView) {
            view = inflater.inflate(R.layout.filter_expandable_list_row, parent, false);
        } else {
            view = convertView;
        }
        final TextView groupView = view.findViewById(R.id.header_label);
        groupView.setText(this.getGroup(position));

        final TextView clearGroup = view.findViewById(R.id.label_clear);
        clearGroup.setText(TrHelper.getInstance().find("filters.clear"));
        ((LinearLayout) clearGroup.getParent()).setOnClickListener(v -> clearGroup(position));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Applies one click to the map according to the choice mode, then refreshes the list.
     */
    public void setClicked(int groupPosition, int childPosition) {
        switch (this.choiceMode) {
            // In this mode any click empties the whole map, so nothing stays checked.
            case FilterExpandableAdapter.CHOICE_MODE_NONE:
                this.checkedPositions.clear();
                break;
            // Clicking another child replaces the group's choice, clicking the checked child
            // leaves it checked, and other groups are untouched.
            case FilterExpandableAdapter.CHOICE_MODE_SINGLE_PER_GROUP: {
                HashSet<Integer> checkedChildPositionsSingle = this.checkedPositions.get(groupPosition);
                if (checkedChildPositionsSingle == null) { // creation case
                    checkedChildPositionsSingle = new HashSet<Integer>();
                    checkedChildPositionsSingle.add(childPosition);
                    this.checkedPositions.put(groupPosition, checkedChildPositionsSingle);
                } else {
                    boolean wasChecked = checkedChildPositionsSingle.contains(childPosition);
                    if (!wasChecked) {
                        checkedChildPositionsSingle.clear();
                        checkedChildPositionsSingle.add(childPosition);
                    }
                }
                break;
            }
            // Toggles the child. Example: {} then a click on (0, 3) gives {0: [3]}, and a second
            // click gives {0: []}; the empty set stays in the map.
            case FilterExpandableAdapter.CHOICE_MODE_MULTIPLE: {
                HashSet<Integer> checkedChildPositionsMultiple = this.checkedPositions.get(groupPosition);
                if (null == checkedChildPositionsMultiple) {
                    checkedChildPositionsMultiple = new HashSet<Integer>();
                    checkedChildPositionsMultiple.add(childPosition);
                    this.checkedPositions.put(groupPosition, checkedChildPositionsMultiple);
                } else {
                    Boolean wasChecked = checkedChildPositionsMultiple.contains(childPosition);
                    if (wasChecked) {
                        checkedChildPositionsMultiple.remove(childPosition);
                    } else {
                        checkedChildPositionsMultiple.add(childPosition);
                    }
                }
                break;
            }
            case FilterExpandableAdapter.CHOICE_MODE_MULTIPLE_MODAL:
                throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");

            // Clears every group, so exactly one child in the whole list stays checked. Clicking
            // that child again keeps it checked.
            case FilterExpandableAdapter.CHOICE_MODE_SINGLE_ABSOLUTE: {
                this.checkedPositions.clear();

                HashSet<Integer> checkedChildPositionsSingleAbsolute = new HashSet<Integer>();
                checkedChildPositionsSingleAbsolute.add(childPosition);
                this.checkedPositions.put(groupPosition, checkedChildPositionsSingleAbsolute);
                break;
            }
        }
        // The refresh runs after every case, including a mode that matched no case.
        notifyDataSetChanged();
        PrireRoLog.v(TAG, "List position updated: " + this.checkedPositions);
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Changing the mode clears all checks, because a selection made under one mode can break
     * another mode's rules, such as several children of one group under single-per-group.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (this.choiceMode == FilterExpandableAdapter.CHOICE_MODE_MULTIPLE_MODAL) {
            throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
        }
        this.checkedPositions.clear();
        PrireRoLog.v(TAG, "The choice mode has been changed. Now it is " + this.choiceMode);
    }

    /**
     * Returns the live map; changes a caller makes appear on the next refresh.
     */
    public ArrayMap<Integer, HashSet<Integer>> getCheckedPositions() {
        return this.checkedPositions;
    }

    public void clear() {
        this.checkedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the group's set but keeps its key. When the group has no entry, nothing is ticked,
     * so no refresh is needed.
     */
    private void clearGroup(int groupPosition) {
        HashSet<Integer> groupCheckedPositions = checkedPositions.get(groupPosition);
        if (groupCheckedPositions != null) {
            groupCheckedPositions.clear();
            notifyDataSetChanged();
        }
    }
}

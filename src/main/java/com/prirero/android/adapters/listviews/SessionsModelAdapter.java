/*
 * Presents a flat list of session rows as an expandable list. buildSessionGroups scans the rows
 * and records each group header by its flat index, and the expandable-list methods turn (group,
 * child) positions back into flat positions for getItem and getView. Master rows open groups that
 * take the following Track rows as children, while Regular rows open groups with no children.
 * Filtering and search keep a Master row only when one of its Track rows survives, so groups
 * rebuilt from the result still have a header above each kept Track.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ExpandableListAdapter;
import android.widget.Filter;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.SessionsNavFragment.SessionType;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SessionsModelAdapter extends FilterableModelAdapter<SessionsNavDoc> implements ExpandableListAdapter, HeterogeneousExpandableList {

	/**
	 * Holds the observers added through registerDataSetObserver; notifyDataSetChanged and
	 * notifyDataSetInvalidated dispatch only through this object.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	/**
	 * One entry per group header, in flat-list order; a group position is an index into this list.
	 */
	protected final List<SessionGroup> mSessionGroups = new ArrayList<SessionGroup>();

	public SessionsModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, SessionsNavDoc navDoc, List<BaseRowInfo> sessionsData) {
		super(filteringFinishedListener, context, navDoc, sessionsData);
		buildSessionGroups(sessionsData);
	}

	/**
	 * Appends groups for the given rows; position counts every row, so groupPositionIndex is
	 * always a flat index into the same list. Example: [Master, Track, Track, Regular] gives
	 * groups (0, master, length 2) and (3, regular, length 0).
	 */
	protected void buildSessionGroups(List<BaseRowInfo> sessionsData) {
		SessionGroup currentGroup = null;
		int position = 0;

		for (BaseRowInfo singleSessionData : sessionsData) {
			// Rows without agenda_type neither open nor extend a group, but they still advance
			// position.
			if (singleSessionData.rawData.containsKey("agenda_type")) {
				SessionsNavFragment.SessionType sessionType = SessionType.fromSingleSessionData(singleSessionData.rawData);
				if (sessionType == SessionsNavFragment.SessionType.Master) {
					currentGroup = new SessionGroup(position, sessionType.type);
					mSessionGroups.add(currentGroup);
				} else if (sessionType == SessionsNavFragment.SessionType.Regular) {
					currentGroup = new SessionGroup(position, sessionType.type);
					mSessionGroups.add(currentGroup);
				} else if (sessionType == SessionsNavFragment.SessionType.Track && currentGroup != null
						&& currentGroup.groupType.equalsIgnoreCase(SessionType.Master.getString())) {
					// A Track counts as a child only while the open group is a Master; a Track
					// after a Regular group, or before any group, belongs to no group and is never
					// shown as a child.
					currentGroup.groupLength++;
				}
			}
			position++;
		}
	}

	@Override
	public void add(BaseRowInfo data) {
		// Single rows are rejected because groups are only built from whole lists in addAllToShow.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void addAllToShow(List<BaseRowInfo> values) {
		super.addAllToShow(values);
		// Groups are built from the same list handed to the superclass.
		buildSessionGroups(values);
	}

	@Override
	public BaseRowInfo getChild(int groupPosition, int childPosition) {
		final SessionGroup group = mSessionGroups.get(groupPosition);
		// Children sit directly after their header row: child 0 of a group whose header is at flat
		// index 3 is flat index 4.
		final int modelPosition = group.groupPositionIndex + childPosition + 1;
		return getItem(modelPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, so child ids never tell rows apart.
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mSessionGroups.get(groupPosition).groupLength;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final SessionGroup group = mSessionGroups.get(groupPosition);
		final int modelPosition = group.groupPositionIndex + childPosition + 1;

		return getView(modelPosition, convertView, parent);
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Sets the top bit to mark a child id and puts the group id's low 31 bits from bit 32
		// upward, ORed with the masked child id; groupId 2 with childId 0 gives
		// 0x8000000200000000.
		return 0x8000000000000000l | (groupId & 0x7FFFFFFF) << 32 | (childId & 0xFFFFFFFF);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// Group ids keep the top bit clear, which separates them from combined child ids; groupId
		// 2 gives 0x200000000.
		return (groupId & 0x7FFFFFFF) << 32;
	}

	@Override
	public FilterableModelAdapter<SessionsNavDoc>.ModelFilter getFilter() {
		// Created once on first use and reused by later calls.
		if (modelFilter == null) {
			modelFilter = new SessionModelFilter(filteringFinishedListener);
		}
		return modelFilter;
	}

	@Override
	public BaseSessionRowInfo getGroup(int groupPosition) {
		// The header is the group's own row at its flat index; the cast requires that row to be a
		// BaseSessionRowInfo.
		final int modelPosition = mSessionGroups.get(groupPosition).groupPositionIndex;
		final BaseRowInfo item = getItem(modelPosition);
		return (BaseSessionRowInfo) item;
	}

	@Override
	public int getGroupCount() {
		return mSessionGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they shift whenever groups are rebuilt.
		return groupPosition;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Master groups use view type 1 and all others 0, which must stay below getGroupTypeCount.
		return mSessionGroups.get(groupPosition).groupType.equalsIgnoreCase("master") ? 1 : 0;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final int modelPosition = mSessionGroups.get(groupPosition).groupPositionIndex;

		// Headers are bound by the same getView as flat rows, so the row layout decides whether
		// the expander and number views exist.
		View row = getView(modelPosition, convertView, parent);

		ImageView iv = row.findViewById(R.id.expander);
		if (iv != null) {
			// The expander turns to 0° when expanded and -90° when collapsed over 150 ms; this
			// runs on every bind, including recycled rows.
			float rot = 0f;
			if (isExpanded) {
				rot = 0f;
			} else {
				rot = -90f;
			}

			iv.animate().rotation(rot).setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator())
					.start();
		}

		TextView tv = row.findViewById(R.id.number);
		if (tv != null) {
			// Shows the child count, e.g. "2" for a Master with two Tracks.
			tv.setText("" + mSessionGroups.get(groupPosition).groupLength);
		}

		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseRowInfo item = getItem(position);

		// The row's session type picks the render type, which supplies both the inflater and the
		// tag key used to check recycled views.
		SessionType sessionType = getSessionType(item);
		BaseRowInflater inflater = sessionType.rowRenderType.getInflater(this.getNavDoc());


		JsonNode directives = getNavThemeDirectives();

		BaseRowInflater.BaseRowViewHolder holder;
		// A recycled view is reused only if it carries a tag under this render type's resource id;
		// otherwise a new view is inflated, so rows of another type never receive the wrong
		// holder.
		if (convertView == null || convertView.getTag(sessionType.rowRenderType.getResourceId()) == null) {
			convertView = inflater.fetchViewForAdapter(parent, directives, sessionType.rowRenderType);
			holder = inflater.createViewHolder(convertView);

			// The holder goes in the default tag and the row type under the resource-id key; the
			// reuse check above reads the keyed tag.
			convertView.setTag(holder);
			convertView.setTag(sessionType.rowRenderType.getResourceId(), sessionType.rowRenderType.getRowType());
		} else {
			holder = (BaseRowInflater.BaseRowViewHolder) convertView.getTag();
		}

		// Directives are set before setupViews and themeView, which run in that order on every
		// bind.
		inflater.setThemeDirectives(directives);
		inflater.setupViews(holder, item);
		inflater.themeView(holder, item);

		return convertView;
	}

    private SessionType getSessionType(BaseRowInfo item) {
        Map<String, Object> itemRawData = item.rawData;
        return SessionType.fromSingleSessionData(itemRawData);
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Based on groups, so a list holding only Track rows with no Master counts as empty.
		return getGroupCount() == 0;
	}

	@Override
	public void clear() {
		super.clear();
		// Groups are dropped with the rows so no group keeps a flat index into rows that are gone.
		mSessionGroups.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}


	/**
	 * A header's flat index, its type string, and how many Track rows follow it as children.
	 */
	protected class SessionGroup {

		protected final int groupPositionIndex;
		protected final String groupType;
		protected int groupLength = 0;

		public SessionGroup(int groupPositionIndex, String groupType) {
			this.groupPositionIndex = groupPositionIndex;
			this.groupType = groupType;
		}
	}

	protected class SessionModelFilter extends FilterableModelAdapter<SessionsNavDoc>.ModelFilter {

		public SessionModelFilter(FilteringFinishedListener filteringFinishedListener) {
			super(filteringFinishedListener);
		}

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			// Starts from originalValues, applies the selected filters and then the search text,
			// each narrowing the previous result; with neither set, the original list is returned.
			Filter.FilterResults results = new Filter.FilterResults();

			List<BaseRowInfo> values = originalValues;
			if (selectedFilters != null && selectedFilters.hashSelectedFilters()) {
				values = applyFilters(values, selectedFilters, getNavDoc().getFilterSettings());
			}
			if (!Strings.isNullOrEmpty(searchText)) {
				values = applySearch(values, searchText, searchTemplate);
			}

			results.values = values;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<BaseRowInfo> filterValues(List<BaseRowInfo> values, FiltersDocument selectedFiltersDoc, List<FilterSettings> filterSettings) {
			final ArrayList<com.prirero.android.models.Filter> availableFilters = selectedFiltersDoc.getAvailableFilters();
			final ArrayMap<Integer, HashSet<Integer>> selectedFilterChoices = selectedFiltersDoc.getSelectedFilterChoices();
			final List<BaseRowInfo> allValues = values;

			if (availableFilters != null && !availableFilters.isEmpty() &&
					selectedFilterChoices != null && !selectedFilterChoices.isEmpty() &&
					filterSettings != null && !filterSettings.isEmpty()) {
				List<BaseRowInfo> currValues = allValues;

				for (Integer filterIndex : selectedFilterChoices.keySet()) {
					HashSet<Integer> filterVals = selectedFilterChoices.get(filterIndex);
					if (!filterVals.isEmpty()) {
						// Apply each choice in the filter
						com.prirero.android.models.Filter filter = availableFilters.get(filterIndex);
						ArrayList<String> filterChoices = filter.getChoicesName();
						ArrayList<String> choicesToFilterOn = new ArrayList<String>(filterVals.size());
						// Selected choice indexes are turned into choice names, which are compared
						// with the values rendered for each row.
						for (Integer val : filterVals) {
							choicesToFilterOn.add(filterChoices.get(val));
						}

						FilterSettings filterSetting = filterSettings.get(filterIndex);
						final List<BaseRowInfo> filteredValues = new ArrayList<BaseRowInfo>();
						BaseRowInfo currentMasterSessionData = null;

                        for (BaseRowInfo listRowItemData : currValues) {
                            SessionType sessionType = SessionType.fromSingleSessionData(listRowItemData.rawData);
                            if (sessionType == SessionType.Master) {
                                currentMasterSessionData = listRowItemData;
                            } else {
                                // Any row other than a Track ends the held Master, so a later
                                // Track never pulls in an unrelated Master.
                                if (currentMasterSessionData != null && sessionType != SessionType.Track) {
                                    currentMasterSessionData = null;
                                }

                                ArrayList<String> dataFilterChoices = filterSetting.getRenderedFilterChoiceValuesForRow(listRowItemData.rawData);
                                // retainAll leaves only the shared values, so a non-empty list
                                // means the row matches at least one chosen value.
                                dataFilterChoices.retainAll(choicesToFilterOn);

                                if (!dataFilterChoices.isEmpty()) {
                                    if (sessionType == SessionType.Track && currentMasterSessionData != null) {
                                        filteredValues.add(currentMasterSessionData);
                                        currentMasterSessionData = null;
                                    }
                                    filteredValues.add(listRowItemData);
                                }
                            }
                        }

						currValues = filteredValues;
					}
				}

				return currValues;
			}
			// Returned unchanged when there are no available filters, no chosen values or no
			// filter settings.
			return values;
		}

		@Override
		protected List<BaseRowInfo> searchValues(List<BaseRowInfo> listRowsData, String textToSearch, String viewCode) {
			final List<BaseRowInfo> filteredValues = new ArrayList<BaseRowInfo>();

			String text = textToSearch.toLowerCase();
			BaseRowInfo currentMasterSessionData = null;

			for (BaseRowInfo data : listRowsData) {
				SessionType sessionType = getSessionType(data);
				if (sessionType == SessionType.Master) {
					currentMasterSessionData = data;
				} else {
					if (currentMasterSessionData != null && sessionType != SessionType.Track) {
						currentMasterSessionData = null;
					}

					if (match(data.rawData, text, viewCode)) {
						if (sessionType == SessionType.Track && currentMasterSessionData != null) {
							filteredValues.add(currentMasterSessionData);
							currentMasterSessionData = null;
						}
						filteredValues.add(data);
					}
				}
			}
			return filteredValues;
		}
	}
}

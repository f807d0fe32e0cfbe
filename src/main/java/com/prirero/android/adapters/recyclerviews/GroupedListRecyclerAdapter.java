/*
 * Regroups the filterable adapter's visible rows by a key rendered from the nav document's index
 * key template, unless plain decoration is set, and supplies sticky headers and fast-scroll titles
 * for the groups. Every rebuild through addAll or refreshList clears the groups and calls
 * buildGroupHeaders, which makes each group contiguous and records its start position in sections.
 * Header ids and titles are then looked up from those positions.
 */
package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class GroupedListRecyclerAdapter extends FilterableListRecyclerAdapter<DecoratedNavDoc> implements StickyHeaderAdapter<GroupedListRecyclerAdapter.HeaderHolder>, SectionTitleProvider {

    /**
     * Maps the first position of each group to its key; groups A with 3 rows then B with 2 give
     * {0: A, 3: B}.
     */
    private TreeMap<Integer, String> sections = new TreeMap<>();
    /**
     * Insertion order keeps the groups in the order their first row appears.
     */
    private LinkedHashMap<String, ArrayList<BaseRowInfo>> groups = new LinkedHashMap<>();
    private LayoutInflater inflater;

    public GroupedListRecyclerAdapter(DecoratedNavDoc navDoc) {
        super(navDoc);
        inflater = LayoutInflater.from(PrireRoApplication.getInstance().getJsActivityContext());
    }

    @Override
    public long getHeaderId(int position) {
        // Every row of a group shares the group's start position as header id, so one header
        // covers the whole group; position 4 with {0: A, 3: B} gives 3.
        return sections.floorKey(position);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_list_nav_group, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        viewholder.header.setText(getHeaderString(position));
        themeHeaderView(viewholder);
    }

    private String getHeaderString(int position) {
        String headerString;
        // The nearest start at or below the position names the section; the text is empty when
        // there is none.
        Integer floorPosition = sections.floorKey(position);

        if (floorPosition != null && sections.get(floorPosition) != null) {
            headerString = sections.get(floorPosition);
        } else {
            headerString = "";
        }

        return headerString;
    }

    private void themeHeaderView(HeaderHolder viewholder) {
        JsonNode listDirectives = getNavThemeDirectives().path("list");
        JsonNode headerNode = listDirectives.path("header_view");

        Themer.themeTextView("title", viewholder.header, headerNode);

        // Removing the key edits the node inside the cached nav directives, so the background
        // theming below and every later bind no longer see a header border colour.
        if (headerNode instanceof ObjectNode) {
            ((ObjectNode) headerNode).remove("border_color");
        }
        Themer.themeBackgroundView("header_view", viewholder.itemView, listDirectives);
    }

    @Override
    public void addAll(List<BaseRowInfo> list) {
        super.addAll(list);
        groups.clear();
        // The base call appended the rows to the visible list, which is then replaced by its
        // grouped copy.
        filteredList = buildGroupHeaders(getVisibleList());
    }

    @Override
    protected void refreshList(List<BaseRowInfo> list) {
        super.refreshList(list);
        groups.clear();
        // Groups the given rows rather than the visible list that the base call just filled.
        filteredList = buildGroupHeaders(list);
    }

    private List<BaseRowInfo> buildGroupHeaders(List<BaseRowInfo> collection) {
        boolean hasDecoration = getNavDoc().getDecorationType() != NavFragment.DecorationType.PlainDecoration;
        String indexKeyTemplate = getNavDoc().getIndexKey();
        ArrayList<BaseRowInfo> groupedList = new ArrayList<>();

        // With plain decoration the rows are kept as given, ungrouped.
        if (hasDecoration) {
            for (BaseRowInfo baseRowInfo : collection) {
                // Rows whose template renders the same text fall into one group. Keys A, B, A put
                // the rows in the order A, A, B, with sections {0: A, 2: B}.
                String groupKey = MustacheHelper.execute(indexKeyTemplate, baseRowInfo.rawData);

                if (groups.containsKey(groupKey)) {
                    groups.get(groupKey).add(baseRowInfo);
                } else {
                    ArrayList<BaseRowInfo> newGroup = new ArrayList<>();
                    newGroup.add(baseRowInfo);
                    groups.put(groupKey, newGroup);
                }
            }
            sections.clear();

            int index = 0;
            for (String key : groups.keySet()) {
                sections.put(index, key);
                index = index + groups.get(key).size();
                groupedList.addAll(groups.get(key));
            }
        } else {
            groupedList.addAll(collection);
        }

        return groupedList;
    }

    @Override
    public String getSectionTitle(int position) {
        return getHeaderString(position);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.title);
        }
    }
}

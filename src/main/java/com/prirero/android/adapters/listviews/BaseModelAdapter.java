package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Row adapter for a nav document. originalValues keeps the full processed row set so filters can
 * rebuild the shown rows from it.
 */
public class BaseModelAdapter<ND extends RenderableNavDoc> extends ArrayAdapter<BaseRowInfo> {
    protected static final String TAG = BaseModelAdapter.class.getSimpleName();

    protected List<BaseRowInfo> originalValues = new ArrayList<>();
    protected FilteringFinishedListener filteringFinishedListener;
    protected ND navDocument;

    private BaseModelAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    private BaseModelAdapter(Context context, int textViewResourceId, BaseRowInfo[] objects) {
        super(context, textViewResourceId,0, objects);
    }

    private BaseModelAdapter(Context context, List<Object> rows){
        super(context, 0);
    }

    public BaseModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDoc){
        super(context, 0);
        this.filteringFinishedListener = filteringFinishedListener;
        this.navDocument = navDoc;
        // Change notifications are manual: callers must call notifyDataSetChanged() after add or
        // clear for the list to redraw.
        setNotifyOnChange(false);
    }

    public BaseModelAdapter(Context context, ND navDoc) {
        this(null, context, navDoc);
    }

    public BaseModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDoc, List<BaseRowInfo> baseRowInfo){
        this(filteringFinishedListener, context, navDoc);
        addAll(baseRowInfo);
    }

    public BaseModelAdapter(Context context, ND navDoc, List<BaseRowInfo> baseRowInfos){
       this(null, context, navDoc, baseRowInfos);
    }


    /**
     * Replaces originalValues with the processed rows rather than appending, so each call resets
     * the unfiltered set; the shown rows are appended.
     */
    @DebugLog
    @Override
    public void addAll(Collection<? extends BaseRowInfo> collection) {
        originalValues = processIncomingValues(collection);

        super.addAll(originalValues);
    }

    /**
     * Override this method in sub-classes to add, for instance, section separator
     * @param incomingValues
     * @return we add all
     */
    protected List<BaseRowInfo> processIncomingValues(Collection<? extends BaseRowInfo> incomingValues) {
        // Returns a new list, so later changes to the caller's collection do not reach
        // originalValues.
        return new ArrayList<>(incomingValues);
    }

    protected void addAllToShow(List<BaseRowInfo> filteredValues) {
        // just super's method so as to allow overrides in classes that do not call super on
        // addAll()
        super.addAll(filteredValues);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across filtering or reordering.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseRowInfo baseRowInfo = getItem(position);

        BaseRowInflater inflater = navDocument.getInflater();

        JsonNode navDirectives = getNavThemeDirectives();

        BaseRowInflater.BaseRowViewHolder viewHolder;

        boolean viewAlreadyThemed = false;

        if (convertView == null) {
            // There's no view in the recycler queue, so new one has to be inflated
            convertView = inflater.fetchViewForAdapter(parent, navDirectives);
            viewHolder = inflater.createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view keeps its theme unless the nav defines a row theme override
            if(getNavDoc().getRowThemeOverride() == MissingNode.getInstance()) {
                viewAlreadyThemed = true;
            }

            // A view was in the queue, but it may need to be recycled
            viewHolder = (BaseRowInflater.BaseRowViewHolder) convertView.getTag();
            inflater.initConvertedViewForAdapter(baseRowInfo, convertView);
        }

        // Directives are set before setupViews so setup and theming see the current nav theme.
        inflater.setThemeDirectives(navDirectives);
        inflater.setupViews(viewHolder, baseRowInfo);

        //whether this is a recycled view or not, we need to set the theme if it hasn't been
        //themed or if themes have just changed
        if(!viewAlreadyThemed) {
            inflater.themeView(viewHolder, baseRowInfo);
        }

        return convertView;
    }

    protected JsonNode getNavThemeDirectives() {
        // TODO: Is this call heavy at all? if so let enclosing navdoc fetch its theme directives and pass it to this method
        EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();
        return currentTheme.getNav(getNavDoc());
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared; getItemViewType is not overridden here, so every row
        // reports type 0.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // ArrayAdapter turns notify-on-change back on after notifying; this restores manual mode.
        super.notifyDataSetChanged();
        setNotifyOnChange(false);
    }

    /**
     * Cleanup needed:
     * - originalValues doesn't get deleted in ArrayAdapter
     */
    public void destroy() {
        originalValues.clear();

        clear();
    }

    public List<BaseRowInfo> getOriginalValues() {
        return originalValues;
    }

    protected ND getNavDoc() {
        return navDocument;
    }
}

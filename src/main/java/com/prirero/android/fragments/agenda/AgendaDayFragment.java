/*
 * Shows one agenda day as a paged list, taking rows from an AgendaProvider that must be set before
 * the view is created, because onCreateView reads it directly. loadDs fetches a page and appends
 * it to the adapter. Scrolling to the last row asks for the next page, using that row's
 * getNextPage map as the cursor. Local broadcasts patch single rows in place or clear a master
 * row's inline rows. Saved state keeps the rows and the last load time, so a recreated view reuses
 * the rows unless the provider narrowed its data after that load.
 */
package com.prirero.android.fragments.agenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AgendaDayFragment extends CoreFragment {

    /**
     * Created only when null in onCreateView, so the adapter and its rows outlive a destroyed and
     * recreated view; the broadcast receiver relies on this too.
     */
    protected AgendaDayRecyclerAdapter adapter;

    /**
     * Argument key for the day index that newInstance stores and getAgendaDayIndex passes to the
     * provider.
     */
    public static final String KEY_AGENDA_DAY_INDEX = "AgendaDayFragment#AgendaDayIndex";
    private static final String BUNDLE_LAST_LOADING_TIMESTAMP = "AgendaDayFragment#lastLoadingTimestamp";

    /**
     * Key under which onSaveInstanceState stores the adapter's whole row list as a Serializable.
     */
    public static final String KEY_LIST = "list-items";

    /**
     * True while a provider request is pending; it blocks further loadDs calls and scroll paging,
     * and both the success and error callbacks reset it.
     */
    private boolean isBusy = false;

    /**
     * Set once a page comes back non-null and empty; nothing here clears it, so paging stays off
     * for the rest of this fragment's life.
     */
    private boolean disableLoadMore;

    private AgendaListViewHolder viewHolder;

    private AgendaProvider agendaProvider;
    /**
     * Wall-clock time in milliseconds of the last load that reached the adapter, compared with the
     * provider's narrowing time in onCreateView.
     */
    private long lastLoadTimestamp;

    public void setAgendaProvider(AgendaProvider provider) {
        agendaProvider = provider;
    }

    /**
     * Reads the arguments that newInstance sets.
     */
    public int getAgendaDayIndex() {
        Bundle args = getArguments();
        return args.getInt(KEY_AGENDA_DAY_INDEX);
    }

    public static AgendaDayFragment newInstance(int dayIndex) {
        AgendaDayFragment agendaDayFragment = new AgendaDayFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_AGENDA_DAY_INDEX, dayIndex);
        agendaDayFragment.setArguments(args);

        agendaDayFragment.setOwnToolbar(false);
        return agendaDayFragment;
    }

    /**
     * The "data" extra is a map with the "target" row id and, for a day update, an "updates"
     * payload.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("data");
                switch (intent.getAction()) {
                    case AgendaNavFragment.AGENDA_DAY_UPDATE:
                        if (data != null) {
                            // Passing -1 makes a match among top-level rows notify its own index.
                            tryUpdatingRow((String) data.get("target"), data.get("updates"), adapter.getList(), -1);
                        }
                        break;
                    case AgendaNavFragment.AGENDA_SLOT_RELOAD:
                        // Clears the inline rows of the first master row whose id matches the
                        // target, ignoring case, then rebinds only that position.
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            BaseAgendaRowInfo rowInfo = adapter.getList().get(i);
                            if ("master".equalsIgnoreCase(rowInfo.getRowType()) && rowInfo.getId().equalsIgnoreCase((String) data.get("target"))) {
                                if (rowInfo instanceof MasterAgendaRowInfo) {
                                    ((MasterAgendaRowInfo) rowInfo).getInlineRows().clear();
                                }
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Searches the rows depth first and stops at the first match. A master row with inline rows is
     * searched through its children and is never matched itself, while any other row is matched by
     * id, ignoring case. adapterPosition is -1 at the top level and the master row's index when
     * recursing, so an inline match refreshes its parent. For example, a target at inline index 1
     * under the master row at index 4 calls notifyItemChanged(4). Returns false when nothing
     * matches or parsing fails.
     */
    private boolean tryUpdatingRow(String targetId, Object updateData, List<BaseAgendaRowInfo> rowsToCheck, int adapterPosition) {

        boolean success = false;

        for (int i = 0; i < rowsToCheck.size(); i++) {
            BaseAgendaRowInfo rowInfo = rowsToCheck.get(i);

            // inline rows support
            if ("master".equalsIgnoreCase(rowInfo.getRowType()) && ((MasterAgendaRowInfo) rowInfo).getInlineRows() != null && !((MasterAgendaRowInfo) rowInfo).getInlineRows().isEmpty()) {
                if (tryUpdatingRow(targetId, updateData, ((MasterAgendaRowInfo) rowInfo).getInlineRows(), i)) {
                    success = true;
                    break;
                }
            } else if (rowInfo.getId().equalsIgnoreCase(targetId)) {
                try {
                    // The payload goes out to JSON bytes and is merged into the existing row
                    // object, so only the fields it holds are overwritten.
                    ObjectMapperFactory.getObjectMapper().readerForUpdating(rowInfo).readValue(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(updateData));
                    adapter.notifyItemChanged(adapterPosition != -1 ? adapterPosition : i);
                    success = true;
                    break;
                } catch (IOException e) {
                    PrireRoLog.e(this.getClass().toString(), "Parsing failed rows:update");
                    success = false;
                    break;
                }

            }
        }

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so updates still reach the adapter while the
        // view is gone; one receiver gets both actions.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(updateReceiver, new IntentFilter(AgendaNavFragment.AGENDA_DAY_UPDATE));
        LocalBroadcastManager.getInstance(mApp).registerReceiver(updateReceiver, new IntentFilter(AgendaNavFragment.AGENDA_SLOT_RELOAD));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The timestamp is always saved; the list is saved only when the adapter holds one.
        outState.putLong(BUNDLE_LAST_LOADING_TIMESTAMP, lastLoadTimestamp);

        if (adapter != null && adapter.getList() != null) {
            outState.putSerializable(KEY_LIST, adapter.getList());
        }
    }

    @Override
    public void setTitle() {
        // no title
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout containerView = (FrameLayout) inflater.inflate(R.layout.fragment_agenda_list, container, false);
        // A new holder is bound for each view, while the adapter is reused.
        viewHolder = new AgendaListViewHolder(containerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new AgendaDayRecyclerAdapter();
        }

        viewHolder.recyclerView.setAdapter(adapter);

        // Fires only when the last visible position is the adapter's final item; a final row
        // without a next page ends paging for now.
        viewHolder.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isBusy && !disableLoadMore) {
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        BaseAgendaRowInfo lastAgendaRowInfo = adapter.getList().get(layoutManager.findLastVisibleItemPosition());
                        if (lastAgendaRowInfo.getNextPage() != null) {
                            loadDs(lastAgendaRowInfo.getNextPage());
                        }
                    }
                }
            }
        });

        // A copy of the rows already in the adapter, so a recreated view without saved state can
        // reuse them; saved state then takes precedence.
        List<BaseAgendaRowInfo> list = new ArrayList<>(adapter.getList());

        if (savedInstanceState != null) {
            list = (List<BaseAgendaRowInfo>) savedInstanceState.getSerializable(KEY_LIST);
            lastLoadTimestamp = savedInstanceState.getLong(BUNDLE_LAST_LOADING_TIMESTAMP);
        }

        // Reloads from the first page when the provider narrowed after the last load, or when
        // there is nothing to show. For example, narrowing at 2000 after a load at 1500 forces a
        // reload.
        if (agendaProvider.getLastNarrowingTimestamp() > lastLoadTimestamp || list == null || list.isEmpty()) {
            loadDs(null);
        } else {

            final List<BaseAgendaRowInfo> listToAdd = list;

            // The saved rows are set later through the view's message queue, not during
            // onCreateView.
            viewHolder.getView().post(() -> {
                adapter.setList(listToAdd);
            });

        }

        themeViews();

        return viewHolder.getView();
    }

    /**
     * A null lastRowInfo means the first page and shows the full-screen progress bar. A non-null
     * map is the next-page cursor and uses the adapter's own loading indicator instead.
     */
    private void loadDs(Map<String, Object> lastRowInfo) {

        if (isBusy) {
            return;
        }

        if (agendaProvider == null) {
            showNoData();
            return;
        }

        isBusy = true;

        if (lastRowInfo != null) {
            adapter.setLoading(true);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        if (agendaProvider != null) {
            agendaProvider.getAgendaRows(getAgendaDayIndex(), lastRowInfo, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
                @Override
                public void onTypedSourceLoaded(List<BaseAgendaRowInfo> agendaRows) {
                    isBusy = false;

                    // Only a non-null empty page turns paging off; a null result leaves it on.
                    if (agendaRows != null && agendaRows.isEmpty()) {
                        disableLoadMore = true;
                    }

                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    // The empty state appears only when this page is empty and the adapter shows
                    // nothing yet; otherwise the rows are appended after what is already listed.
                    if ((agendaRows == null || agendaRows.isEmpty()) && (adapter.getList() == null || adapter.getList().isEmpty())) {
                        showNoData();
                    } else {
                        hideNoData();
                        adapter.addAll(agendaRows);
                        // Taken only when rows were added, so a load that ends in the empty state
                        // keeps the old time and the next view creation reloads.
                        lastLoadTimestamp = System.currentTimeMillis();
                    }
                }

                @Override
                protected void onError() {
                    super.onError();
                    isBusy = false;
                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(updateReceiver);
    }

    /**
     * Applies the event's regular font file with the bold weight to the no-data text, and the
     * navigation directives to the list and the progress wheel.
     */
    protected void themeViews() {
        JsonNode navDirectives = getNavThemeDirectives();

        ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(),
                viewHolder.noDataDescription);

        Themer.themeRecyclerView("list", viewHolder.recyclerView, navDirectives, true);
        Themer.themeEndlessProgressWheel("navigation_bar", viewHolder.progressBar, navDirectives);
    }

    private void showNoData() {
        AgendaNavDoc.EmptyStateData emptyStateData = agendaProvider.getEmptyStateData();

        if (emptyStateData.getIcon() != null) {
            String imagePath;
            try {
                // An icon with a scheme or a leading slash is used as is; any other icon is joined
                // to the event database's base URL, so "icons/empty.png" becomes base +
                // "/icons/empty.png".
                if (emptyStateData.getIcon().contains("://") || emptyStateData.getIcon().startsWith("/")) {
                    imagePath = emptyStateData.getIcon();
                } else {
                    imagePath = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder().toUrlString()
                            .concat("/" + emptyStateData.getIcon());
                }
            } catch (CharacterCodingException e) {
                // A failure while building the URL leaves the method early, so the label below is
                // not updated either.
                Timber.w(e);
                return;
            }

            ImageViewAware imageAware = new ImageViewAware(viewHolder.noDataImage);
            // The image is shown only after it finishes loading and is hidden if loading fails.
            ImageLoader.getInstance().displayImage(imagePath, imageAware, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.noDataImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.noDataImage.setVisibility(View.VISIBLE);
                    viewHolder.noDataImage.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else {
            viewHolder.noDataImage.setVisibility(View.GONE);
        }

        // The label is used as a key and its text is looked up through TrHelper.
        if (emptyStateData.getLabel() != null && !emptyStateData.getLabel().isEmpty()) {
            viewHolder.noDataDescription.setVisibility(View.VISIBLE);
            viewHolder.noDataDescription.setText(TrHelper.getInstance().find(agendaProvider.getEmptyStateData().getLabel()));
        } else {
            viewHolder.noDataDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the progress bar alone, since the load callbacks manage it.
     */
    private void hideNoData() {
        viewHolder.noDataImage.setVisibility(View.GONE);
        viewHolder.noDataDescription.setVisibility(View.GONE);
    }

    /**
     * Looks up the list, progress bar and empty-state views once for each inflated layout.
     */
    public static class AgendaListViewHolder extends CoreFragmentView.FragmentViewHolder {
        final RecyclerView recyclerView;
        final ProgressBar progressBar;

        final ImageView noDataImage;

        final TextView noDataDescription;

        public AgendaListViewHolder(View view) {
            super(view);
            recyclerView = ((RecyclerView) view.findViewById(R.id.list));
            progressBar = view.findViewById(R.id.progressBar);

            noDataImage = view.findViewById(R.id.noDataImage);
            noDataDescription = view.findViewById(R.id.noDataDescription);
        }
    }
}

/*
 * Shows gallery media full screen as a ViewPager with one page per list item. onCreateView unpacks
 * the argument list once, drops the headers, maps the start position into the header-free list and
 * hands that same list to the pager adapter. Selecting the last page loads the next page of items
 * through the nav doc's data source and appends them. Reload notifications from the base class add
 * or remove items, and the pager is then refreshed. While the fragment is resumed the action bar
 * and system bars are hidden, and onStop brings them back.
 */
package com.prirero.android.fragments.media;

import static com.prirero.android.fragments.media.MediaGalleryConstants.EXTRA_LIST;
import static com.prirero.android.fragments.media.MediaGalleryConstants.EXTRA_START_POSITION;
import static com.prirero.android.fragments.media.MediaGalleryConstants.KEY_PAGE;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.Paginatable;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.mediagallery.MediaGalleryItemListWrapper;
import com.prirero.android.ui.views.MediaGalleryFullscreenFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MediaGalleryFullscreenNavFragment
    extends BaseMediaNavFragment<MediaGalleryFullscreenFragmentView> {

    /**
     * In milliseconds. The pages reuse it for the shared element move, the delay before video
     * setup and the overlay animations.
     */
    public static final int ENTER_ANIMATION_DURATION = 300;

    protected MediaGalleryFullscreenFragmentView view;
    private ViewPager viewPager;
    private MediaGalleryFullscreenPagerAdapter adapter;
    private int selectedPosition;
    /**
     * Header positions in the argument list, counted before the headers are filtered out.
     */
    private List<Integer> headerIndices;

    /**
     * The wrapper and the start position travel in the arguments. The start position still counts
     * headers, and onCreateView maps it to the header-free list.
     */
    public static MediaGalleryFullscreenNavFragment newInstance(MediaGalleryItemListWrapper list, int startPosition) {
        MediaGalleryFullscreenNavFragment fragment = new MediaGalleryFullscreenNavFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_START_POSITION, startPosition);
        args.putSerializable(EXTRA_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean headersEnabled() {
        // Headers are never paged, so insert notifications skip them for this fragment.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The shared element move lasts 300 ms, there is no return transition, and the enter
            // transition is held until something starts it again.
            setSharedElementEnterTransition(
                TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move)
                    .setDuration(ENTER_ANIMATION_DURATION));
            setSharedElementReturnTransition(null);

            postponeEnterTransition();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflateFragmentView(
            inflater, container, R.layout.fragment_media_gallery_fullscreen_nav);

        view = new MediaGalleryFullscreenFragmentView(this, getNavDoc(), contentView);

        if (getArguments() != null) {
            MediaGalleryItemListWrapper listWrapper = (MediaGalleryItemListWrapper) getArguments().getSerializable(EXTRA_LIST);
            // Filled only once, so a second onCreateView keeps the list and start position it has
            // rather than appending the items again.
            boolean firstView = list == null;
            if (firstView) {
                list = new ArrayList<>();
                selectedPosition = getArguments().getInt(EXTRA_START_POSITION, 0);
            }
            if (listWrapper != null && firstView) {
                headerIndices = new ArrayList<>();
                for (int i = 0; i < listWrapper.getList().size(); i++) {
                    BaseMediaGalleryItem item = listWrapper.getList().get(i);
                    // Only IMAGE and VIDEO items become pages; HEADER positions are kept in the
                    // wrapper's index space so the start position can be mapped.
                    switch (item.getType()) {
                        case HEADER:
                            headerIndices.add(i);
                            break;
                        case IMAGE:
                        case VIDEO:
                            list.add(item);
                            break;
                    }
                }

                // Headers are not paged, so shift the start position past the preceding ones
                int startPosition = selectedPosition;
                for (int i = 0; i < headerIndices.size(); i++) {
                    // Example: headers at 0 and 3, start 4 gives 4-1-1 = 2, the third media item.
                    // The loop stops at the first header past the original start position.
                    if (headerIndices.get(i) <= startPosition) {
                        selectedPosition--;
                    } else {
                        break;
                    }
                }
            }

            viewPager = contentView.findViewById(R.id.viewPager);

            // The adapter holds this same list, so items added or removed later appear after
            // notifyDataSetChanged. The start position it receives marks which page animates its
            // entrance.
            adapter = new MediaGalleryFullscreenPagerAdapter(getChildFragmentManager(), list, selectedPosition, getNavDoc().getTitle());
            viewPager.setAdapter(adapter);
            // 8 density-independent pixels, converted to pixels, between pages.
            viewPager.setPageMargin((int) DeviceHelper.fromDensity(8f));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // With 10 items, selecting page 9 asks for the next page, but only when that
                    // last item carries one.
                    if (position == list.size() - 1) {
                        Paginatable lastPositionBlockInfo = (Paginatable) list.get(position);
                        if (lastPositionBlockInfo.getNextPage() != null) {
                            loadMore(lastPositionBlockInfo.getNextPage());
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setCurrentItem(selectedPosition);
        }

        return view.getView();
    }

    @SuppressLint("CheckResult")
    public void loadMore(Map<String, Object> params) {
        // The page params are placed on the shared data source for this load only;
        // onLoadMoreCompleted removes them on success and on failure alike.
        getNavDoc().getDataSource().getParams().put(KEY_PAGE, params);
        // Results are loaded on the io thread and are added to list and reported to the adapter on
        // the main thread.
        SourceLoader
            .forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
            .load(new TypeReference<List<BaseMediaGalleryItem>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                    list.addAll(response);
                    adapter.notifyDataSetChanged();
                    onLoadMoreCompleted();
                },
                e -> {
                    Timber.e(e);
                    onLoadMoreCompleted();
                });
    }

    @Override
    protected void onItemsDeleted() {
        // Once every item is deleted there is nothing left to page, so the screen is left through
        // a back press.
        if (list.isEmpty()) {
            getPrireRoActivity().onBackPressed();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onItemsInserted(int count) {
        // Inserts go at the front, so the current page and selectedPosition move by count to keep
        // the same item on screen. For example, viewing page 2 with three inserted items jumps,
        // without a scroll animation, to page 5.
        int currentPosition = viewPager.getCurrentItem();
        selectedPosition += count;
        currentPosition += count;

        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(currentPosition, false);
    }

    private void onLoadMoreCompleted() {
        getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The options menu callback and onResume both hide the bars, so they stay hidden when the
        // menu is rebuilt or the fragment comes back.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        hideSystemUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        hideSystemUi();
    }

    @Override
    public void onStop() {
        // Undoes hideSystemUi when the fragment leaves the screen.
        super.onStop();

        if (getActionBar() != null) {
            getActionBar().show();
        }

        showSystemUi();
    }

    private void hideSystemUi() {
        // Immersive sticky lets a swipe show the bars briefly before they hide again. The layout
        // flags draw content behind the bars so it does not jump when they change.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getActivity()
            .getWindow()
            .getDecorView()
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemUi() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears the fullscreen window flag and resets the visibility flags that hideSystemUi set.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}

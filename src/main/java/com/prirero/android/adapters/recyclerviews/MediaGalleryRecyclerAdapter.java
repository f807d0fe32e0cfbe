/*
 * Shows a media gallery of section headers, image items and video items, plus a loading row at the
 * end while more items load. setLoading(true) appends a null placeholder to the list and sets
 * isLoading; getItemViewType then reports the last position as the loading row, onBindViewHolder
 * skips it, and setLoading(false) removes it again. Image and video rows share one holder base and
 * load their thumbnails through Universal Image Loader with disk caching, fading the image in when
 * it arrives.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drew.lang.annotations.NotNull;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.mediagallery.HeaderMediaGalleryItem;
import com.prirero.android.ui.views.SquareImageView;

import java.util.List;

import timber.log.Timber;

public class MediaGalleryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type constants are negative, and an unknown item type maps to -1, which falls to
     * the logging branch in onCreateViewHolder.
     */
    public static final int LOADING_VIEW_ID = -100;
    public static final int SECTION_HEADER_VIEW_ID = -101;
    public static final int IMAGE_MEDIA_ITEM_VIEW_ID = -102;
    public static final int VIDEO_MEDIA_ITEM_VIEW_ID = -103;

    private boolean isLoading = false;
    /**
     * Built once per adapter from the application's image option builder with disk caching turned
     * on.
     */
    protected final DisplayImageOptions cacheOnDiskOptions;
    /**
     * Stored as given, not copied, so setLoading adds and removes entries in the caller's own
     * list.
     */
    private List<BaseMediaGalleryItem> list;
    private MediaGalleryRecyclerAdapter.GalleryItemClickListener listener;

    public MediaGalleryRecyclerAdapter(@NotNull List<BaseMediaGalleryItem> list, GalleryItemClickListener listener) {
        cacheOnDiskOptions = PrireRoApplication.getInstance().getImageOptionBuilder().cacheOnDisk(true).build();
        this.list = list;
        this.listener = listener;
        setHasStableIds(true);
    }

    /**
     * Throws while the loading placeholder is in the list, so callers never receive the null
     * entry.
     */
    public List<BaseMediaGalleryItem> getList() throws Exception {
        if (!isLoading) {
            return list;
        } else {
            throw new RuntimeException("Cannot get list while loading");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case SECTION_HEADER_VIEW_ID:
                holder = new SectionHeaderItemViewHolder((ViewGroup) inflater.inflate(R.layout.row_media_gallery_header, parent, false));
                break;
            case IMAGE_MEDIA_ITEM_VIEW_ID:
                holder = new ImageMediaItemViewHolder((ViewGroup) inflater.inflate(R.layout.row_media_gallery_image, parent, false));
                break;
            case VIDEO_MEDIA_ITEM_VIEW_ID:
                holder = new VideoMediaItemViewHolder((ViewGroup) inflater.inflate(R.layout.row_media_gallery_video, parent, false));
                break;
            case LOADING_VIEW_ID:
                // The loading row uses an anonymous plain holder, since nothing is bound to it.
                holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.loading_view, parent, false)) {
                };
                break;
            default:
                // Reached for the -1 type from itemTypeToInt; a null holder is returned.
                Timber.e("Unknown " + MediaGalleryRecyclerAdapter.class.toString() + " view type");
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseMediaGalleryItem item = list.get(position);
        // The loading placeholder is null and needs no binding.
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case HEADER:
                HeaderMediaGalleryItem headerItem = (HeaderMediaGalleryItem) item;
                ((SectionHeaderItemViewHolder) holder).title.setText(headerItem.getTitle());
                break;
            case IMAGE:
            case VIDEO:
                String thumbnail = item.getThumbnail();
                BaseMediaItemViewHolder viewHolder = ((BaseMediaItemViewHolder) holder);
                // Cleared first so a recycled holder does not keep showing the previous item's
                // thumbnail while the new one loads.
                viewHolder.imageView.setImageBitmap(null);
                loadThumbnail(thumbnail, viewHolder.imageView, viewHolder.progressBar);

                // The lambda captures the position from this bind, not the holder's current
                // position.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onGalleryItemClicked(((BaseMediaItemViewHolder) holder).imageView, position);
                    }
                });

                // Built from the item id so each thumbnail carries a distinct transition name.
                viewHolder.imageView.setTransitionName("galleryTransition-" + item.getId());
                break;
        }
    }

    private void loadThumbnail(String thumbnail, ImageView imageView, ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(thumbnail, imageView, cacheOnDiskOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The bar fades in over 100 ms after a 200 ms delay, so a load that finishes
                // sooner never shows it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(0f);
                progressBar.animate().alpha(1f).setDuration(100).setStartDelay(200).start();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Shown and faded in from fully transparent over 75 ms; this replaces the bitmap
                // cleared in onBindViewHolder.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(loadedImage);
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f).setDuration(75).start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // With four items plus the placeholder, size is 5 and position 4 is the loading row;
        // without loading, position 4 maps by its item type.
        return isLoading && position == list.size() - 1 ? LOADING_VIEW_ID : itemTypeToInt(list.get(position).getType());
    }

    private int itemTypeToInt(BaseMediaGalleryItem.Type type) {
        int viewType;

        switch (type) {
            case HEADER:
                viewType = SECTION_HEADER_VIEW_ID;
                break;
            case IMAGE:
                viewType = IMAGE_MEDIA_ITEM_VIEW_ID;
                break;
            case VIDEO:
                viewType = VIDEO_MEDIA_ITEM_VIEW_ID;
                break;
            default:
                viewType = -1;
        }

        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Hiding expects the placeholder added by setLoading(true) to be last. From size 6 it drops
     * index 5, leaving size 5, so notifyItemRemoved(5) names the removed index.
     */
    public void setLoading(boolean show) {
        if (show) {
            isLoading = true;
            list.add(null);
            notifyItemInserted(list.size() - 1);
        } else {
            isLoading = false;
            list.remove(list.size() - 1);
            notifyItemRemoved(list.size());
        }
    }

    public interface GalleryItemClickListener {
        void onGalleryItemClicked(View imageView, int position);
    }


    static class SectionHeaderItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public SectionHeaderItemViewHolder(ViewGroup itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    static class BaseMediaItemViewHolder extends RecyclerView.ViewHolder {
        SquareImageView imageView;
        ProgressBar progressBar;

        /**
         * Every holder built this way themes its progress wheel from the default theme's
         * navigation_bar directives.
         */
        public BaseMediaItemViewHolder(ViewGroup itemView) {
            super(itemView);
            this.imageView = (SquareImageView) itemView.findViewById(R.id.image);
            this.progressBar = itemView.findViewById(R.id.progressBar);

            JsonNode defaultDirectives = ThemeHelper.getInstance().getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", progressBar, defaultDirectives);
        }

        /**
         * This constructor leaves imageView and progressBar null.
         */
        public BaseMediaItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Image and video holders differ only in the layout they are inflated from.
     */
    static class ImageMediaItemViewHolder extends BaseMediaItemViewHolder {

        public ImageMediaItemViewHolder(ViewGroup itemView) {
            super(itemView);
        }
    }

    static class VideoMediaItemViewHolder extends BaseMediaItemViewHolder {

        public VideoMediaItemViewHolder(ViewGroup itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows one image full screen in a frameless dialog, loaded by URL through the shared ImageLoader.
 * newInstance checks the URL and stores it in the arguments. onCreate sets a frameless full-screen
 * style before any dialog exists, and onCreateDialog drops the title bar and stretches the window
 * to the screen. onCreateView reads the URL back, starts the load with disk caching and makes the
 * close button dismiss the dialog.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

/**
 * Shows a feed image full screen, zoomable; a tap on the close button dismisses it. The image URL
 * travels in the arguments, so it survives fragment recreation, and the image loads again from the
 * loader's caches.
 */
public class FeedExpandedImageDialogFragment extends DialogFragment {

    public static final String ARGS_IMAGE_URL = "imageUrl";

    /**
     * onCreateView reads the URL from the arguments without a null check, so instances need to be
     * built here; a null URL fails at once with a NullPointerException from checkNotNull.
     */
    public static FeedExpandedImageDialogFragment newInstance(@NonNull String imageUrl) {
        Preconditions.checkNotNull(imageUrl, "Image url is NULL!");

        FeedExpandedImageDialogFragment dialogFragment = new FeedExpandedImageDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_IMAGE_URL, imageUrl);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before onCreateDialog builds the dialog, which is why it is
        // called from onCreate.
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_image_fullscreen, container, false);
        ImageView imageView = view.findViewById(R.id.ivFullScreen);
        // The application's option builder gets disk caching switched on for this load, so
        // reopening the same URL can be served from disk.
        ImageLoader.getInstance().displayImage(getArguments().getString(ARGS_IMAGE_URL), imageView,
                PrireRoApplication.getInstance().getImageOptionBuilder().cacheOnDisk(true).build());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }
}

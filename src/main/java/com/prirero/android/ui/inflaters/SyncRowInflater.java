/*
 * Shows live sync status in a navigation row: the title text, an image and an optional spinning
 * animation are chosen from the nav doc's mustache templates according to the current replication
 * status. setupViews waits for the replication service to connect, renders the current status
 * once, and registers a listener that re-renders on each status change. Updates are posted to the
 * main looper and hold the row view only weakly; once the view is collected, the next update
 * removes the listener.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.couchbase.lite.replicator.Replication;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SyncRowInflater extends BaseRowInflater<BaseRowInflater.BaseRowViewHolder, BaseRowInfo> {

    /**
     * Key the status listener is registered and removed under; it is the same for every row this
     * class sets up.
     */
    public static final String REPLICATORS_LISTENER_ID = "syncrow_nav";
    protected final ServiceManager mSmgr = ServiceManager.getInstance();

    @Override
    public void setupViews(final BaseRowViewHolder viewHolder, final BaseRowInfo data) {
        super.setupViews(viewHolder, data);
        // The row's sync work starts only after the replication service reports that it is
        // connected.
        mSmgr.addServiceConnectedCallBack(new ReplicationServicesCallBack() {
            @Override
            public void onServiceConnected() {
                ReplicationService.ReplicatorsStatus replStatus = mSmgr.getReplicatorsStatus();
                // A weak reference keeps the registered listener from holding the row view in
                // memory after the list drops it.
                final WeakReference<View> weakView = new WeakReference<>(viewHolder.itemView);
                ReplicatorsStatusListener listener = new ReplicatorsStatusListener() {
                    // Status changes are posted to a main-thread handler, since updateSyncStatus
                    // touches views.
                    private Handler handler = new Handler(Looper.getMainLooper());
                    @Override
                    public void onEventSyncStatusChanged(final ReplicationService.EventSyncStatus eventSyncStatus) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSyncStatus(eventSyncStatus, weakView, data.rawData);
                            }
                        });

                    }
                };

                replStatus.addListener(REPLICATORS_LISTENER_ID, listener);
                // Renders the status current at connect time, so the row does not stay blank until
                // the first change.
                updateSyncStatus(replStatus.getCurrentEventSyncStatus(), weakView, data.rawData);
            }
        });
    }

    protected void updateSyncStatus(ReplicationService.EventSyncStatus eventSyncStatus, WeakReference<View> weakView,
                                    RenderValues mappingValues) {
        Replication.ReplicationStatus status = eventSyncStatus.getReplicationStatus();


        String title, imgUrl, rotate;
        if (weakView.get() == null) {
            // Remove listener if weakView was deleted
            mSmgr.getReplicatorsStatus().removeListener(REPLICATORS_LISTENER_ID);
        } else {
            final View view = weakView.get();
            // Template choice by status: ACTIVE uses the syncing_ keys, IDLE and STOPPED use
            // synced_, OFFLINE uses error_; each set gives a title, an image url and a rotate
            // flag.
            Map<String, Object> mustacheTemplates = getNavDoc().getMustacheTemplates();
            if (status == Replication.ReplicationStatus.REPLICATION_ACTIVE) {
                title = MustacheHelper.execute((String) mustacheTemplates.get("syncing_title"), mappingValues);
                imgUrl = MustacheHelper.execute((String) mustacheTemplates.get("syncing_img"), mappingValues);
                rotate = MustacheHelper.execute((String) mustacheTemplates.get("syncing_img_rotating"), mappingValues);
            } else if (status == Replication.ReplicationStatus.REPLICATION_IDLE ||
                    status == Replication.ReplicationStatus.REPLICATION_STOPPED) {
                title = MustacheHelper.execute((String) mustacheTemplates.get("synced_title"), mappingValues);
                imgUrl = MustacheHelper.execute((String) mustacheTemplates.get("synced_img"), mappingValues);
                rotate = MustacheHelper.execute((String) mustacheTemplates.get("synced_img_rotating"), mappingValues);
            } else if (status == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
                title = MustacheHelper.execute((String) mustacheTemplates.get("error_title"), mappingValues);
                imgUrl = MustacheHelper.execute((String) mustacheTemplates.get("error_img"), mappingValues);
                rotate = MustacheHelper.execute((String) mustacheTemplates.get("error_img_rotating"), mappingValues);
            } else {
                // Any other status leaves the row as it was.
                return;
            }
            TextView titleView = view.findViewById(R.id.title);
            if (titleView != null) {
                if (!Strings.isNullOrEmpty(title)) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the title's space in the layout when its
                    // template renders empty.
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
            final ImageView imageView = view.findViewById(R.id.image);
            if (imageView != null) {
                // Copied to a final local because rotate is assigned in several branches, and the
                // anonymous listener can only capture effectively final variables.
                final String rotateValue = rotate;
                ImageLoader.getInstance().displayImage(imgUrl, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only the text true, in any case, turns spinning on; for example TRUE
                        // spins and yes does not. Either way the image is made visible once it has
                        // loaded.
                        if (rotateValue.equalsIgnoreCase("true")) {
                            // One full turn about the image's centre every 1000 ms, repeated
                            // forever at constant speed.
                            RotateAnimation anim = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(1000);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setRepeatCount(Animation.INFINITE);
                            imageView.startAnimation(anim);
                        } else {
                            // Clears any animation attached to the view, such as a spin left from
                            // an earlier active status.
                            imageView.setAnimation(null);
                        }
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}

/*
 * Keeps a media gallery's in-memory item list in step with app reload notifications. The receiver
 * from getAppReloadReceiver passes document changes and plain notifies to onReloadTriggered, which
 * does nothing here. It sends typed notification data to onNotificationData. A delete notification
 * removes matching items from list and then calls onItemsDeleted; an insert notification adds
 * items near the front and reports how many to onItemsInserted. Subclasses fill list and decide
 * through headersEnabled whether inserted header items are kept.
 */
package com.prirero.android.fragments.media;

import android.support.annotation.NonNull;

import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.navdoc.MediaGalleryNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public abstract class BaseMediaNavFragment<V extends NavFragmentView>
    extends NavFragment<MediaGalleryNavDoc, V> {

    /**
     * Notification types matched in onNotificationData; the notification's "elements" entry holds
     * item ids for a delete and serialized items for an insert.
     */
    public static final String RELOAD_ON_DELETE = "media:delete";
    public static final String RELOAD_ON_INSERT = "media:insert";

    /**
     * Read and changed by both notification branches and filled by the subclass, so it must be set
     * before a notification arrives.
     */
    protected List<BaseMediaGalleryItem> list;

    @Override
    protected void onReloadTriggered() {
        // Intentionally left empty.
    }

    @Override
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // A new receiver is built on each call, and each is bound to this fragment through the
        // outer-class references.
        return new AppReloadReceiver() {

            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                BaseMediaNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                BaseMediaNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String notificationType,
                                              HashMap<String, Object> notificationData) {
                BaseMediaNavFragment.this.onNotificationData(notificationType, notificationData);
            }
        };
    }

    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {

        // Types other than the two reload constants match no case and are ignored.
        switch (notificationType) {
            case RELOAD_ON_DELETE:
                // Removal matches on item id, and list.remove then drops the matched item itself.
                // onItemsDeleted runs on completion even when no id matched, and an error is only
                // logged.
                ArrayList<String> idsToRemove = (ArrayList<String>) notificationData.get("elements");
                Observable<BaseMediaGalleryItem> itemObservable = Observable.fromIterable(new ArrayList<>(list));
                // The items are read off the main thread from a snapshot of list, so list may be
                // changed on the main thread while the stream runs.
                itemObservable
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(item -> idsToRemove.contains(item.getId()))
                    .subscribe(
                        item -> list.remove(item),
                        Timber::e,
                        this::onItemsDeleted
                    );
                break;
            case RELOAD_ON_INSERT:
                // Jackson converts the raw elements value into typed gallery items.
                BaseMediaGalleryItem[] newItems = ObjectMapperFactory.getObjectMapper().convertValue(notificationData.get("elements"), BaseMediaGalleryItem[].class);
                if (newItems != null && newItems.length > 0) {
                    int addedItems = 0;
                    for (int i = 0; i < newItems.length; i++) {
                        // Headers are skipped when the subclass disables them, and skipped items
                        // are not counted.
                        if (newItems[i].getType() == BaseMediaGalleryItem.Type.HEADER && !headersEnabled()) {
                            continue;
                        }

                        addedItems++;
                        int insertPosition = 0;
                        // A leading header stays first: a non-header goes in just after it, and
                        // anything else goes at index 0. Because each item goes to the front, new
                        // items A then B added to [H, X] give [H, A, X] and then [H, B, A, X].
                        if (!list.isEmpty() && (list.get(0).getType() == BaseMediaGalleryItem.Type.HEADER && newItems[i].getType() != BaseMediaGalleryItem.Type.HEADER)) {
                            insertPosition = 1;
                        }
                        list.add(insertPosition, newItems[i]);
                    }
                    // Called once per batch with only the added count, so a batch made only of
                    // skipped headers reports 0.
                    onItemsInserted(addedItems);
                }
                break;
        }
    }

    protected abstract boolean headersEnabled();

    protected abstract void onItemsDeleted();

    protected abstract void onItemsInserted(int count);
}

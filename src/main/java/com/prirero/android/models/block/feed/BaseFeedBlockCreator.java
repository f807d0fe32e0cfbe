/*
 * Base creator for feed blocks whose content holds a list of inline blocks. It takes reload
 * triggers from the block info and supplies a reload receiver that passes document changes and
 * notifies to onReloadTriggered. Notifications are passed to a private handler that applies
 * "blocks:insert", "blocks:remove" and "blocks:update" to the shared content and actions objects,
 * then rebuilds inner blocks or re-runs view setup. Subclasses supply createInnerBlocks, which
 * every notification path ends up calling.
 */
package com.prirero.android.models.block.feed;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseFeedBlockCreator<C extends BaseFeedContent, H extends BlockCreator.BlockViewHolder> extends NewBlockCreator<C, H> {

    /**
     * One static mapper for all feed creators: it turns notification maps into InlineBlockInfo and
     * merges partial updates into existing objects.
     */
    private static final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

    @Override
    protected ReloadTriggers getReloadTriggers() {

        // A non-null reload_on list from the block info replaces the parent's default triggers;
        // otherwise the parent decides.
        if (getBlockInfo().getReloadOn() != null) {
            return new ReloadTriggers(getBlockInfo().getReloadOn());
        }

        return super.getReloadTriggers();
    }

    @Override
    @NonNull
    protected BaseAppReloadReceiver getBlockReloadReceiver() {

        // Each call builds a new receiver bound to this creator instance.
        return new AppReloadReceiver() {

            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                BaseFeedBlockCreator.this.onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                BaseFeedBlockCreator.this.onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String type, HashMap<String, Object> notificationData) {

                // After the switch handles the notification, inner blocks are rebuilt again on the
                // content view's message queue, for every type including ones the switch ignores,
                // so insert and remove rebuild twice.
                BaseFeedBlockCreator.this.onNotificationData(type, notificationData);

                // Also regenerate the inner blocks
                BaseFeedBlockCreator.this.viewHolder.blockContentView.post(() -> BaseFeedBlockCreator.this.createInnerBlocks());
            }
        };
    }

    /**
     * The "target" value is cast to String, so a non-string target throws ClassCastException; a
     * null target matches nothing because equalsIgnoreCase returns false.
     */
    private void onNotificationData(String type, HashMap<String, Object> notificationData) {

        // Updates may carry both 'content' and 'actions' fields
        Map<String, Map<String, Object>> updatesMap;

        String target;

        switch (type) {

            case "blocks:insert":
                target = (String) notificationData.get("target");

                // Insert applies only when the target is this block's own id, compared
                // case-insensitively.
                if (getId().equalsIgnoreCase(target)) {

                    InlineBlockInfo blockInfo = objectMapper.convertValue(notificationData.get("block"), InlineBlockInfo.class);

                    // contains relies on InlineBlockInfo.equals, so a duplicate is not added but
                    // inner blocks are still rebuilt.
                    if (!getBlockContent().getInlineBlocks().contains(blockInfo)) {
                        getBlockContent().getInlineBlocks().add(blockInfo);
                    }

                    createInnerBlocks();
                }
                break;

            // Unlike insert and update, remove does not compare the target with this block's id:
            // it removes the first inline block whose id matches, and does nothing if none does.
            case "blocks:remove":

                target = (String) notificationData.get("target");
                Iterator<InlineBlockInfo> iter = getBlockContent().getInlineBlocks().iterator();
                InlineBlockInfo blockInfo;

                while (iter.hasNext()) {
                    blockInfo = iter.next();
                    if (blockInfo.getId().equalsIgnoreCase(target)) {
                        iter.remove();
                        createInnerBlocks();
                        break;
                    }
                }
                break;

            case "blocks:update":

                target = (String) notificationData.get("target");

                if (getId().equalsIgnoreCase(target)) {

                    boolean parsingFailed = false;
                    // "updates" is expected to map "content" and/or "actions" to partial field
                    // maps; a missing "updates" makes the next line throw NullPointerException.
                    updatesMap = (Map<String, Map<String, Object>>) notificationData.get("updates");

                    Map<String, Object> contentUpdates = updatesMap.get("content");
                    if (contentUpdates != null) {

                        try {
                            // The partial map is written to JSON bytes and read back with
                            // readerForUpdating, so only the fields present overwrite the existing
                            // content object and the rest keep their values.
                            objectMapper.readerForUpdating(getBlockContent()).readValue(objectMapper.writeValueAsBytes(contentUpdates));
                        } catch (IOException e) {
                            PrireRoLog.e(getClass().toString(), "Parsing failed onUpdate");
                            parsingFailed = true;
                        }
                    }

                    // Update actions
                    Map<String, Object> actionsUpdates = updatesMap.get("actions");
                    if (actionsUpdates != null) {
                        try {
                            objectMapper.readerForUpdating(getActions()).readValue(objectMapper.writeValueAsBytes(actionsUpdates));
                        } catch (IOException e) {
                            PrireRoLog.e(getClass().toString(), "Parsing failed onUpdate");
                            parsingFailed = true;
                        }
                    }

                    // The view is re-set up only if neither merge failed; a content merge that
                    // succeeded stays applied even when the actions merge fails.
                    if (!parsingFailed) {
                        // re-setup view with the updated content
                        setupBlockView();
                    }
                }

                break;
            default:
                break;
        }
    }

    protected abstract void createInnerBlocks();
}

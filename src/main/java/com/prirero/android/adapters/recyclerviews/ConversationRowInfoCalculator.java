/*
 * Turns one set of render values into a conversation row, reading the message's id, conversation,
 * status, body, owner, image and display time. A timestamp that converts to a long is written back
 * into the render values before the time field is rendered, and a missing timestamp becomes 0.
 */
package com.prirero.android.adapters.recyclerviews;

import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculatorImpl;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.RenderValues;

public class ConversationRowInfoCalculator extends RowInfoCalculatorImpl<ConversationRowInfo> {
    private static final String TIMESTAMP_KEY = "timestamp";

    public static final String READ_STATUS = "status";

    @Override
    public ConversationRowInfo preCalculateRow(RenderValues rv) {
        ConversationRowInfo info = super.preCalculateRow(rv);

        info.id = CouchTyper.toString(rv.get("_id"));
        info.conversationId = CouchTyper.toString(rv.get("conversation_id"));
        info.img = renderString(rv, ConversationAdapter.IMG);
        info.status = CouchTyper.toString(rv.get(READ_STATUS));
        info.body = CouchTyper.toString(rv.get("body"));
        info.fpOwner = CouchTyper.toString(rv.get("fp_owner"));

        Long timestampSeconds = CouchTyper.toLong(rv.get(TIMESTAMP_KEY));

        if (timestampSeconds != null) {
            rv.put(TIMESTAMP_KEY, timestampSeconds);
        }

        // The 0 default lets addMessage order undated rows before any row with a positive
        // timestamp.
        info.timestampSeconds = MoreObjects.firstNonNull(timestampSeconds, 0L);

        info.time = CouchTyper.toString(renderString(rv, "time"));

        return info;
    }

    @Override
    protected ConversationRowInfo createInfoObject() {
        return new ConversationRowInfo();
    }
}

/*
 * Extends the base row calculation for message rows by rendering the body, time and status values
 * from the row's RenderValues into a MessageRowInfo, which MessageRowInflater then binds.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;
import com.prirero.android.utils.RenderValues;

public class MessageRowInfoCalculator extends BaseRowInfoCalculator<MessageRowInfo>
{

    public static String BODY = "body";

    public static String TIME = "time";


    @Override
    public MessageRowInfo preCalculateRow(RenderValues rv)
    {
        MessageRowInfo messageRowItem = super.preCalculateRow(rv);

        messageRowItem.body = renderString(rv, BODY);
        messageRowItem.time = renderString(rv, TIME);
        // The inflater compares status with "read" to decide whether to show the unread orb.
        messageRowItem.status = renderString(rv, "status");

        return messageRowItem;
    }


    @Override
    protected MessageRowInfo createInfoObject()
    {
        return new MessageRowInfo();
    }
}

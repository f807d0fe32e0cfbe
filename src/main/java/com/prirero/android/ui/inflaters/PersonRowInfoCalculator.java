/*
 * Adds the position value, rendered from the row's RenderValues under the key "position", to the
 * base row info for PersonRowInflater to show.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;
import com.prirero.android.utils.RenderValues;

public class PersonRowInfoCalculator extends BaseRowInfoCalculator<PersonRowInfo>
{
    private static final String POSITION = "position";

    @Override
    public PersonRowInfo preCalculateRow(RenderValues rv)
    {
        PersonRowInfo personRowItem = super.preCalculateRow(rv);

        personRowItem.position = renderString(rv, POSITION);

        return personRowItem;
    }


    @Override
    protected PersonRowInfo createInfoObject()
    {
        return new PersonRowInfo();
    }
}

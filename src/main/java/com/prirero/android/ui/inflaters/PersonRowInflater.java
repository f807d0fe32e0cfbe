/*
 * Binds person rows. createViewHolder finds the standard row views plus a position text view,
 * setupViews fills the position from the PersonRowInfo, and themeView styles it. Both binding
 * methods run the base inflater first and then touch only the position view. They null-check it,
 * so layouts without R.id.position still work. The position string comes from
 * PersonRowInfoCalculator.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;

public class PersonRowInflater extends BaseRowInflater<PersonRowInflater.PersonRowViewHolder, PersonRowInfo>
{
    protected static final String TAG = PersonRowInflater.class.getSimpleName();
//////////////////////////////////
//
// OVerridden Methods
//
//////////////////////////////////

    @Override
    public PersonRowInflater.PersonRowViewHolder createViewHolder(View inflatedView)
    {

        PersonRowInflater.PersonRowViewHolder viewHolderItem = new PersonRowInflater.PersonRowViewHolder(inflatedView);
        viewHolderItem.itemView = inflatedView;
        viewHolderItem.titleView = (TextView) inflatedView.findViewById(R.id.title);
        viewHolderItem.subtitleView = inflatedView.findViewById(R.id.subtitle);
        // The cast requires the image view in this layout to be a RoundedImageView; a view of any
        // other type throws ClassCastException here.
        viewHolderItem.imageView = (RoundedImageView) inflatedView.findViewById(R.id.image);
        viewHolderItem.badgeView = inflatedView.findViewById(R.id.badge);
        viewHolderItem.position = (TextView) inflatedView.findViewById(R.id.position);

        return viewHolderItem;
    }

    @Override
    public void setupViews(final PersonRowInflater.PersonRowViewHolder viewHolder, final PersonRowInfo data)
    {
        super.setupViews(viewHolder, data);

        String position = data.position;

        if(viewHolder.position != null)
        {

            // A null or empty position makes the view INVISIBLE, which keeps its space so rows
            // stay aligned, and a recycled row that showed a position is hidden again.
            if(!Strings.isNullOrEmpty(position))
            {
                viewHolder.position.setText(position);
                viewHolder.position.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.position.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void themeView(final PersonRowInflater.PersonRowViewHolder viewHolder, final PersonRowInfo data)
    {
        super.themeView(viewHolder, data);

        JsonNode rowDirectives = getRowDirectives();

        if(viewHolder.position != null)
        {
            // The position reuses the "body" directive section; there is no separate section for
            // it.
            Themer.themeTextView("body", viewHolder.position, rowDirectives);
        }
    }



    /**
     * Adds only the position view, which stays null when the layout has no R.id.position.
     */
    public static class PersonRowViewHolder extends BaseRowViewHolder
    {
        TextView position;

        public PersonRowViewHolder(View rowView)
        {
            super(rowView);

        }
    }

}

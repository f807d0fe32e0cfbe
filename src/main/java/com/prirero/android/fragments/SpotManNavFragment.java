package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.PrireRoLog;

/**
 * The side menu of an event, shown in the drawer's menu_container. Its rows come from the
 * "nav_spotman" document, which the sync screen loads into the active event; when that has not
 * arrived yet, the document is read from the event database.
 */
public class SpotManNavFragment extends EnumNavFragment {

    protected static final String TAG = SpotManNavFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A nav doc already in the arguments wins; the side menu document is only loaded when none
        // was given, and it is set before super.onCreate runs.
        if (getNavDoc() == null) {
            setArgumentsNavDoc(loadSpotManDoc());
        }
        super.onCreate(savedInstanceState);
        setOwnToolbar(false);
    }

    /**
     * Looks in the event's cached document first, then the event database, and last builds an
     * empty document with the SPOTMAN id, so it never returns null.
     */
    private EnumNavDoc loadSpotManDoc() {
        PrireRoEvent event = mApp.getActiveEvent();
        SpotManNavDoc doc = event != null ? event.getSpotManDoc() : null;
        if (doc == null && event != null) {
            try {
                doc = event.getEventDatabase().get(SpotManNavDoc.class, DocsId.SPOTMAN);
                // The database read is stored on the event, so the next open skips the read.
                event.setSpotManDoc(doc);
            } catch (Exception e) {
                // A failed read falls through to the empty document, so the menu still opens.
                PrireRoLog.e(TAG, "Unable to load the side menu document", e);
            }
        }
        if (doc == null) {
            doc = new SpotManNavDoc();
            doc.setId(DocsId.SPOTMAN);
        }
        return doc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_enum_nav, container, false);

        mView = new SpotManFragmentView(this, getNavDoc(), view);
        mView.setupViews();
        return mView.getView();
    }
}

/*
 * Reuses an already shown nav fragment whose tag equals "_id". It replaces that fragment's
 * `NavDoc` with one built from the parameters, shows it and forces a reload. When no such fragment
 * exists, it falls back to the inherited `OpenNavFunction` behaviour.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class OpenOrUpdateNavFunction extends OpenNavFunction {
    @Override
    public void execute(Fragment frg) {
        final Map params = getParameters();
        final String id = (String) params.get("_id");

        NavFragment navFragment = null;
        // A fragment with this tag that is not a `NavFragment` is swallowed here, leaving null, so
        // a new screen is opened instead.
        try {
            // get existing one fragment with same id
            navFragment = (NavFragment) frg.getFragmentManager().findFragmentByTag(id);
        } catch (ClassCastException e) {
        }

        if (null != navFragment) {
            final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            // Built from the parameters alone, without merging the cached nav map and without the
            // repeat throttle the parent applies.
            final NavDoc navDocument = mapper.convertValue(params, NavDoc.class);

            navFragment.setNavDoc(navDocument);
            frg.getFragmentManager().beginTransaction().show(navFragment).commit();
            navFragment.forceReload();
        } else { // if not found - open new
            super.execute(frg);
        }
    }
}

package com.prirero.android.appscripts.core.context;

import com.prirero.android.fragments.NavFragment;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

/**
 * A nav screen as scripts see it (event.ui.getNav): whether it is visible and its nav doc.
 */
public class AsNav extends JsAwareObject {

    private static final long serialVersionUID = -3169545012390117543L;

    /**
     * Null until initialize; isVisible then answers false and getNavDoc answers null.
     */
    private NavFragment<?, ?> navFragment;

    public void initialize(NavFragment<?, ?> navFragment) {
        this.navFragment = navFragment;
    }

    public boolean isVisible() {
        return navFragment != null && navFragment.isVisible();
    }

    /**
     * The nav doc as a plain map, or null when the nav is not shown.
     */
    public Map getNavDoc() {
        if (navFragment == null || navFragment.getNavDoc() == null) {
            return null;
        }
        // Jackson's convertValue builds a new map, so scripts changing it do not touch the nav
        // doc.
        return ObjectMapperFactory.getObjectMapper().convertValue(navFragment.getNavDoc(), Map.class);
    }
}

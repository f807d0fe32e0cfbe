package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * event.mustache: renders a template with the app's render values (global mappings, person, lambdas)
 * plus the script's own context.
 */
public class AsMustache extends JsAwareObject {

    private static final long serialVersionUID = -8723950270311598717L;

    @SuppressWarnings("unchecked")
    public String render(String template, Object context) {
        // A context that is not a map, such as null, a string or a list, is ignored. The template
        // then sees only the app's render values.
        RenderValues renderValues = context instanceof Map ? new RenderValues((Map<String, Object>) context) : new RenderValues();
        return MustacheHelper.execute(template, renderValues);
    }
}

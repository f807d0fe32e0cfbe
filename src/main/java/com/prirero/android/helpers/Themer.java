/*
 * Applies JSON theme directives to Android views and widgets. Each theming method first picks the
 * sub-node for a key, or uses the whole node when the key is absent. It then resolves
 * device-dependent selector blocks through applySelectors and reads keys such as background_color,
 * font_color or border_color, which it hands to ThemeHelper or sets on the view directly. Selector
 * resolution merges matching "_tablet", "_landscape" and similar blocks into their parent through
 * merge, and each result is cached per input node until clearTopSelectors runs. A "_selected"
 * sub-node supplies pressed or selected variants, and "_secondary" supplies alternate values. The
 * static colorPrimary is written by the bar and tab methods and read by the scroll, pager and list
 * methods for edge-glow tinting, so bars must be themed before those views to affect them.
 */
package com.prirero.android.helpers;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.support.annotation.DrawableRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.enums.TextGravity;
import com.prirero.android.models.enums.VerticalGravity;
import com.prirero.android.ui.drawable.CheckMark;
import com.prirero.android.ui.drawable.CheckMarkRight;
import com.prirero.android.ui.drawable.Expander;
import com.prirero.android.ui.drawable.RightArrow;
import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.views.MaterialProgressBarDeterminate;
import com.prirero.android.utils.PrireRoLog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Themer {

    protected static final ThemeHelper mHelper = ThemeHelper.getInstance();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = Themer.class.getSimpleName();
    /**
     * Holds whatever parseColor returned for the last bar or tab background_color. It stays null
     * until one of those methods runs with that key. themeTabLayout, themeCollapsingToolbarLayout
     * and themeToolbar assign it before their null check, so an unparsable colour can set it back
     * to null. The edge-glow methods skip tinting while it is null.
     */
    protected static Integer colorPrimary;
    /**
     * Memo of applyTopSelectors results, keyed by the input node. Jackson compares JsonNode
     * content for equals and hashCode, so structurally equal directive trees share one entry. Each
     * entry reflects the orientation, tablet and dual-pane state at the time it was computed, and
     * is served unchanged until clearTopSelectors empties the map.
     */
    private static ConcurrentHashMap<JsonNode, Pair<JsonNode, Boolean>> cacheTopSelector = new ConcurrentHashMap<>();

    /**
     * Maps a font_type string or a Typeface style constant to one of three font variants. Each
     * variant carries the Typeface style passed to setFont and two key strings exposed through
     * getName and getFile.
     */
    public enum ThemeFontSelector {
        Bold("bold", Typeface.BOLD, "font_bold_name", "font_bold_file"),
        Italic("italic", Typeface.ITALIC, "font_italic_name", "font_italic_file"),
        Regular("regular", Typeface.NORMAL, "font_regular_name", "font_regular_file");

        protected final String mKey;
        protected final int mWeight;
        protected final String mName;
        protected final String mFile;

        ThemeFontSelector(String key, int fontWeight, String name, String file) {
            mKey = key;
            mWeight = fontWeight;
            mName = name;
            mFile = file;
        }

        /**
         * Matches case-insensitively against "bold", "italic" or "regular". Null, empty or any
         * other text falls back to Regular, so "BOLD" gives Bold and "light" gives Regular.
         */
        public static ThemeFontSelector fromKey(String weight) {
            if (!Strings.isNullOrEmpty(weight)) {
                for (ThemeFontSelector selector : ThemeFontSelector.values()) {
                    if (weight.equalsIgnoreCase(selector.mKey)) {
                        return selector;
                    }
                }
            }

            return ThemeFontSelector.Regular;
        }

        /**
         * Matches a Typeface style constant exactly. A style with no entry, such as
         * Typeface.BOLD_ITALIC, gives Regular.
         */
        public static ThemeFontSelector fromWeight(int weight) {
            for (ThemeFontSelector selector : ThemeFontSelector.values()) {
                if (weight == selector.mWeight) {
                    return selector;
                }
            }

            return ThemeFontSelector.Regular;
        }

        public int getWeight() {
            return mWeight;
        }

        public String getName() {
            return mName;
        }

        public String getFile() {
            return mFile;
        }
    }

    /**
     * Suffix keys that name nested sub-nodes inside a rule object, such as "_selected" for the
     * pressed or selected look. None of these texts splits into a ThemeSelector part, so
     * applySelectors leaves these sub-nodes in place and the theming methods read them with
     * rules.path(...).
     */
    public enum SpecificThemeSelector {
        Disabled("_disabled"),
        Highlighted("_highlighted"),
        Selected("_selected"),
        Secondary("_secondary"),
        Placeholder("_placeholder");

        protected final String mSelectorText;

        SpecificThemeSelector(String text) {
            mSelectorText = text;
        }

        public String getText() {
            return mSelectorText;
        }
    }

    public static Integer getColorPrimary() {
        return colorPrimary;
    }

    /**
     * Deep-merges two trees: nested objects merge recursively, arrays concatenate, and src2 wins
     * for scalar fields. For example, {"a":{"x":1},"b":[1],"c":1} merged with
     * {"a":{"y":2},"b":[2],"c":2} gives {"a":{"x":1,"y":2},"b":[1,2],"c":2}. A null, missing or
     * JSON-null src2 returns src1 itself, and a null or missing src1 returns src2 itself, neither
     * copied. Two top-level scalars, or nodes of different kinds, keep src1. Merged objects and
     * arrays are built on deep copies, so src1 is not modified.
     */
    public static JsonNode merge(JsonNode src1, JsonNode src2) {
        // Shortcut for missing nodes
        if (src2 == null || src2.isMissingNode() || src2.isNull()) {
            return src1;
        } else if (src1 == null || src1.isMissingNode()) {
            return src2;
        }

        final ObjectNode node1;

        // Shortcut for ArrayNodes
        if (src1.isArray() && src2.isArray()) {
            // Two top-level arrays give a copy of src1 followed by src2's elements, so [1,2] and
            // [3] give [1,2,3]. Duplicates are kept.
            return ((ArrayNode) src1).deepCopy().addAll((ArrayNode) src2);

        } else if (src1.isObject() && src2.isObject()) {

            // Create a copy of the first node to avoid overwriting it
            node1 = ((ObjectNode) src1).deepCopy();

            // Merge items from the second node
            Iterator<String> fieldsIterator = src2.fieldNames();
            while (fieldsIterator.hasNext()) {

                final String field = fieldsIterator.next();

                // path returns a MissingNode for a field that node1 lacks, so a field that only
                // src2 has reaches the final else branch and is added.
                final JsonNode value1 = node1.path(field);
                final JsonNode value2 = src2.path(field);

                if (value1.isObject() && value2.isObject()) {

                    final JsonNode value;

                    try {
                        // Recurses on a fresh copy of the nested object. If the merge throws, a
                        // warning is logged and the field keeps value1.
                        value = merge(((ObjectNode) value1).deepCopy(), value2);
                        node1.put(field, value);
                    } catch (Exception e) {
                        PrireRoLog.w(TAG, "Unable to merge json map");
                    }

                    // Two arrays
                } else if (value1.isArray() && value2.isArray()) {
                    final JsonNode value = ((ArrayNode) value1).deepCopy().addAll((ArrayNode) value2);
                    node1.put(field, value);

                    // node2 is not an array, keep node1 for this key
                } else if (value1.isArray() && !value2.isArray()) {

                    // node2 is not an object, keep node1 for this key
                } else if (value1.isObject() && !value2.isObject()) {

                    // Otherwise replace previous value with the latter
                } else {
                    // Reached for scalars and for fields new to node1. A JSON null in src2 also
                    // replaces the old value here.
                    node1.put(field, value2);
                }
            }
            return node1;
        }

        // Nodes of different kinds: keep the first one
        return src1;
    }

    /**
     * Folds the list left to right, so later items win. Folding starts from a MissingNode, so a
     * single item comes back as is and an empty list gives a MissingNode. Null entries are skipped
     * by merge's null check.
     */
    public static JsonNode mergeItems(List<JsonNode> items) {
        JsonNode finalDef = MissingNode.getInstance();

        for (JsonNode newDef: items) {
            finalDef = merge(finalDef, newDef);
        }

        return finalDef;
    }

    /**
     * Repeats applyTopSelectors until a pass merges nothing, so selector blocks nested inside a
     * matching block are resolved on a later pass. Example on a landscape tablet:
     * {"_tablet":{"font_size":"18","_landscape":{"font_size":"22"}}}. Pass one merges the tablet
     * block, giving font_size "18" plus a "_landscape" key. Pass two merges that block, giving
     * "22". Pass three finds no selector and stops.
     */
    protected static JsonNode applySelectors(final JsonNode node) {
        boolean selectorApplied = true;
        JsonNode processedNode = node;
        //Process top levels rules only until top rules are exhausted
        while (selectorApplied) {
            Pair<JsonNode, Boolean> processedFlaggedNode = applyTopSelectors(processedNode);
            processedNode = processedFlaggedNode.first;
            selectorApplied = processedFlaggedNode.second;
        }

        return processedNode;
    }

    /**
     * Runs one resolution pass. It removes every selector-named key it meets and merges the object
     * value of each key whose chained selectors all match the current device state. It returns the
     * result together with a flag telling whether anything was merged. A non-object comes back
     * unchanged with false. A repeated input returns the cached pair, so the returned node is
     * shared across calls and changes to it would show up in later results.
     */
    private static Pair<JsonNode, Boolean> applyTopSelectors(final JsonNode node) {
        if (cacheTopSelector.containsKey(node)) {
            return cacheTopSelector.get(node);
        }

        if (!node.isObject()) {
            Pair<JsonNode, Boolean> jsonNodeBooleanPair = Pair.create(node, false);
            cacheTopSelector.put(node,jsonNodeBooleanPair);
            return jsonNodeBooleanPair;
        }

        // Working on a deep copy lets the iterator remove selector keys without touching the
        // caller's node, which is also the cache key.
        ObjectNode objNode = ((ObjectNode) node).deepCopy();

        JsonNode mergedNode = objNode;
        boolean selectorApplied = false;

        final Iterator<Map.Entry<String, JsonNode>> fieldsIterator = objNode.fields();
        eachSelector:
        while (fieldsIterator.hasNext()) {
            // Get the node value
            Map.Entry<String, JsonNode> jsonEntry = fieldsIterator.next();
            String chainedKey = jsonEntry.getKey();

            // A key without a leading underscore, or one whose parts name no selector (such as
            // "_selected" or "_secondary"), yields an empty list and stays in the result.
            List<ThemeSelector> chainedSelectors = ThemeSelector.fromString(chainedKey);
            if (!chainedSelectors.isEmpty()) {
                //Remove top level selector
                fieldsIterator.remove();

                JsonNode selectorNode = jsonEntry.getValue();
                // A selector key whose value is not an object is removed without being merged.
                if (selectorNode == null || !selectorNode.isObject()) {
                    continue;
                }

                //Check if selector needs to be applied
                for (ThemeSelector selector : chainedSelectors) {
                    //If one specific selector existing in chained don't match, skip selector as a whole
                    if (!selector.matchCurrentState()) {
                        // Chained parts combine as AND. On a phone in landscape,
                        // "_tablet_landscape" is skipped because Tablet resolves false, even
                        // though Landscape is true.
                        continue eachSelector;
                    }
                }

                // The merge base is mergedNode, so every matching block's overrides accumulate
                // and later matching blocks win over earlier ones. The selector key is removed
                // from mergedNode too, so the block is not applied again on the next pass.
                ((ObjectNode) mergedNode).remove(chainedKey);
                mergedNode = merge(mergedNode, selectorNode);
                selectorApplied = true;
            }
        }

        // The pair is cached under the original input node, so a later call with equal content
        // skips this whole pass.
        Pair<JsonNode, Boolean> jsonNodeBooleanPair = Pair.create(mergedNode, selectorApplied);
        cacheTopSelector.put(node,jsonNodeBooleanPair);
        return jsonNodeBooleanPair;
    }

    /**
     * Selector suffixes that a rule key can chain, each paired with a callback evaluated against
     * the current app state. Android always resolves true and iOS always false, so "_ios" blocks
     * are never merged on this platform. The other selectors query orientation or app flags each
     * time matchCurrentState is called.
     */
    public enum ThemeSelector {
        Android("_android", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return true;
            }
        }),
        iOS("_ios", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return false;
            }
        }),
        /**
         * Orientation is read from the application's current Configuration. A result already
         * cached in cacheTopSelector keeps the earlier orientation's choice until the cache is
         * cleared.
         */
        Landscape("_landscape", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        }),
        Phone("_phone", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return !mApp.isTablet();
            }
        }),
        Portrait("_portrait", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            }
        }),
        Tablet("_tablet", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return mApp.isTablet();
            }
        }),
        /**
         * fromString lowercases each part before matching, so "_2Panels" also resolves to this
         * selector.
         */
        DualPane("_2panels", new ThemeSelectorCallback() {
            @Override
            public boolean resolve() {
                return mApp.isDualPanes();
            }
        });

        protected final String mSelectorText;
        protected final ThemeSelectorCallback mCallback;

        ThemeSelector(String text, ThemeSelectorCallback callback) {
            mSelectorText = text;
            mCallback = callback;
        }

        /**
         * Search and returns all kind of selector from given key. Keys are matched lowercased
         * e.g. for "_ios_landscape_tablet", returned list will be [iOS, Landscape, Tablet]
         */
        public static List<ThemeSelector> fromString(String chainedKey) {
            List<ThemeSelector> usedSelectors = new ArrayList<>();
            // Splitting on "_" produces an empty first part for the leading underscore. That part
            // becomes "_" and matches nothing. Unknown parts are ignored, so "_tablet_foo" yields
            // [Tablet]. The startsWith test runs on the raw key, so any key without a leading
            // underscore yields an empty list.
            if(chainedKey != null && chainedKey.startsWith("_")){
                Iterable<String> trimmedPossibleSelectors = Arrays.asList(chainedKey.split("_"));
                ArrayList<String> possibleSelectors = new ArrayList<>();
                for (String trimmedSelector : trimmedPossibleSelectors) {
                    possibleSelectors.add("_"+trimmedSelector.toLowerCase());
                }
                for (String possibleSelector : possibleSelectors) {
                    ThemeSelector matchedSelector = matchSelector(possibleSelector);
                    if (matchedSelector != null) {
                        usedSelectors.add(matchedSelector);
                    }
                }
            }
            return usedSelectors;

        }

        /**
         * Compares exactly against the stored lowercase texts and returns null when nothing
         * matches.
         */
        private static ThemeSelector matchSelector(String possibleSelector) {
            for (ThemeSelector selector : ThemeSelector.values()) {
                if (selector.mSelectorText.equals(possibleSelector)) {
                    return selector;
                }
            }
            return null;
        }

        public String getText() {
            return mSelectorText;
        }

        /**
         * Any exception from the callback counts as no match, so a failing check causes the block
         * to be skipped instead of aborting theming.
         */
        public boolean matchCurrentState() {
            boolean resolve = false;
            try {
                resolve = mCallback.resolve();
            } catch (Exception ignored) {

            }
            return resolve;
        }
    }

    private interface ThemeSelectorCallback {
        boolean resolve();
    }

    /**
     * Reads only background_color. It parses with Color.DKGRAY as the fallback argument, whereas
     * the sibling bar methods use a one-argument parse and null-check the result.
     */
    public static void themeActionBar(String key, ActionBar bar, JsonNode directives) {
        // When key is not a field of directives, the whole node serves as the rules. Callers can
        // therefore pass either a parent holding keyed sections or the section itself. With key
        // "navigation_bar", {"navigation_bar":{...}} uses the inner object, while
        // {"background_color":...} is used directly. The same lookup recurs throughout the class.
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("background_color")) {
            colorPrimary = mHelper.parseColor(rules.path("background_color").asText(), Color.DKGRAY);
            bar.setBackgroundDrawable(new ColorDrawable(colorPrimary));
        }
    }

    public static void themeTabLayout(String key, TabLayout tabs, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("background_color")) {
            // colorPrimary is assigned before the null check. An unparsable colour therefore
            // leaves the tab background untouched but still overwrites colorPrimary.
            colorPrimary = mHelper.parseColor(rules.path("background_color").asText());
            if (colorPrimary != null) {
                tabs.setBackground(new ColorDrawable(colorPrimary));
            }
        }
    }

    public static void themeCollapsingToolbarLayout(String key, CollapsingToolbarLayout toolbarLayout, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("background_color")) {
            colorPrimary = mHelper.parseColor(rules.path("background_color").asText());
            if (colorPrimary != null) {
                toolbarLayout.setContentScrim(new ColorDrawable(colorPrimary));
            }
        }
    }

    public static void themeToolbar(String key, Toolbar bar, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("background_color")) {
            colorPrimary = mHelper.parseColor(rules.path("background_color").asText());
            if (colorPrimary != null) {
                bar.setBackgroundDrawable(new ColorDrawable(colorPrimary));
            }
        }
    }

    /**
     * Applies the background first, then tints the overscroll glow with colorPrimary from an
     * earlier bar call. themeBackgroundView itself never writes colorPrimary.
     */
    public static void themeScrollView(String key, ScrollView view, JsonNode directives) {
        themeBackgroundView(key, view, directives);
        if (colorPrimary != null) {
            EdgeGlowColorHelper.setEdgeGlowColor(view, colorPrimary);
        }
    }

    /**
     * Reads neither key nor directives. Only the shared colorPrimary matters, so the result
     * depends on whether a bar or tab layout was themed before this call.
     */
    public static void themeViewPager(String key, ViewPager view, JsonNode directives) {
        if (colorPrimary != null) {
            EdgeGlowColorHelper.setEdgeGlowColor(view, colorPrimary);
        }
    }

    public static void themeBackgroundView(View view, JsonNode directives) {
        themeBackgroundView("" , view, directives);
    }

    /**
     * Resolves background_image first, then background_color. The colour becomes either a plain
     * colour with its "_selected" variant, or, when border_color is present, a GradientDrawable
     * with corners, fill and border. A missing or empty background_color clears the background.
     * Finally, "hidden" toggles visibility.
     */
    public static void themeBackgroundView(String key, View view, JsonNode directives) {
        JsonNode backgroundViewDirectives = directives.has(key) ? directives.path(key) : directives;

        JsonNode rules = applySelectors(backgroundViewDirectives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        View viewToStyle = view;
        // For a CardView, images and colours go to its first child instead of the card. The
        // clearing branch and hideIfRequired still act on the card itself.
        if (view instanceof CardView) {
            try {
                viewToStyle = ((ViewGroup) view).getChildAt(0);
            } catch (Exception e) {
                throw new RuntimeException("CardView must have at least on child view");
            }
        }

        if (rules.has("background_image")) {
            mHelper.setBackgroundImage(
                    rules.path("background_image").asText(),
                    selected.path("background_image").asText(),
                    viewToStyle);
        }

        // An absent key and a key whose text is empty both take the else branch and clear the
        // background. asText also gives empty text for object and array values.
        if (rules.has("background_color") && !Strings.isNullOrEmpty(rules.path("background_color").asText())) {

            // normal theme scenario
            if (!rules.has("border_color")) {

                Integer defaultColor = mHelper.parseColor(rules.path("background_color").asText());
                mHelper.parseColor(selected.path("background_color").asText());
                // An unparsable default colour returns here, before hideIfRequired, so "hidden" is
                // not applied in that case.
                if (defaultColor == null) {
                    return;
                }

                mHelper.setBackgroundColor(
                        rules.path("background_color").asText(),
                        selected.path("background_color").asText(),
                        viewToStyle);

            } else {
                GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();

                // set corner radius from the border width
                String radiusValue = rules.path("border_width").asText();
                int radius = 0;
                if (!Strings.isNullOrEmpty(radiusValue)) {
                    // border_width must be an integer string: "4" rounds the corners by 4 and
                    // "4.5" throws NumberFormatException out of this method. A negative value is
                    // clamped to 0, giving square corners.
                    radius = Integer.valueOf(radiusValue);
                    drawable.setCornerRadius((radius > 0)?radius:0);
                }

                if (rules.has("background_color")) {
                    mHelper.setColor(drawable,
                            rules.path("background_color").asText(),
                            selected.path("background_color").asText());
                }
                mHelper.setBorderColor(drawable, rules.path("border_color").asText());

                mHelper.setBackground(drawable, viewToStyle);
            }
        } else {
            // Passing a null colour clears the background of the original view.
            mHelper.setBackgroundColor(null, view);
        }

        hideIfRequired(view, rules);
    }

    public static void themeBackgroundRoundedCorners(String key, View view, JsonNode directives, int cornerRadius) {

        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("background_color")) {
            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            drawable.setCornerRadius(DeviceHelper.toDensity(cornerRadius));
            mHelper.setColor(drawable, rules.path("background_color").asText());
            view.setBackground(drawable);
        }
    }

    /**
     * Parses "hidden" with Boolean.parseBoolean, so only case-insensitive "true" sets GONE. Any
     * other text, such as "1" or "yes", sets VISIBLE. An absent key leaves visibility untouched.
     * Returns whether the view was hidden.
     */
    private static boolean hideIfRequired(View view, JsonNode rules) {
        boolean hidden = false;
        if (rules.has("hidden")) {
            String hiddenString = rules.path("hidden").asText();
            boolean isHidden = Boolean.parseBoolean(hiddenString);
            hidden = isHidden;
            if (isHidden) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return hidden;
    }

    /**
     * Takes the directives without a key lookup. bottom_border_color with its "_selected" variant
     * has priority. Otherwise list.separator_color is used for both the normal and the selected
     * colour.
     */
    public static void themeBottomBorder(View view, JsonNode directives) {
        JsonNode rules = applySelectors(directives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("bottom_border_color")) {
            mHelper.setBackgroundColor(
                    rules.path("bottom_border_color").asText(),
                    selected.path("bottom_border_color").asText(),
                    view);
        } else if (rules.has("list") && rules.path("list").has("separator_color")) {
            mHelper.setBackgroundColor(
                    rules.path("list").path("separator_color").asText(),
                    rules.path("list").path("separator_color").asText(),
                    view);
        }

        hideIfRequired(view, rules);
    }

    /**
     * The title is styled from the pre-selector buttonDirectives, so selector blocks at button
     * level never change the title. Selectors inside the title node are resolved by themeTextView
     * itself.
     */
    public static void themeButton(String key, Button view, JsonNode directives) {
        JsonNode buttonDirectives = directives.has(key) ? directives.path(key) : directives;

        JsonNode rules = applySelectors(buttonDirectives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (buttonDirectives.has("title")) {
            themeTextView(key, view, buttonDirectives.path("title"));
        }

        // Chooses among three background paths in priority order. With border_color, it builds a
        // bordered drawable, filled when background_color exists. Otherwise a parsable
        // background_color produces a rounded ripple background. Otherwise nothing is set.
        // background_image is applied last, after whichever path ran.
        if (rules.has("border_color")) {
            String radiusValue = rules.path("border_width").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(radiusValue)) {
                radius = Integer.valueOf(radiusValue);
            }
            Drawable drawable;
            if (rules.has("background_color")) {
                drawable = mHelper.createColoredDrawable(
                        rules.path("background_color").asText(),
                        selected.path("background_color").asText(),
                        rules.path("border_color").asText(),
                        (int) DeviceHelper.fromDensity(radius));
            } else {
                String borderColor = rules.path("border_color").asText();
                drawable = new GradientDrawable().mutate();
                mHelper.setBorderColor((GradientDrawable) drawable, borderColor, radius);
            }
            mHelper.setBackground(drawable, view);
        } else if (rules.has("background_color") && mHelper.parseColor(rules.path("background_color").asText()) != null) {
            String radiusValue = rules.path("corner_radius").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(radiusValue)) {
                radius = Integer.valueOf(radiusValue);
            }
            // Unboxing to int is safe here because this branch requires a parsable colour.
            int defaultColor = mHelper.parseColor(rules.path("background_color").asText());
            int pressedColor = defaultColor;
            if ((selected != null)) {
                pressedColor = mHelper.parseColor(selected.path("background_color").asText(), defaultColor);
            }

            // A ColorStateList whose only state set is empty matches every state, so the ripple
            // always uses pressedColor. Background A with a "_selected" background B draws A with
            // a B ripple. Without "_selected", the parse receives defaultColor as its fallback.
            ColorStateList stateColors = new ColorStateList(new int[][]{new int[0]}, new int[]{pressedColor});
            GradientDrawable bg = (GradientDrawable) new GradientDrawable().mutate();
            bg.setColor(defaultColor);
            bg.setCornerRadius((int) DeviceHelper.fromDensity(radius));
            // With a null mask, the ripple is clipped to the content layer, so it follows bg's
            // rounded corners.
            RippleDrawable ripplebg = new RippleDrawable(stateColors, bg, null);
            view.setBackground(ripplebg);
        }

        if (rules.has("background_image")) {
            mHelper.setBackgroundImage(
                    rules.path("background_image").asText(),
                    selected.path("background_image").asText(),
                    view);
        }
    }

    /**
     * Applies background colour, tint filter, border drawable and image in that order. When both
     * background_color and border_color exist, the border drawable is the last background set. The
     * "image_view" key goes through setBackgroundImage.
     */
    public static void themeImageButton(String key, ImageButton view, JsonNode directives) {
        JsonNode imageButtonDirectives = directives.has(key) ? directives.path(key) : directives;

        JsonNode rules = applySelectors(imageButtonDirectives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("background_color")) {
            mHelper.setBackgroundColor(
                    rules.path("background_color").asText(),
                    selected.path("background_color").asText(),
                    view);
        }

        if (rules.has("tint_color")) {
            mHelper.setColorFilter(view, rules.path("tint_color").asText());
        }

        if (rules.has("border_color")) {

            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            String borderColor = rules.path("border_color").asText();
            String radiusValue = rules.path("border_width").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(radiusValue)) {
                radius = Integer.valueOf(radiusValue);
            }

            mHelper.setBorderColor(drawable, borderColor, radius);
            mHelper.setBackground(drawable, view);
        }

        if (rules.has("image_view")) {
            mHelper.setBackgroundImage(rules.path("image_view").asText(), view);
        }
    }

    /**
     * A separator is drawn only when showSeparator is true and separator_color exists. The divider
     * height and the square drawable are both sized from DeviceHelper.toDensity(1f). The glow
     * colour comes from colorPrimary.
     */
    public static void themeList(String key, ListView view, JsonNode directives, boolean showSeparator) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("background_color")) {
            mHelper.setBackgroundColor(
                    rules.path("background_color").asText(),
                    selected.path("background_color").asText(), view);
        }

        if (showSeparator && rules.has("separator_color")) {
            view.setDividerHeight((int) DeviceHelper.toDensity(1f));
            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            drawable.setSize((int) DeviceHelper.toDensity(1f), (int) DeviceHelper.toDensity(1f));
            mHelper.setColor(drawable, rules.path("separator_color").asText());
            view.setDivider(drawable);
        }
        if (colorPrimary != null) {
            EdgeGlowColorHelper.setEdgeGlowColor(view, colorPrimary);
        }
    }

    /**
     * Reads only background_color and its "_selected" variant from the rules.
     */
    public static void themeRecyclerView(String key, RecyclerView view, JsonNode directives, boolean showSeparator) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("background_color")) {
            mHelper.setBackgroundColor(
                    rules.path("background_color").asText(),
                    selected.path("background_color").asText(), view);
        }
    }

    /**
     * Maps scale_mode through ScaleMode. Padding is a fraction of the measured height: "0.1" on a
     * 200-pixel-high view gives 20 on every side. Text that CouchTyper.toFloat cannot convert
     * skips padding. The last step applies "hidden".
     */
    public static void themeImageView(String key, final ImageView imageView, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("scale_mode")) {
            String scaleModeString = rules.path("scale_mode").asText();
            final ScaleMode scaleMode = ScaleMode.fromString(scaleModeString);
            imageView.setScaleType(scaleMode.getImageViewScaleType());
        }

        if (rules.has("padding")) {
            String paddingString = rules.path("padding").asText();
            final Float paddingPercentage = CouchTyper.toFloat(paddingString);
            if (paddingPercentage != null) {
                // Padding is set only once waitViewHeight reports the laid-out height, which the
                // percentage calculation needs.
                AppHelper.INSTANCE.waitViewHeight(imageView, new AppHelper.OnHeightCalculatedCallBack() {
                    @Override
                    public void onHeightCalculated(int viewHeight) {

                        int paddingPx = (int) (viewHeight * paddingPercentage);
                        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    }
                });
            }

        }

        // These keys apply only to a RoundedImageView. corner_radius is read with asInt, where
        // non-numeric text gives 0, and is scaled by DeviceHelper.toDensity. is_rounded true makes
        // the image oval. A false value does not reset a previous oval.
        if (imageView instanceof RoundedImageView) {
            if (rules.has("corner_radius")) {
                ((RoundedImageView) imageView).setCornerRadius(DeviceHelper.toDensity(rules.get("corner_radius").asInt()));
            }
            if (rules.has("is_rounded") && rules.get("is_rounded").asBoolean()) {
                ((RoundedImageView) imageView).setOval(true);
            }
        }

        hideIfRequired(imageView, rules);
    }

    /**
     * Looks up iconKey in the "icons" section after selector resolution. A missing or empty file
     * name falls back to the placeholder resource. A null placeholder leaves the image as it was,
     * and a null imageView makes the call do nothing.
     */
    public static void themeCustomMenuIcon(String iconKey, ImageView imageView, JsonNode directives, @DrawableRes Integer iconPlaceHolder) {
        if (imageView != null) {
            JsonNode iconsDirectives = directives.path("icons");
            JsonNode iconsRules = applySelectors(iconsDirectives);
            String iconFileName = iconsRules.path(iconKey).asText();

            if (!Strings.isNullOrEmpty(iconFileName)) {
                mHelper.setBackgroundImage(iconFileName, imageView);
            } else if (iconPlaceHolder != null) {
                imageView.setImageResource(iconPlaceHolder);
            }
        }
    }

    /**
     * Reads only background_image and its "_selected" variant, applying them to the item's action
     * view.
     */
    public static void themeMenuItem(String key, MenuItem menuItem, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("background_image")) {
            mHelper.setBackgroundImage(
                    rules.path("background_image").asText(),
                    selected.path("background_image").asText(),
                    menuItem.getActionView());
        }
    }

    /**
     * The tint comes from the default theme's navigation_bar.title.font_color, with Color.WHITE as
     * fallback, so the icons match the bar title text.
     */
    public static void themeMenuIcons(Menu menu) {
        int tintColor = mHelper.parseColor(
                mHelper.getEventTheme().getDefault()
                        .path("navigation_bar")
                        .path("title")
                        .path("font_color").asText(), Color.WHITE);
        themeMenuIcons(menu, tintColor);
    }

    /**
     * Visits each top-level item by index. Items without an icon are skipped inside
     * themeMenuItemIcon, and submenu items are not visited.
     */
    public static void themeMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            themeMenuItemIcon(item, color);
        }
    }

    public static void themeMenuItemIcon(MenuItem menuItem) {
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            int tintColor = mHelper.parseColor(
                    mHelper.getEventTheme().getDefault()
                            .path("navigation_bar")
                            .path("title")
                            .path("font_color").asText(), Color.WHITE);
            // mutate drawable to avoid changing color of icon that is used in other places
            drawable.mutate();
            // SRC_ATOP keeps the icon's alpha shape and replaces its colours with the tint.
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void themeMenuItemIcon(MenuItem menuItem, int color) {
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            // mutate drawable to avoid changing color of icon that is used in other places
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints the search icon, the close icon, the query text and its hint with the bar title
     * colour, using the same lookup and white fallback as themeMenuIcons.
     */
    public static void themeSearchView(SearchView searchView) {
        if (searchView != null) {
            int tintColor = mHelper.parseColor(
                    mHelper.getEventTheme().getDefault()
                            .path("navigation_bar")
                            .path("title")
                            .path("font_color").asText(), Color.WHITE);

            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            searchIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

            ImageView cancelSearchIcon = searchView.findViewById(R.id.search_close_btn);
            cancelSearchIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

            EditText editText = searchView.findViewById(R.id.search_src_text);
            editText.setTextColor(tintColor);
            editText.setHintTextColor(tintColor);
        }
    }

    /**
     * When tint_color is present, builds a drawable with 4-unit corners and a white base, then
     * applies a tint colour filter and a border in the tint colour. Without tint_color the
     * background becomes transparent. The title is styled only when the view is a TextView.
     */
    public static void themeSegmentedControl(String key, final View view, JsonNode directives) {
        JsonNode segmentedControlDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(segmentedControlDirectives);

        // rounded tinted background
        if (rules.has("tint_color")) {
            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            drawable.setCornerRadius(DeviceHelper.toDensity(4f));

            drawable.setColor(Color.WHITE);
            mHelper.setColorFilter(drawable, rules.path("tint_color").asText());
            mHelper.setBorderColor(drawable, rules.path("tint_color").asText());

            mHelper.setBackground(drawable, view);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        if (segmentedControlDirectives.has("title") && view instanceof TextView) {
            themeTextView(key, (TextView) view, segmentedControlDirectives.get("title"));
        }
    }

    /**
     * Colours come from the arguments, not from the rules. The rules only supply corner_radius
     * here, plus the text styling applied by themeTextView first. This method then sets the
     * background again, overriding what themeTextView chose.
     */
    public static void themeTagTextView(String key, TextView view, JsonNode directives, String backgroundColor, String borderColor, String textColor) {

        themeTextView(key, view, directives);

        JsonNode tagDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(tagDirectives);

        if (rules.has("corner_radius")) {
            GradientDrawable backgroundDrawable = (GradientDrawable) new GradientDrawable().mutate();
            String radiusValue = rules.path("corner_radius").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(radiusValue)) {
                radius = Integer.valueOf(radiusValue);
            }
            backgroundDrawable.setCornerRadius((int) DeviceHelper.fromDensity(radius));

            if (!Strings.isNullOrEmpty(backgroundColor)) {
                mHelper.setColor(backgroundDrawable, backgroundColor);
            }

            if (!Strings.isNullOrEmpty(borderColor)) {
                mHelper.setBorderColor(backgroundDrawable, borderColor);
            }

            if (!Strings.isNullOrEmpty(textColor)) {
                mHelper.setTextColor(textColor, null, view);
            } else {
                // White text is the default only in the rounded branch. In the flat branch the
                // text colour is left as themeTextView set it.
                view.setTextColor(Color.WHITE);
            }

            mHelper.setBackground(backgroundDrawable, view);
        } else {
            if (!Strings.isNullOrEmpty(backgroundColor)) {
                mHelper.setBackgroundColor(backgroundColor, view);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Reads disclosure_color after selector resolution. A parsable colour shows the arrow as a
     * RightArrow drawable in that colour. A missing or unparsable colour hides it with GONE. A
     * null arrowView is ignored.
     */
    public static void themeArrow(final String key, ImageView arrowView, final JsonNode directives) {
        JsonNode arrowedViewThemeDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(arrowedViewThemeDirectives);
        String arrowColorString = rules.path("disclosure_color").asText();
        Integer arrowColor = mHelper.parseColor(arrowColorString);
        if (arrowView != null && arrowColor != null) {
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setImageDrawable(new RightArrow(arrowColor));
        } else if (arrowView != null) {
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike themeButton, the title node is read from the rules after selector resolution, so a
     * device-specific block can replace it.
     */
    public static void themeTextField(String key, EditText view, JsonNode directives) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("title")) {
            themeTextView(key, view, rules.get("title"));
        }

        if (rules.has("background_color")) {
            mHelper.setBackgroundColor(
                    rules.path("background_color").asText(),
                    selected.path("background_color").asText(),
                    view);
        }
    }

    public static void themeSecondaryTextView(final String key, TextView textView, JsonNode directives) {
        JsonNode secondaryApplied = withSecondaryApplied(key, directives);
        themeTextView(key, textView, secondaryApplied);
    }

    /**
     * Overlays the "_secondary" sub-node onto the key's node in a deep copy. For example,
     * {"label":{"font_color":A,"_secondary":{"font_color":B}}} with key "label" yields
     * label.font_color B, and the "_secondary" entry remains. A non-object directives node is
     * returned unchanged, and the caller's tree is never modified.
     */
    public static JsonNode withSecondaryApplied(final String key, JsonNode directives) {
        if (directives.isObject()) {
            final ObjectNode copy = (ObjectNode) directives.deepCopy();
            final JsonNode keyNode = copy.path(key);
            final JsonNode secondaryOnly = keyNode.path(Themer.SpecificThemeSelector.Secondary.getText());
            final JsonNode keyNodeWithSecondary = Themer.merge(keyNode, secondaryOnly);
            directives = copy.set(key, keyNodeWithSecondary);
        }
        return directives;
    }

    /**
     * Applies, in order: size, font, colour, shadow, horizontal alignment, vertical alignment,
     * background and visibility. Each step runs only when its key exists, except the font, which
     * is always set.
     */
    public static void themeTextView(final String key, TextView view, JsonNode directives) {
        JsonNode textViewDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(textViewDirectives);
        JsonNode selected = rules.path(SpecificThemeSelector.Selected.getText());

        if (rules.has("font_size")) {
            String fontSizeValue = rules.path("font_size").asText();
            Float fontSize = CouchTyper.toFloat(fontSizeValue);
            mHelper.setTextSize(fontSize, view);
        }

        ThemeFontSelector selector;
        if (rules.has("font_type")) {
            String fontWeight = rules.path("font_type").asText();
            selector = ThemeFontSelector.fromKey(fontWeight);
        } else {
            selector = ThemeFontSelector.Regular;
        }
        // When font_type is absent, the Regular font is still applied. A recycled view is
        // therefore reset to Regular instead of keeping an earlier weight.
        String fontFile = mHelper.getEventTheme().getFontFilePath(selector);
        mHelper.setFont(fontFile, selector.getWeight(), view);

        if (rules.has("font_color")) {
            mHelper.setTextColor(
                    rules.path("font_color").asText(),
                    selected.path("font_color").asText(),
                    view);
        }

        // font_shadow_offset is passed even when absent, in which case asText yields empty text.
        if (rules.has("font_shadow_color")) {
            mHelper.setTextShadow(
                    rules.path("font_shadow_color").asText(),
                    rules.path("font_shadow_offset").asText(),
                    view);
        }

        if (rules.has("alignment")) {
            String alignment = rules.path("alignment").asText();
            // An alignment value that maps to UNDEFINED leaves the current gravity unchanged.
            TextGravity textGravity = TextGravity.fromDbStrig(alignment);
            if (textGravity != TextGravity.UNDEFINED) {
                view.setGravity(textGravity.getGravity());
            }
        }

        if (rules.has("alignment_vertical")) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Vertical alignment applies only inside a RelativeLayout. All VerticalGravity rules
            // are removed first, so exactly one alignment rule remains after rebinding.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                for (VerticalGravity verticalGravity : VerticalGravity.values()) {
                    rlp.removeRule(verticalGravity.getAlignmentRule());
                }

                String alignmentVertical = rules.path("alignment_vertical").asText();
                VerticalGravity verticalGravity = VerticalGravity.fromDbStrig(alignmentVertical);
                rlp.addRule(verticalGravity.getAlignmentRule());
                view.setLayoutParams(rlp);
            }
        }

        // Background precedence is corner_radius, then background_color, then inset_color. The
        // rounded branch fills with background_color without its "_selected" variant. inset_color
        // always uses a radius of 10 passed through DeviceHelper.fromDensity.
        if (rules.has("corner_radius")) {
            GradientDrawable backgroundDrawable = (GradientDrawable) new GradientDrawable().mutate();
            String radiusValue = rules.path("corner_radius").asText();
            int radius = !Strings.isNullOrEmpty(radiusValue) ? Integer.valueOf(radiusValue) : 0;
            backgroundDrawable.setCornerRadius((int) DeviceHelper.fromDensity(radius));
            if (rules.has("background_color")) {
                mHelper.setColor(backgroundDrawable, rules.path("background_color").asText());
            }
            mHelper.setBackground(backgroundDrawable, view);
        } else if (rules.has("background_color")) {
            mHelper.setBackgroundColor(
                    rules.path("background_color").asText(),
                    selected.path("background_color").asText(),
                    view);
        } else if (rules.has("inset_color")) {
            GradientDrawable backgroundDrawable = (GradientDrawable) new GradientDrawable().mutate();
            backgroundDrawable.setCornerRadius((int) DeviceHelper.fromDensity(10f));
            if (rules.has("inset_color")) {
                mHelper.setColor(backgroundDrawable, rules.path("inset_color").asText());
            }
            mHelper.setBackground(backgroundDrawable, view);
        }

        hideIfRequired(view, rules);
    }

    /**
     * margin_top is a fraction of containerHeight: 0.25 with a height of 800 gives a top margin of
     * 200. Values below 0 or above 0.99 are logged and ignored. The view's layout params must be
     * MarginLayoutParams for the cast to succeed.
     */
    public static void themeViewTopMargin(String key, final View viewToSetY, JsonNode directives, int containerHeight) {

        final ViewGroup.LayoutParams layoutParams = viewToSetY.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginlayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

        final JsonNode marginedViewDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(marginedViewDirectives);

        if (rules.has("margin_top")) {
            String marginTopString = rules.path("margin_top").asText();
            float percentagePositionY = CouchTyper.toFloat(marginTopString);

            if (percentagePositionY < 0f || percentagePositionY > 0.99f) {
                PrireRoLog.e(TAG, "Unexpected vertical position: " + percentagePositionY + " : It takes target view " + viewToSetY + " away from visible screen area");
            } else {
                marginlayoutParams.topMargin = (int) (containerHeight * percentagePositionY);
                viewToSetY.setLayoutParams(marginlayoutParams);
            }
        }
    }

    /**
     * tint_color takes precedence over background_color. An unparsable colour in the chosen key
     * leaves the wheel as it was.
     */
    public static void themeEndlessProgressWheel(String key, ProgressBar spinner, JsonNode directives) {

        JsonNode progressWheelDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(progressWheelDirectives);

        if (rules.has("tint_color")) {
            String colorString = rules.path("tint_color").asText();
            Integer wheelColor = mHelper.parseColor(colorString);
            if (wheelColor != null) {
                // LightingColorFilter multiplies each pixel's RGB by the first argument and adds
                // the second. A zero RGB multiplier turns every pixel into wheelColor while its
                // alpha is kept.
                spinner.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, wheelColor));
            }
        } else if (rules.has("background_color")) {
            String colorString = rules.path("background_color").asText();
            Integer wheelColor = mHelper.parseColor(colorString);
            if (wheelColor != null) {
                spinner.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, wheelColor));
            }
        }

    }

    /**
     * When separator_color is present, draws a one-density-unit square in that colour between the
     * child views only (SHOW_DIVIDER_MIDDLE). Without that key, existing dividers stay as they
     * were.
     */
    @SuppressLint("NewApi")
    public static void themeEnumViewDivider(String deviderKey, LinearLayout enumView, JsonNode directives) {

        JsonNode rules = applySelectors(directives.has(deviderKey) ? directives.path(deviderKey) : directives);

        if (rules.has("separator_color")) {
            String separatorColor = rules.path("separator_color").asText();

            GradientDrawable separatorDrawable = (GradientDrawable) new GradientDrawable().mutate();
            separatorDrawable.setSize((int) DeviceHelper.toDensity(1f), (int) DeviceHelper.toDensity(1f));
            mHelper.setColor(separatorDrawable, separatorColor);
            enumView.setShowDividers(android.widget.LinearLayout.SHOW_DIVIDER_MIDDLE);
            enumView.setDividerDrawable(separatorDrawable);
        }
    }

    /**
     * Uses fixed key names "checkmark_color" and "background_color" in that argument order.
     */
    public static void themeCheckmark(ImageView checkmarkView, JsonNode rowDirectives) {
        themeCheckmark("checkmark_color", "background_color", checkmarkView, rowDirectives);
    }

    public static void themeCheckmarkRight(ImageView checkmarkView, JsonNode rowDirectives) {
        themeCheckmarkRight("checkmark_color", "background_color", checkmarkView, rowDirectives);
    }

    /**
     * Resolves selectors on the row directives, reads the two named keys, and passes the parsed
     * colours to CheckMark. Either colour can be null when parseColor returns null for a missing
     * or unparsable key.
     */
    public static void themeCheckmark(String backgroundColorKey, String checkmarkColorKey, ImageView checkmarkView, JsonNode rowDirectives) {
        JsonNode rules = applySelectors(rowDirectives);

        String backgroundColorString = rules.path(backgroundColorKey).asText();
        Integer backgroundColor = mHelper.parseColor(backgroundColorString);

        String checkmarkColorString = rules.path(checkmarkColorKey).asText();
        Integer checkmarkColor = mHelper.parseColor(checkmarkColorString);

        checkmarkView.setImageDrawable(new CheckMark(backgroundColor, checkmarkColor));
    }

    /**
     * Same lookup as themeCheckmark, but builds a CheckMarkRight drawable.
     */
    public static void themeCheckmarkRight(String backgroundColorKey, String checkmarkColorKey, ImageView checkmarkView, JsonNode rowDirectives) {
        JsonNode rules = applySelectors(rowDirectives);

        String backgroundColorString = rules.path(backgroundColorKey).asText();
        Integer backgroundColor = mHelper.parseColor(backgroundColorString);

        String checkmarkColorString = rules.path(checkmarkColorKey).asText();
        Integer checkmarkColor = mHelper.parseColor(checkmarkColorString);

        checkmarkView.setImageDrawable(new CheckMarkRight(backgroundColor, checkmarkColor));
    }

    /**
     * Reads font_color inside the expanderColorKey sub-node. get returns null when font_color is
     * absent, so asText throws. The exception is caught and logged, and the expander drawable is
     * left unchanged.
     */
    public static void themeExpander(String expanderColorKey, ImageView expanderView, JsonNode rowDirectives){

        try {
            JsonNode rules = applySelectors(rowDirectives);

            String expanderColorString = rules.path(expanderColorKey).get("font_color").asText();
            Integer expanderColor = mHelper.parseColor(expanderColorString);

            expanderView.setImageDrawable(new Expander(expanderColor));
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to set the expander color: " + e);
        }
    }

    /**
     * The current keys progression_color and background_color take precedence. When their text is
     * empty, progression_tint_color and track_tint_color are used. Colours that fail to parse
     * leave the bar's current colours in place.
     */
    public static void themeMaterialProgressBar(String key, MaterialProgressBarDeterminate progressBar, JsonNode directives) {
        if(progressBar != null) {
            JsonNode progressBarDirectives = directives.has(key) ? directives.path(key) : directives;
            JsonNode rules = applySelectors(progressBarDirectives);

            String progressColor = "";
            String backgroundColor = "";

            String newProgressColor = rules.path("progression_color").asText();
            String deprecatedProgressColor = rules.path("progression_tint_color").asText();
            if (!newProgressColor.isEmpty()) {
                progressColor = newProgressColor;
            } else {
                progressColor = deprecatedProgressColor;
            }

            String newBackgroundColor = rules.path("background_color").asText();
            String deprecatedBackgroundColor = rules.path("track_tint_color").asText();
            if (!newBackgroundColor.isEmpty()) {
                backgroundColor = newBackgroundColor;
            } else {
                backgroundColor = deprecatedBackgroundColor;
            }

            Integer backgroundColorCode = mHelper.parseColor(backgroundColor);
            if (backgroundColorCode != null) {
                progressBar.setBackgroundColor(backgroundColorCode);
            }

            Integer progressColorCode = mHelper.parseColor(progressColor);
            if (progressColorCode != null) {
                progressBar.setProgressColor(progressColorCode);
            }
        }
    }

    /**
     * image_width is a fraction of screenWidth, defaulting to 1.0 when the text does not convert:
     * "0.8" with a width of 1080 gives 864. The height is set to -1, which is
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    public static void themeImagePagerSize(String key, View view, JsonNode directives, int screenWidth) {
        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("image_width")) {
            Float percentage = CouchTyper.toFloat(rules.path("image_width").asText(), 1.0f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = -1;
            params.width = (int) (screenWidth * percentage);
            view.setLayoutParams(params);
        }
    }

    /**
     * tint_color sets the filled dot colour and circle_color the outline. Unparsable values are
     * skipped, and "hidden" is applied last.
     */
    public static void themeCirclePagerIndicator(String key, CirclePageIndicator indicator, JsonNode directives) {

        JsonNode rules = applySelectors(directives.has(key) ? directives.path(key) : directives);

        if (rules.has("tint_color")) {
            Integer fillColor = mHelper.parseColor(rules.path("tint_color").asText());
            if (fillColor != null) {
                indicator.setFillColor(fillColor);
            }
        }

        if (rules.has("circle_color")) {
            Integer strokeColor = mHelper.parseColor(rules.path("circle_color").asText());
            if (strokeColor != null) {
                indicator.setStrokeColor(strokeColor);
            }
        }

        hideIfRequired(indicator, rules);
    }

    /**
     * Returns the text of "_secondary".secondaryKey after selector resolution, or null when that
     * field is absent.
     */
    @Deprecated
    public static String getSecondaryValue(String key, String secondaryKey, JsonNode directives) {
        JsonNode keyDirectives = directives.has(key) ? directives.path(key) : directives;
        JsonNode rules = applySelectors(keyDirectives);
        JsonNode secondaryDirectives = rules.path(SpecificThemeSelector.Secondary.getText());
        return (secondaryDirectives != null && secondaryDirectives.get(secondaryKey) != null) ? secondaryDirectives.path(secondaryKey).asText() : null;

    }

    /**
     * Empties the selector cache. Selector results depend on orientation, tablet and dual-pane
     * state, so cached results match the current configuration only if this runs after that state
     * changes.
     */
    public static void clearTopSelectors() {
        cacheTopSelector.clear();
    }

}

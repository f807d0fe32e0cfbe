/*
 * Each public overload passes the class that declares the effect fields and the two field names.
 * setEdgeEffectColors reads each field by reflection and colours either the platform EdgeEffect it
 * holds, or the platform EdgeEffect wrapped inside it. Each field is handled on its own, so one
 * failure does not stop the other.
 */
package com.prirero.android.helpers;

import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.Field;

/**
 * Colours the glow shown at the ends of scrolling views. The views keep their EdgeEffects in
 * private fields, so they are reached by reflection; a view without them is left as it is.
 */
public final class EdgeGlowColorHelper {

    private static final String TAG = EdgeGlowColorHelper.class.getSimpleName();

    private EdgeGlowColorHelper() {
    }

    public static void setEdgeGlowColor(ScrollView scrollView, int color) {
        setEdgeEffectColors(scrollView, ScrollView.class, color, "mEdgeGlowTop", "mEdgeGlowBottom");
    }

    public static void setEdgeGlowColor(AbsListView listView, int color) {
        setEdgeEffectColors(listView, AbsListView.class, color, "mEdgeGlowTop", "mEdgeGlowBottom");
    }

    public static void setEdgeGlowColor(ViewPager viewPager, int color) {
        setEdgeEffectColors(viewPager, ViewPager.class, color, "mLeftEdge", "mRightEdge");
    }

    /**
     * The owner must be the class that declares the fields, because getDeclaredField does not
     * search superclasses; passing it explicitly also lets subclasses of these views work.
     */
    private static void setEdgeEffectColors(Object view, Class<?> owner, int color, String... fieldNames) {
        for (String name : fieldNames) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                Object effect = field.get(view);
                // A field that is still null, because the effect has not been created yet, is
                // skipped without a log line.
                if (effect instanceof EdgeEffect) {
                    ((EdgeEffect) effect).setColor(color);
                } else if (effect != null) {
                    // The support library wraps the platform EdgeEffect.
                    Field inner = effect.getClass().getDeclaredField("mEdgeEffect");
                    inner.setAccessible(true);
                    Object platformEffect = inner.get(effect);
                    if (platformEffect instanceof EdgeEffect) {
                        ((EdgeEffect) platformEffect).setColor(color);
                    }
                }
            } catch (Exception e) {
                // Any failure here, such as a missing field or denied access, is caught for this
                // name only, so the loop still tries the next field.
                PrireRoLog.v(TAG, "No edge effect " + name + " on " + owner.getSimpleName());
            }
        }
    }
}

/*
 * Turns navigation events and action strings into local broadcasts: each target is rendered as a
 * Mustache template against the mapping values, then sent as the "target" extra of an
 * EXECUTE_PRIRERO_FUNCTION intent through LocalBroadcastManager. Overloads without a Context use
 * the application instance. The map variant skips rendering and sends the object as
 * "target_object".
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.List;

public class NavEventsUtils {
    private NavEventsUtils() {
    }

    /**
     * A null type filter lets every event through.
     */
    public static void runEvents(List<NavEvent> navEvens, RenderValues mappingValues, Context ctx) {
        runEvents(navEvens, null, mappingValues, ctx);
    }

    public static void runEvents(List<NavEvent> navEvens, NavEvent.NavEventType typeFilter, RenderValues mappingValues) {
        runEvents(navEvens, typeFilter, mappingValues, PrireRoApplication.getInstance());
    }

    /**
     * A null list does nothing; otherwise matching events are rendered and broadcast one at a time
     * in list order, one intent per event.
     */
    public static void runEvents(List<NavEvent> navEvens, NavEvent.NavEventType typeFilter, RenderValues mappingValues, Context ctx) {
        if (navEvens != null) {
            for (NavEvent navEvent : navEvens) {
                if (typeFilter != null && navEvent.getType() != typeFilter) {
                    continue;
                }

                runEvent(mappingValues, ctx, navEvent.getTarget());
            }
        }
    }

    /**
     * A template that fails to render yields "", so an intent with an empty target is still sent.
     */
    public static void runEvent(RenderValues mappingValues, Context ctx, String targetTemplate) {
        String target = MustacheHelper.execute(targetTemplate, mappingValues);
        Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
        intent.putExtra("target", target);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }


    public static void runAction(String action) {
        runAction(action, new RenderValues());
    }

    public static void runAction(String action, RenderValues mappingValues) {
        runEvent(mappingValues, PrireRoApplication.getInstance(), action);
    }

    /**
     * The map goes into the intent as a Serializable extra, unrendered.
     */
    public static void runEvent(HashMap actionObject) {
        Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
        intent.putExtra("target_object", actionObject);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    public static void runActions(List<String> actions) {
        runActions(actions, new RenderValues(), PrireRoApplication.getInstance());
    }

    /**
     * Each action string is treated as a target template; no type filtering applies here, and a
     * null list does nothing.
     */
    public static void runActions(List<String> actions, RenderValues mappingValues, Context ctx) {
        if (actions != null) {
            for (String action : actions) {
                runEvent(mappingValues, ctx, action);
            }
        }
    }
}

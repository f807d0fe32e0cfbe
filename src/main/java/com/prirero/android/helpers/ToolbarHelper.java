/*
 * Builds a toolbar inside a container view from a nav document's toolbar items, rendering titles,
 * image URLs and event targets through MustacheHelper with the given values. Each item becomes a
 * text button, an image button, a space or a segmented control, added in list order. Tap listeners
 * parse each rendered target with PrireRoUri and run the resulting function against the supplied
 * fragment. Button and segmented-control styling comes from the nav directives that the current
 * event theme returns for the nav document.
 */
package com.prirero.android.helpers;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.FlexibleLayout;
import com.prirero.android.ui.elements.SegmentedControl;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
public final class ToolbarHelper {

    /**
     * Log tag for warnings raised when a tap target cannot be parsed or executed.
     */
    protected static final String TAG = ToolbarHelper.class.getSimpleName();

    /**
     * Private constructor so the class is only used through its static methods.
     */
    private ToolbarHelper() {
    }

    public static void setupToolbar(NavDoc navDoc, RenderValues values, ViewGroup container, final Fragment fragment) {
        // With no toolbar list the container is left as it was, not cleared.
        if (navDoc.getToolbar() != null) {
            final ImageLoader il = ImageLoader.getInstance();
            LayoutInflater inflater = LayoutInflater.from(container.getContext());

            // Initialize toolbar
            container.removeAllViews();

            // Clearing first means a repeated call rebuilds the toolbar instead of appending a
            // second copy of every item.
            for (final ToolbarItem ti : navDoc.getToolbar()) {
                ToolbarItem.ToolbarItemType type = ti.getItemType();

                // Add button
                if (type == ToolbarItem.ToolbarItemType.Button || type == ToolbarItem.ToolbarItemType.ImageButton) {
                    String label = MustacheHelper.execute(ti.getTitle(), values);
                    String imageUrl = MustacheHelper.execute(ti.getImage(), values);

                    // Targets are rendered once, here, so later changes to values do not reach an
                    // already built button.
                    final List<String> tapEvents = getEventTargets(ti.getEvents(), NavEvent.NavEventType.Tap, values);

                    final View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Targets run in list order, and a failure is logged per target, so
                            // one bad target does not stop the ones after it.
                            for (String event : tapEvents) {
                                try {
                                    PrireRoFunction smf = PrireRoUri.parse(event).getFunction();
                                    if (smf != null) {
                                        smf.execute(fragment);
                                    }
                                } catch (Exception e) {
                                    PrireRoLog.w(TAG, "Unable to execute event string: " + event, e);
                                }
                            }
                        }
                    };

                    // Inflated with attachToRoot false so the container's layout params are
                    // applied, and then added explicitly further down.
                    ViewGroup item = (ViewGroup) inflater.inflate(R.layout.button_toolbar, container, false);
                    LayoutHelper.matchParentHeight(item);

                    if (type == ToolbarItem.ToolbarItemType.Button) {
                        Button button = (Button)item.findViewById(R.id.button);
                        button.setText(label);
                        button.setOnClickListener(listener);
                        button.setVisibility(View.VISIBLE);
                        themeButton(navDoc, button);
                    } else if (type == ToolbarItem.ToolbarItemType.ImageButton) {
                        ImageButton button = (ImageButton)item.findViewById(R.id.image_button);
                        button.setOnClickListener(listener);
                        button.setVisibility(View.VISIBLE);
                        // The image arrives asynchronously, and its size may differ from the
                        // placeholder's size.
                        il.displayImage(imageUrl, button, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Re-measures the button once the bitmap is set, so the toolbar
                                // layout fits the loaded image.
                                view.requestLayout();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }

                    container.addView(item);

                    // Add space
                } else if (type == ToolbarItem.ToolbarItemType.Space) {
                    // Spaces only exist for a FlexibleLayout container, so for any other container
                    // a Space item adds nothing.
                    if (container instanceof FlexibleLayout) {
                        int width = ti.getWidth();

                        // A positive width gives a fixed gap of that width, while zero or a
                        // negative width gives a flexible space, e.g. 0 becomes a flexible space.
                        if (width > 0) {
                            ((FlexibleLayout) container).addFixedSpace(width);
                        } else {
                            ((FlexibleLayout) container).addFlexibleSpace();
                        }
                    }

                    // Add segmented control
                } else if (type == ToolbarItem.ToolbarItemType.SegmentedControl) {
                    // The theme's nav directives for this nav document are passed to each segment
                    // so that the segments take the theme's styling.
                    SegmentedControl sc = (SegmentedControl) inflater.inflate(R.layout.segmentedcontrol_toolbar, container, false);
                    final ThemeHelper themeHelper = ThemeHelper.getInstance();
                    final EventTheme currentTheme = themeHelper.getEventTheme();
                    JsonNode navDirectives = currentTheme.getNav(navDoc);

                    for (ToolbarItem.SegmentedControlElement buttonItem : ti.getElements()) {
                        String title = MustacheHelper.execute(buttonItem.getTitle(), values);
                        final SegmentedControl.SegmentedButton button = sc.addButton(title, navDirectives);

                        final List<String> tapEvents = getEventTargets(buttonItem.getEvents(), NavEvent.NavEventType.Tap, values);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped segment is marked selected before its targets run, so
                                // the selection shows even if a target fails.
                                button.select();

                                for (String url : tapEvents) {
                                    try {
                                        PrireRoFunction smf = PrireRoUri.parse(url).getFunction();
                                        if (smf != null) {
                                            smf.execute(fragment);
                                        }
                                    } catch (Exception e) {
                                        // Unlike the button listener, this warning logs only the
                                        // target string.
                                        PrireRoLog.w(TAG, "Unable to execute event: " + url);
                                    }
                                }
                            }
                        });
                    }

                    // Called after all segments are added, so that every segment is shown
                    // together.
                    sc.displayButtons();
                    container.addView(sc);
                }
            }
        }
    }

    /**
     * Keeps only events whose type is Tap, and renders each target with the values, e.g. two Tap
     * events and one other event give a list of two rendered strings in their original order.
     */
    private static List<String> getEventTargets(List<NavEvent> events, NavEvent.NavEventType eventType, RenderValues values) {
        List<String> tapEvents = new ArrayList<>();
        for (NavEvent e : events) {
            if (e.getType() == NavEvent.NavEventType.Tap) {
                String target = MustacheHelper.execute(e.getTarget(), values);
                tapEvents.add(target);
            }
        }

        return tapEvents;
    }

    /**
     * Applies the bar_button style from the current event theme's nav directives for this nav
     * document to a plain text button.
     */
    private static void themeButton(NavDoc navDoc, Button button) {
        final ThemeHelper themeHelper = ThemeHelper.getInstance();
        final EventTheme currentTheme = themeHelper.getEventTheme();
        JsonNode navDirectives = currentTheme.getNav(navDoc);
        Themer.themeButton("bar_button", button, navDirectives);
    }

}

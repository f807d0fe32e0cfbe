package com.prirero.android.helpers;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the theme in force (the active event's theme document, or the theme bundled with the app
 * when there is none) and applies its colours, fonts and images to views. Colours are theme
 * strings: "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)" with a as 0..1, or a
 * colour name. Images are absolute URLs, assets of the bundled theme, or attachments of the
 * event's theme document.
 */
public class ThemeHelper {

    protected static final String TAG = ThemeHelper.class.getSimpleName();

    private static final String BUNDLED_THEME_ASSET = "theme.json";
    private static final String THEME_DOC_ID = "theme";
    private static final Pattern RGB_PATTERN = Pattern.compile(
            "rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([0-9.]+)\\s*)?\\)");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("-?[0-9]+(?:\\.[0-9]+)?");

    private static final int[] SELECTED_STATES = new int[]{android.R.attr.state_selected};
    private static final int[] PRESSED_STATES = new int[]{android.R.attr.state_pressed};
    private static final int[] DEFAULT_STATES = new int[0];

    /**
     * Created on first use under the class lock in getInstance, then shared for the life of the
     * process.
     */
    private static ThemeHelper instance;

    /**
     * Volatile so a theme set or reset on one thread is seen by readers on any other.
     */
    private volatile EventTheme eventTheme;
    /**
     * Built once on first read; two threads reading at the same time may each build one from the
     * same asset, and the last write is kept.
     */
    private volatile EventTheme bundledTheme;
    private final Map<String, Typeface> fontCache = new ConcurrentHashMap<>();

    private ThemeHelper() {
    }

    public static synchronized ThemeHelper getInstance() {
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }

    /**
     * The theme in force: the loaded event theme, else the bundled one.
     */
    public EventTheme getEventTheme() {
        // Read once into a local so the null check and the return see the same theme even if
        // another thread resets it in between.
        EventTheme theme = eventTheme;
        return theme != null ? theme : loadBundledTheme();
    }

    public void loadEventTheme(EventTheme theme) {
        eventTheme = theme;
    }

    /**
     * Goes back to the bundled theme, as used before an event is opened.
     */
    public void resetEventTheme() {
        eventTheme = null;
    }

    public void clearFontCache() {
        fontCache.clear();
    }

    /**
     * The theme of the app itself (the container of the events), read off the main thread.
     */
    public Single<EventTheme> getContainerTheme() {
        return getBundledTheme();
    }

    public Single<EventTheme> getBundledTheme() {
        return Single.fromCallable(this::loadBundledTheme).subscribeOn(Schedulers.io());
    }

    private EventTheme loadBundledTheme() {
        EventTheme theme = bundledTheme;
        if (theme == null) {
            // Starts as an empty object so a missing or unreadable asset still gives a usable,
            // empty theme.
            JsonNode node = ObjectMapperFactory.getObjectMapper().createObjectNode();
            try (InputStream in = PrireRoApplication.getInstance().getAssets().open(BUNDLED_THEME_ASSET)) {
                node = ObjectMapperFactory.getObjectMapper().readTree(in);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "No bundled theme, using an empty one: " + e.getMessage());
            }
            theme = new EventTheme(node, true);
            bundledTheme = theme;
        }
        return theme;
    }

    // ----- colours

    /**
     * Returns null for an empty or unparsable colour.
     */
    public Integer parseColor(String color) {
        if (Strings.isNullOrEmpty(color)) {
            return null;
        }
        // Lower-cased so "RGB(...)" matches the pattern and colour names match in any case;
        // Locale.US keeps the result the same under every device language.
        String value = color.trim().toLowerCase(Locale.US);
        try {
            Matcher m = RGB_PATTERN.matcher(value);
            if (m.matches()) {
                int alpha = 255;
                if (m.group(4) != null) {
                    // Alpha is clamped to 0..1, then scaled: "0.5" gives round(127.5) = 128, and
                    // "2" gives 255.
                    alpha = Math.round(Math.max(0f, Math.min(1f, Float.parseFloat(m.group(4)))) * 255);
                }
                // Each component is clamped, so "rgb(300,0,-)" fails the pattern, while
                // "rgb(300,0,0)" gives red 255.
                return Color.argb(alpha, clamp(m.group(1)), clamp(m.group(2)), clamp(m.group(3)));
            }
            if (value.length() == 4 && value.charAt(0) == '#') {
                // "#abc" stands for "#aabbcc".
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                        + value.charAt(3) + value.charAt(3);
            }
            // Color.parseColor accepts only six or eight hex digits or a colour name; anything
            // else throws IllegalArgumentException, which is caught below.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the default for an empty or unparsable colour.
     */
    public Integer parseColor(String color, Integer defaultColor) {
        Integer parsed = parseColor(color);
        return parsed != null ? parsed : defaultColor;
    }

    private static int clamp(String component) {
        return Math.max(0, Math.min(255, Integer.parseInt(component)));
    }

    /**
     * A list of the colour, with the selected colour for the selected and pressed states when it
     * parses; null when the colour does not parse.
     */
    private ColorStateList colorStateList(String color, String selectedColor) {
        // The selected colour can only replace a colour that parses; without one, nothing is
        // built.
        Integer normal = parseColor(color);
        if (normal == null) {
            return null;
        }
        Integer selected = parseColor(selectedColor, normal);
        // The state sets are matched in order, so selected and pressed come before the empty set,
        // which matches every state and has to be last.
        return new ColorStateList(new int[][]{SELECTED_STATES, PRESSED_STATES, DEFAULT_STATES},
                new int[]{selected, selected, normal});
    }

    public void setBackgroundColor(String color, View view) {
        setBackgroundColor(color, null, view);
    }

    /**
     * An unparsable colour clears the view's background.
     */
    public void setBackgroundColor(String color, String selectedColor, View view) {
        if (view == null) {
            return;
        }
        Integer normal = parseColor(color);
        // Clears rather than keeps the old background, so a theme without this colour does not
        // leave a stale one.
        if (normal == null) {
            view.setBackground(null);
            return;
        }
        Integer selected = parseColor(selectedColor);
        // Without a selected colour a plain colour is enough; no drawable is needed.
        if (selected == null) {
            view.setBackgroundColor(normal);
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        // Not null here, because the normal colour already parsed.
        drawable.setColor(colorStateList(color, selectedColor));
        view.setBackground(drawable);
    }

    public void setColor(GradientDrawable drawable, String color) {
        setColor(drawable, color, null);
    }

    public void setColor(GradientDrawable drawable, String color, String selectedColor) {
        ColorStateList colors = colorStateList(color, selectedColor);
        if (drawable != null && colors != null) {
            drawable.setColor(colors);
        }
    }

    public void setBorderColor(GradientDrawable drawable, String borderColor) {
        Integer color = parseColor(borderColor);
        if (drawable != null && color != null) {
            // At least one pixel wide, whatever toDensity(1f) rounds to; Math.round(1.5f) gives 2.
            drawable.setStroke(Math.max(1, Math.round(DeviceHelper.toDensity(1f))), color);
        }
    }

    /**
     * The border with the given corner radius, in pixels.
     */
    public void setBorderColor(GradientDrawable drawable, String borderColor, int radius) {
        setBorderColor(drawable, borderColor);
        if (drawable != null) {
            // A negative radius is treated as square corners.
            drawable.setCornerRadius(Math.max(radius, 0));
        }
    }

    public void setBackground(Drawable drawable, View view) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public void setTextColor(String color, String selectedColor, TextView view) {
        ColorStateList colors = colorStateList(color, selectedColor);
        if (view != null && colors != null) {
            view.setTextColor(colors);
        }
    }

    public void setColorFilter(ImageView view, String color) {
        Integer tint = parseColor(color);
        if (view != null && tint != null) {
            // SRC_ATOP paints the tint only where the image already has pixels, so its transparent
            // areas stay transparent.
            view.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setColorFilter(Drawable drawable, String color) {
        Integer tint = parseColor(color);
        if (drawable != null && tint != null) {
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A rounded, bordered background that shows the selected colour when selected or pressed.
     */
    public Drawable createColoredDrawable(String color, String selectedColor, String borderColor, int radius) {
        GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
        setColor(drawable, color, selectedColor);
        setBorderColor(drawable, borderColor, radius);
        return drawable;
    }

    // ----- text

    /**
     * The size is in scaled points; null leaves the view as it is.
     */
    public void setTextSize(Float size, TextView view) {
        if (size != null && view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * The offset holds one number (both directions) or two ("x,y" in any notation), in dp.
     */
    public void setTextShadow(String color, String offset, TextView view) {
        Integer shadowColor = parseColor(color);
        if (view == null || shadowColor == null) {
            return;
        }
        // One unit each way when the offset is null or holds no number.
        float dx = 1f;
        float dy = 1f;
        if (offset != null) {
            // The numbers are found anywhere in the text: "2px 3px" gives 2 and 3, "-1.5,4" gives
            // -1.5 and 4, and "2" gives 2 for both.
            Matcher m = NUMBER_PATTERN.matcher(offset);
            if (m.find()) {
                dx = Float.parseFloat(m.group());
                dy = m.find() ? Float.parseFloat(m.group()) : dx;
            }
        }
        // The blur radius is always toDensity(1f), whatever the offset.
        view.setShadowLayer(DeviceHelper.toDensity(1f), DeviceHelper.toDensity(dx), DeviceHelper.toDensity(dy), shadowColor);
    }

    /**
     * Sets the theme's font file (a local file or an asset) in the given style; without a font
     * file the system font in that style.
     */
    public void setFont(String fontPath, int weight, TextView... views) {
        Typeface typeface = getTypeface(fontPath);
        for (TextView view : views) {
            if (view == null) {
                continue;
            }
            if (typeface != null) {
                // The weight is passed on as a Typeface style such as Typeface.BOLD.
                view.setTypeface(typeface, weight);
            } else {
                view.setTypeface(Typeface.defaultFromStyle(weight));
            }
        }
    }

    private Typeface getTypeface(String fontPath) {
        if (Strings.isNullOrEmpty(fontPath)) {
            return null;
        }
        // Only fonts that loaded are cached, so a path that failed is tried again on every call.
        Typeface cached = fontCache.get(fontPath);
        if (cached != null) {
            return cached;
        }
        Typeface typeface = null;
        try {
            File file = new File(fontPath);
            // A file at the path wins over an asset of the same name.
            if (file.isFile()) {
                typeface = Typeface.createFromFile(file);
            } else {
                typeface = Typeface.createFromAsset(PrireRoApplication.getInstance().getAssets(), fontPath);
            }
        } catch (RuntimeException e) {
            PrireRoLog.w(TAG, "Unable to load font " + fontPath + ": " + e.getMessage());
        }
        if (typeface != null) {
            fontCache.put(fontPath, typeface);
        }
        return typeface;
    }

    // ----- images

    public void setBackgroundImage(String image, View view) {
        setBackgroundImage(image, null, view);
    }

    /**
     * An ImageView gets the image as its content, other views as their background; the selected
     * image shows when the view is selected or pressed.
     */
    public void setBackgroundImage(String image, String selectedImage, final View view) {
        // An empty image leaves the view as it is, unlike an unparsable colour in
        // setBackgroundColor.
        if (view == null || Strings.isNullOrEmpty(image)) {
            return;
        }
        final String imageUri = toImageUri(image);
        final String selectedUri = Strings.isNullOrEmpty(selectedImage) ? null : toImageUri(selectedImage);
        // Returns quietly when the image loader is not set up yet or the theme image's URL cannot
        // be built.
        if (imageUri == null || !ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().loadImage(imageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View v, final Bitmap normal) {
                // The listener's own view argument is not used; the images always go to the view
                // given to this method.
                if (selectedUri == null) {
                    applyImage(view, new BitmapDrawable(view.getResources(), normal));
                    return;
                }
                // The selected image is loaded only after the normal one, because the state list
                // needs both bitmaps; if the normal image fails, the view is left as it is.
                ImageLoader.getInstance().loadImage(selectedUri, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap selected) {
                        StateListDrawable states = new StateListDrawable();
                        Drawable selectedDrawable = new BitmapDrawable(view.getResources(), selected);
                        // Same order rule as the colour state list: the empty default set goes
                        // last.
                        states.addState(SELECTED_STATES, selectedDrawable);
                        states.addState(PRESSED_STATES, selectedDrawable);
                        states.addState(DEFAULT_STATES, new BitmapDrawable(view.getResources(), normal));
                        applyImage(view, states);
                    }

                    @Override
                    public void onLoadingFailed(String uri, View v, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                        // If the selected image fails, the view still gets the normal image, with
                        // no state change.
                        applyImage(view, new BitmapDrawable(view.getResources(), normal));
                    }
                });
            }
        });
    }

    /**
     * An image shipped in the app's assets.
     */
    public void setBackgroundImageFromAsset(String assetName, ImageView view) {
        if (view == null || Strings.isNullOrEmpty(assetName)) {
            return;
        }
        try (InputStream in = PrireRoApplication.getInstance().getAssets().open(assetName)) {
            view.setImageDrawable(Drawable.createFromStream(in, assetName));
        } catch (Exception e) {
            // A missing or unreadable asset leaves the view's image as it is.
            PrireRoLog.w(TAG, "No asset image " + assetName);
        }
    }

    private static void applyImage(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Absolute URLs stay as they are; a name is an asset of the bundled theme, or an attachment of
     * the active event's theme document.
     */
    private String toImageUri(String image) {
        if (image.contains("://")) {
            return image;
        }
        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        // Goes by the loaded event theme, not by the theme in force, so while the bundled theme is
        // in use, names are assets even when an event is active.
        if (eventTheme == null || activeEvent == null) {
            return "assets://" + image;
        }
        try {
            // For "logo.png" this gives the event database's URL followed by "/theme/logo.png".
            return activeEvent.getEventDatabase().getUrlBuilder().toUrlString() + "/" + THEME_DOC_ID + "/" + image;
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to build the theme image's URL: " + image);
            // Null makes setBackgroundImage leave the view as it is.
            return null;
        }
    }
}

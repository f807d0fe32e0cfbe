// Stand-in for the PDF SDK's stamp picker item (not served): called members only.
// An item describes a stamp: its subject, subtext, colour and size in PDF points; it creates the stamp annotation
// and draws a preview bitmap of it.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public class StampPickerItem implements Parcelable {

    private static final float DEFAULT_WIDTH = 200f;
    private static final float DEFAULT_HEIGHT = 70f;

    @NonNull private final PredefinedStampType type;
    @Nullable private final String localizedSubject;
    @Nullable private final String subtext;
    @Nullable private final Integer textColor;
    private final float width;
    private final float height;

    StampPickerItem(@NonNull PredefinedStampType type, @Nullable String localizedSubject, @Nullable String subtext,
            @Nullable Integer textColor, float width, float height) {
        this.type = type;
        this.localizedSubject = localizedSubject;
        this.subtext = subtext;
        this.textColor = textColor;
        this.width = width;
        this.height = height;
    }

    public static final Creator<StampPickerItem> CREATOR = new Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(Parcel in) {
            PredefinedStampType type = PredefinedStampType.values()[in.readInt()];
            String localizedSubject = in.readString();
            String subtext = in.readString();
            Integer textColor = in.readInt() != 0 ? in.readInt() : null;
            return new StampPickerItem(type, localizedSubject, subtext, textColor, in.readFloat(), in.readFloat());
        }

        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(localizedSubject);
        dest.writeString(subtext);
        dest.writeInt(textColor != null ? 1 : 0);
        if (textColor != null) {
            dest.writeInt(textColor);
        }
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    @NonNull
    public static Builder fromPredefinedType(@NonNull Context context, @NonNull PredefinedStampType type) {
        // The context is ignored in this stub, so the builder starts with no localized subject and
        // previews fall back to the raw subject unless withLocalizedSubject is called. The SDK's
        // version uses the context to look up the stamp's localized subject.
        return new Builder(type);
    }

    public boolean isCustomStamp() { return type == PredefinedStampType.CUSTOM; }

    @Nullable
    public String getLocalizedSubject() { return localizedSubject; }

    @Nullable
    public String getSubtext() { return subtext; }

    @Nullable
    public Integer getTextColor() { return textColor; }

    public float getDefaultPdfWidth() { return width; }

    public float getDefaultPdfHeight() { return height; }

    /** Items draw their own preview; none holds an image. */
    @Nullable
    public Bitmap getBitmap() { return null; }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() { return null; }

    /** A copy of this item. */
    @NonNull
    public StampPickerItem mutate() {
        return new StampPickerItem(type, localizedSubject, subtext, textColor, width, height);
    }

    @NonNull
    public StampAnnotation createStampAnnotation(int pageIndex) {
        StampAnnotation annotation = new StampAnnotation(pageIndex, new RectF(0f, height, width, 0f), type.getSubject());
        annotation.setLocalizedSubject(localizedSubject);
        annotation.setSubtext(subtext);
        if (textColor != null) {
            annotation.setColor(textColor);
        }
        return annotation;
    }

    /** A preview of the stamp: its subject and subtext in its colour inside a rounded frame. */
    @NonNull
    public Single<Bitmap> renderAppearanceStreamToBitmapAsync(@NonNull Context context) {
        // This stub draws the preview itself on a Canvas, as a frame plus centred text built from
        // the item's own fields. It does not render a stamp annotation's appearance stream as the
        // SDK does.
        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int color = textColor != null ? textColor : Color.RED;
                Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
                frame.setStyle(Paint.Style.STROKE);
                frame.setStrokeWidth(3f);
                frame.setColor(color);
                canvas.drawRoundRect(new RectF(2f, 2f, width - 2f, height - 2f), 8f, 8f, frame);
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(color);
                text.setTextAlign(Paint.Align.CENTER);
                text.setTextSize(height / (subtext != null ? 3f : 2f));
                String subject = localizedSubject != null ? localizedSubject : type.getSubject();
                canvas.drawText(subject, width / 2f, subtext != null ? height / 2f : height * 0.65f, text);
                if (subtext != null) {
                    text.setTextSize(height / 5f);
                    canvas.drawText(subtext, width / 2f, height * 0.8f, text);
                }
                return bitmap;
            }
        });
    }

    public static class Builder {

        @NonNull private final PredefinedStampType type;
        @Nullable private String localizedSubject;
        @Nullable private String subtext;
        @Nullable private Integer textColor;
        private float width = DEFAULT_WIDTH;
        private float height = DEFAULT_HEIGHT;

        Builder(@NonNull PredefinedStampType type) {
            this.type = type;
        }

        @NonNull
        public Builder withLocalizedSubject(@Nullable String subject) { this.localizedSubject = subject; return this; }

        @NonNull
        public Builder withSubtext(@Nullable String subtext) { this.subtext = subtext; return this; }

        @NonNull
        public Builder withTextColor(@Nullable Integer color) { this.textColor = color; return this; }

        @NonNull
        public Builder withSize(float width, float height) { this.width = width; this.height = height; return this; }

        /** The date and/or time of now as the subtext. */
        @NonNull
        public Builder withDateTimeSubtext(boolean date, boolean time) {
            Date now = new Date();
            String text = date && time ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(now)
                    : date ? DateFormat.getDateInstance(DateFormat.SHORT).format(now)
                    : time ? DateFormat.getTimeInstance(DateFormat.SHORT).format(now) : null;
            this.subtext = text;
            return this;
        }

        @NonNull
        public StampPickerItem build() {
            return new StampPickerItem(type, localizedSubject, subtext, textColor, width, height);
        }
    }
}

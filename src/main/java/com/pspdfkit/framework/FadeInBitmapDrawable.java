/*
 * A bitmap drawable that can fade in over 100 ms from construction, with an optional overlay drawn
 * beneath the bitmap while it fades. draw works out the progress from the uptime clock on each
 * call. Once progress reaches 1, it drops the overlay and draws normally from then on. Alpha and
 * color filter go to the overlay as well while it exists.
 */
package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class FadeInBitmapDrawable extends BitmapDrawable {
   private final long startTime;
   private boolean fadingIn;
   @Nullable
   private Drawable overlayDrawable;
   private int currentAlpha = 255;

   public FadeInBitmapDrawable(@NonNull Resources resources, Bitmap bitmap, @Nullable Drawable overlayDrawable, boolean fadeIn) {
      super(resources, bitmap);
      // The overlay is kept only when fading in; otherwise it is dropped at once.
      if(fadeIn) {
         this.overlayDrawable = overlayDrawable;
      }

      this.fadingIn = fadeIn;
      // Progress counts from creation, not from the first draw.
      this.startTime = SystemClock.uptimeMillis();
   }

   @Override
   protected final void onBoundsChange(Rect bounds) {
      if(this.overlayDrawable != null) {
         this.overlayDrawable.setBounds(bounds);
      }

      super.onBoundsChange(bounds);
   }

   @Override
   public final void draw(Canvas canvas) {
      if(!this.fadingIn) {
         super.draw(canvas);
      } else {
         // Fade progress over 100 ms.
         float progress = (float)(SystemClock.uptimeMillis() - this.startTime) / 100.0F;
         if(progress >= 1.0F) {
            this.fadingIn = false;
            this.overlayDrawable = null;
            super.draw(canvas);
         } else {
            if(this.overlayDrawable != null) {
               this.overlayDrawable.draw(canvas);
            }

            // The bitmap's alpha scales with progress: after 50 ms with alpha 200, it draws at 0.5
            // × 200 = 100. The caller's alpha is restored afterwards. Nothing here schedules a
            // redraw, so the fade only advances when draw is called again.
            super.setAlpha((int)(progress * (float)this.currentAlpha));
            super.draw(canvas);
            super.setAlpha(this.currentAlpha);
         }
      }

   }

   @Override
   public final void setAlpha(int alpha) {
      // The stored alpha is the ceiling the fade scales toward.
      this.currentAlpha = alpha;
      if(this.overlayDrawable != null) {
         this.overlayDrawable.setAlpha(alpha);
      }

      super.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      super.setColorFilter(colorFilter);
      if(this.overlayDrawable != null) {
         this.overlayDrawable.setColorFilter(colorFilter);
      }

   }
}

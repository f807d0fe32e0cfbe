package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link RenderRequest} class, containing all parameters required for rendering a portion of a document
 * page.
 * Use the corresponding {@link PageRegionRenderRequestBuilder} for creating new instances.
 */
public final class PageRegionRenderRequest extends RenderRequest {

	/** The horizontal offset in pixels from the left edge of the document page. Non-negative. */
	@IntRange(from = 0)
	public final int regionX;

	/** The vertical offset in pixels from the top edge of the document page. Non-negative. */
	@IntRange(from = 0)
	public final int regionY;

	/**
	 * The target width of the rendered region of the page.
	 */
	@IntRange(from = 0)
	public final int regionWidth;

	/**
	 * The target height of the rendered region of the page.
	 */
	@IntRange(from = 0)
	public final int regionHeight;

	/**
	 * Package-private; instances come from PageRegionRenderRequestBuilder.build().
	 */
	PageRegionRenderRequest(
			@NonNull DocumentReference document,
			@IntRange(from = 0) int pageIndex,
			int priority,
			@Nullable Bitmap bitmap,
			@IntRange(from = 0) int offsetX,
			@IntRange(from = 0) int offsetY,
			@ColorInt int backgroundColor,
			@ColorInt @Nullable Integer highlightColor,
			@ColorInt @Nullable Integer formFieldHighlightColor,
			@ColorInt @Nullable Integer signatureHighlightColor,
			boolean renderAnnotations,
			boolean renderFormFields,
			@Nullable ArrayList<Integer> annotationIds,
			@NonNull ArrayList<AnnotationType> annotationTypes,
			@NonNull List<PdfDrawable> drawables,
			int regionX,
			int regionY,
			int regionWidth,
			int regionHeight
	) {

		super(document, pageIndex, priority, bitmap, offsetX, offsetY, backgroundColor, highlightColor,
				formFieldHighlightColor, signatureHighlightColor, renderAnnotations, renderFormFields, annotationIds,
				annotationTypes, drawables);

		// Stored without checks; the non-negative ranges are only annotations.
		this.regionX = regionX;
		this.regionY = regionY;
		this.regionWidth = regionWidth;
		this.regionHeight = regionHeight;
	}

	/**
	 * Builder for {@link PageRegionRenderRequest}.
	 */
	public final static class PageRegionRenderRequestBuilder extends RenderRequestBuilder<PageRegionRenderRequest> {

		/** The horizontal offset in pixels from the left edge of the document page. Non-negative. */
		@IntRange(from = 0)
		public int regionX;

		/** The vertical offset in pixels from the top edge of the document page. Non-negative. */
		@IntRange(from = 0)
		public int regionY;

		/**
		 * The target width of the rendered region of the page.
		 */
		@IntRange(from = 0)
		public int regionWidth;

		/**
		 * The target height of the rendered region of the page.
		 */
		@IntRange(from = 0)
		public int regionHeight;

		/**
		 * Create a new instance of this class that requires the two given parameters.
		 *
		 * @param document  The {@link DocumentReference} of the document to be rendered.
		 * @param pageIndex The page in the document to be rendered.
		 */
		public PageRegionRenderRequestBuilder(@NonNull DocumentReference document, int pageIndex) {
			// All common parameters start at the base builder defaults; region fields stay 0 until
			// assigned.
			super(document, pageIndex);
		}

		/**
		 * Overridden only to narrow the return type for chaining.
		 */
		@Override
		public PageRegionRenderRequestBuilder setPriority(int priority) {
			super.setPriority(priority);
			return this;
		}

		public PageRegionRenderRequestBuilder withPriority(int priority) {
			setPriority(priority);
			return this;
		}

		public PageRegionRenderRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
			setBitmap(bitmap);
			return this;
		}

		public PageRegionRenderRequestBuilder withOffsetX(@IntRange(from = 0) int offsetX) {
			setOffsetX(offsetX);
			return this;
		}

		public PageRegionRenderRequestBuilder withOffsetY(@IntRange(from = 0) int offsetY) {
			setOffsetY(offsetY);
			return this;
		}

		public PageRegionRenderRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
			setBackgroundColor(backgroundColor);
			return this;
		}

		/**
		 * Null leaves the general highlight color unset in the native form config.
		 */
		public PageRegionRenderRequestBuilder withHighlightColor(@ColorInt @Nullable Integer highlightColor) {
			setHighlightColor(highlightColor);
			return this;
		}

		public PageRegionRenderRequestBuilder withSignatureHighlightColor(@ColorInt @Nullable Integer signatureHighlightColor) {
			setSignatureHighlightColor(signatureHighlightColor);
			return this;
		}

		public PageRegionRenderRequestBuilder withRenderAnnotations(boolean renderAnnotations) {
			setRenderAnnotations(renderAnnotations);
			return this;
		}

		public PageRegionRenderRequestBuilder withRenderFormFields(boolean renderFormFields) {
			setRenderFormFields(renderFormFields);
			return this;
		}

		/**
		 * Null passes no annotation id list to the native config.
		 */
		public PageRegionRenderRequestBuilder withAnnotationIds(@Nullable ArrayList<Integer> annotationIds) {
			setAnnotationIds(annotationIds);
			return this;
		}

		/**
		 * The given list is copied into the builder's own list.
		 */
		public PageRegionRenderRequestBuilder withAnnotationTypes(@NonNull ArrayList<AnnotationType> annotationTypes) {
			setAnnotationTypes(annotationTypes);
			return this;
		}

		public PageRegionRenderRequestBuilder withDrawables(@NonNull List<PdfDrawable> drawables) {
			setDrawables(drawables);
			return this;
		}

		/**
		 * Create a new instance of {@link PageRegionRenderRequest}.
		 *
		 * @return A new instance of a {@link PageRegionRenderRequest} based on this builder's values.
		 */
		@NonNull
		public PageRegionRenderRequest build() {
			// The annotation type and drawable lists are shared with the builder by reference, and
			// the region values are read as they are at this call.
			return new PageRegionRenderRequest(
					document, pageIndex, priority, bitmap, offsetX, offsetY, backgroundColor,
					highlightColor, formFieldHighlightColor, signatureHighlightColor,
					renderAnnotations, renderFormFields, annotationIds, annotationTypes, drawables,
					regionX, regionY, regionWidth, regionHeight);
		}
	}
}

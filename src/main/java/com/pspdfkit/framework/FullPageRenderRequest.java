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
 * This is a {@link RenderRequest} class, containing all parameters required for rendering a page of a document.
 * Use the corresponding {@link FullPageRenderRequestBuilder} for creating new instances.
 */
public final class FullPageRenderRequest extends RenderRequest {

	/** If true, the page is rendered with the rendering engine. */
	public final boolean useRenderingEngine;

	/**
	 * Package-private; instances come from FullPageRenderRequestBuilder.build().
	 */
	FullPageRenderRequest(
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
			boolean useRenderingEngine) {
		super(document, pageIndex, priority, bitmap, offsetX, offsetY, backgroundColor, highlightColor,
				formFieldHighlightColor, signatureHighlightColor, renderAnnotations, renderFormFields, annotationIds,
				annotationTypes, drawables);

		// When false, the renderer calls renderPage instead of renderPageWithEngine.
		this.useRenderingEngine = useRenderingEngine;
	}

	/**
	 * Builder for {@link FullPageRenderRequest}.
	 */
	public static final class FullPageRenderRequestBuilder extends RenderRequestBuilder<FullPageRenderRequest> {

		/** If true, the rendering engine will be used. */
		public boolean useRenderingEngine = true;

		/**
		 * Create a new instance of this class that requires the two given parameters.
		 *
		 * @param document  The {@link DocumentReference} of the document to be rendered.
		 * @param pageIndex The page in the document to be rendered.
		 */
		public FullPageRenderRequestBuilder(@NonNull DocumentReference document, @IntRange(from = 0) int pageIndex) {
			// All common parameters start at the base builder defaults.
			super(document, pageIndex);
		}

		/**
		 * Overridden only to narrow the return type, so withPriority and chains keep this builder
		 * type.
		 */
		@Override
		public FullPageRenderRequestBuilder setPriority(int priority) {
			super.setPriority(priority);
			return this;
		}

		public FullPageRenderRequestBuilder withPriority(int priority) {
			setPriority(priority);
			return this;
		}

		public FullPageRenderRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
			setBitmap(bitmap);
			return this;
		}

		public FullPageRenderRequestBuilder withOffsetX(@IntRange(from = 0) int offsetX) {
			setOffsetX(offsetX);
			return this;
		}

		public FullPageRenderRequestBuilder withOffsetY(@IntRange(from = 0) int offsetY) {
			setOffsetY(offsetY);
			return this;
		}

		public FullPageRenderRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
			setBackgroundColor(backgroundColor);
			return this;
		}

		/**
		 * Null leaves the general highlight color unset in the native form config.
		 */
		public FullPageRenderRequestBuilder withHighlightColor(@ColorInt @Nullable Integer highlightColor) {
			setHighlightColor(highlightColor);
			return this;
		}

		public FullPageRenderRequestBuilder withSignatureHighlightColor(@ColorInt @Nullable Integer signatureHighlightColor) {
			setSignatureHighlightColor(signatureHighlightColor);
			return this;
		}

		public FullPageRenderRequestBuilder withRenderAnnotations(boolean renderAnnotations) {
			setRenderAnnotations(renderAnnotations);
			return this;
		}

		public FullPageRenderRequestBuilder withRenderFormFields(boolean renderFormFields) {
			setRenderFormFields(renderFormFields);
			return this;
		}

		/**
		 * Null passes no annotation id list to the native config.
		 */
		public FullPageRenderRequestBuilder withAnnotationIds(@Nullable ArrayList<Integer> annotationIds) {
			setAnnotationIds(annotationIds);
			return this;
		}

		public FullPageRenderRequestBuilder withAnnotationTypes(@NonNull ArrayList<AnnotationType> annotationTypes) {
			setAnnotationTypes(annotationTypes);
			return this;
		}

		public FullPageRenderRequestBuilder withDrawables(@NonNull List<PdfDrawable> drawables) {
			setDrawables(drawables);
			return this;
		}

		/**
		 * Create a new instance of {@link FullPageRenderRequest}.
		 *
		 * @return A new instance of a {@link FullPageRenderRequest} based on this builder's values.
		 */
		@NonNull
		public FullPageRenderRequest build() {
			// The builder's lists go to the request by reference, so changing the builder after
			// build() also changes this request's annotation types and drawables.
			return new FullPageRenderRequest(
					document, pageIndex, priority, bitmap, offsetX, offsetY, backgroundColor, highlightColor,
					formFieldHighlightColor, signatureHighlightColor, renderAnnotations, renderFormFields, annotationIds,
					annotationTypes, drawables, useRenderingEngine);
		}
	}
}

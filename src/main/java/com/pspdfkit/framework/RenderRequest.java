package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a common base class for all the rendering requests containing all the properties that need to be used by all
 * the renderers.
 */
public abstract class RenderRequest {

	/**
	 * The page in the document to be rendered.
	 */
	@IntRange(from = 0)
	public final int pageIndex;

	/**
	 * The priority used for picking the scheduler of this request.
	 */
	public final int priority;

	/**
	 * This bitmap will be used for storing the resulting image.
	 */
	@Nullable
	public final Bitmap bitmap;

	/**
	 * The horizontal offset in pixels from the left edge of the bitmap.
	 */
	@IntRange(from = 0)
	public final int offsetX;

	/**
	 * The vertical offset in pixels from the top edge of the bitmap.
	 */
	@IntRange(from = 0)
	public final int offsetY;

	/**
	 * The background color to use for the rendered page.
	 */
	@ColorInt
	public final int backgroundColor;

	/**
	 * Highlight color used for form rendering.
	 */
	@ColorInt
	@Nullable
	public final Integer highlightColor;

	/**
	 * Highlight color for form fields.
	 */
	@ColorInt
	@Nullable
	public final Integer formFieldHighlightColor;

	/**
	 * Highlight color for signatures.
	 */
	@ColorInt
	@Nullable
	public final Integer signatureHighlightColor;

	/**
	 * If true, enables annotations rendering.
	 */
	public final boolean renderAnnotations;

	/**
	 * If true, enables form field rendering.
	 */
	public final boolean renderFormFields;

	/**
	 * Ids of the annotations to render.
	 */
	@Nullable
	public final ArrayList<Integer> annotationIds;

	/**
	 * Annotation types to render.
	 */
	@NonNull
	public final ArrayList<AnnotationType> annotationTypes;

	/**
	 * Drawables painted on top of the rendered page content.
	 */
	@NonNull
	public final List<PdfDrawable> drawables;

	/**
	 * The document that is rendered and whose scheduler runs the request.
	 */
	@NonNull
	public final DocumentReference document;

	/**
	 * Package-private and stores every argument as given; the lists are kept by reference, not
	 * copied.
	 */
	RenderRequest(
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
			@NonNull List<PdfDrawable> drawables) {
		this.document = document;
		this.pageIndex = pageIndex;
		this.priority = priority;
		this.bitmap = bitmap;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.backgroundColor = backgroundColor;
		this.highlightColor = highlightColor;
		this.formFieldHighlightColor = formFieldHighlightColor;
		this.signatureHighlightColor = signatureHighlightColor;
		this.renderAnnotations = renderAnnotations;
		this.renderFormFields = renderFormFields;
		this.annotationIds = annotationIds;
		this.annotationTypes = annotationTypes;
		this.drawables = drawables;
	}

	/**
	 * Builder for the common rendering parameters.
	 *
	 * @param <T> The type of request being built.
	 */
	public static abstract class RenderRequestBuilder<T extends RenderRequest> {

		/**
		 * Fixed at construction together with pageIndex; all other fields have defaults.
		 */
		@NonNull
		public final DocumentReference document;

		/** The page in the document to be rendered. */
		@IntRange(from = 0)
		public final int pageIndex;

		/** The priority used for picking the scheduler of the request. */
		public int priority = 3;

		/** This bitmap will be used for storing the resulting image.  */
		@Nullable
		public Bitmap bitmap = null;

		/** The horizontal offset in pixels from the left edge of the bitmap. */
		@IntRange(from = 0)
		public int offsetX = 0;

		/** The vertical offset in pixels from the top edge of the bitmap. */
		@IntRange(from = 0)
		public int offsetY = 0;

		/** The background color to use for the rendered page. */
		@ColorInt
		public int backgroundColor = Color.WHITE;

		/** Highlight color used for form rendering. */
		@ColorInt
		@Nullable
		public Integer highlightColor;

		/** Highlight color for form fields. */
		@ColorInt
		@Nullable
		public Integer formFieldHighlightColor;

		/** Highlight color for signatures. */
		@ColorInt
		@Nullable
		public Integer signatureHighlightColor;

		/** If true, enables annotations rendering. */
		public boolean renderAnnotations = false;

		/** If true, enables form field rendering. */
		public boolean renderFormFields = false;

		/**
		 * Ids of the annotations to render.
		 */
		@Nullable
		public ArrayList<Integer> annotationIds = null;

		/**
		 * Annotation types to render.
		 */
		@NonNull
		public final ArrayList<AnnotationType> annotationTypes = new ArrayList<>();

		/**
		 * Drawables painted on top of the rendered page content.
		 */
		@NonNull
		public final List<PdfDrawable> drawables = new ArrayList<>();

		/**
		 * Defaults are priority 3, no bitmap, zero offsets, a white background, no annotations or
		 * form fields, and empty type and drawable lists.
		 */
		public RenderRequestBuilder(@NonNull DocumentReference document, @IntRange(from = 0) int pageIndex) {
			this.document = document;
			this.pageIndex = pageIndex;
		}

		/**
		 * Returns the raw builder type; subclasses override or wrap these setters to keep their
		 * own type when chaining.
		 */
		public RenderRequestBuilder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		public RenderRequestBuilder setBitmap(@Nullable Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public RenderRequestBuilder setOffsetX(@IntRange(from = 0) int offsetX) {
			this.offsetX = offsetX;
			return this;
		}

		public RenderRequestBuilder setOffsetY(@IntRange(from = 0) int offsetY) {
			this.offsetY = offsetY;
			return this;
		}

		public RenderRequestBuilder setBackgroundColor(@ColorInt int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public RenderRequestBuilder setHighlightColor(@ColorInt Integer highlightColor) {
			this.highlightColor = highlightColor;
			return this;
		}

		public RenderRequestBuilder setFormFieldHighlightColor(@ColorInt @Nullable Integer formFieldHighlightColor) {
			this.formFieldHighlightColor = formFieldHighlightColor;
			return this;
		}

		public RenderRequestBuilder setSignatureHighlightColor(@ColorInt @Nullable Integer signatureHighlightColor) {
			this.signatureHighlightColor = signatureHighlightColor;
			return this;
		}

		public RenderRequestBuilder setRenderAnnotations(boolean renderAnnotations) {
			this.renderAnnotations = renderAnnotations;
			return this;
		}

		public RenderRequestBuilder setRenderFormFields(boolean renderFormFields) {
			this.renderFormFields = renderFormFields;
			return this;
		}

		public RenderRequestBuilder setAnnotationIds(@Nullable ArrayList<Integer> annotationIds) {
			this.annotationIds = annotationIds;
			return this;
		}

		/**
		 * Replaces the contents of the builder's final list rather than the reference, so the
		 * caller's list is copied in. The argument must not be null.
		 */
		public RenderRequestBuilder setAnnotationTypes(@NonNull ArrayList<AnnotationType> annotationTypes) {
			this.annotationTypes.clear();
			this.annotationTypes.addAll(annotationTypes);
			return this;
		}

		/**
		 * Replaces the contents of the builder's final list with the given drawables.
		 */
		public RenderRequestBuilder setDrawables(@NonNull List<PdfDrawable> drawables) {
			this.drawables.clear();
			this.drawables.addAll(drawables);
			return this;
		}
	}
}

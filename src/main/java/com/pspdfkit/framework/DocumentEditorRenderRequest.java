/*
 * Carries the parameters for rendering one page through a NativeDocumentEditor. The shared fields
 * live in RenderRequest and this subclass adds only the editor. The nested builder starts from the
 * defaults of RenderRequestBuilder and wraps its setters so that chained calls keep the subtype.
 * PageRenderer.renderDocumentEditorPage reads the finished request: it calls render on the editor,
 * but still takes page rotation and the rendering scheduler from document.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link RenderRequest} class, containing all parameters required for rendering a page of a {@link NativeDocumentEditor}.
 */
public final class DocumentEditorRenderRequest extends RenderRequest {
	/**
	 * Target of the native render call in renderDocumentEditorPage, which draws the page through
	 * this editor instead of through document.
	 */
	@NonNull
	public final NativeDocumentEditor documentEditor;

	public DocumentEditorRenderRequest(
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
			@NonNull NativeDocumentEditor documentEditor
	) {
		// Every shared value goes to RenderRequest unchanged, with no range check here, so
		// pageIndex and the offsets must already be non-negative.
		super(document, pageIndex, priority, bitmap, offsetX, offsetY, backgroundColor, highlightColor,
				formFieldHighlightColor, signatureHighlightColor, renderAnnotations, renderFormFields, annotationIds,
				annotationTypes, drawables);

		this.documentEditor = documentEditor;
	}

	/**
	 * Builder for {@link DocumentEditorRenderRequest}.
	 */
	public static final class DocumentEditorRenderRequestBuilder extends RenderRequestBuilder<DocumentEditorRenderRequest> {
		/**
		 * Required by the constructor and final, so the editor can't be swapped once the builder
		 * exists.
		 */
		@NonNull
		public final NativeDocumentEditor documentEditor;

		/**
		 * Create a new instance of this class that requires these parameters.
		 *
		 * @param document       The {@link DocumentReference} of the document to be rendered.
		 * @param pageIndex      The page in the document to be rendered.
		 * @param documentEditor The {@link NativeDocumentEditor} to be rendered.
		 */
		public DocumentEditorRenderRequestBuilder(@NonNull DocumentReference document, @IntRange(from = 0) int pageIndex,
												  @NonNull NativeDocumentEditor documentEditor) {
			super(document, pageIndex);
			this.documentEditor = documentEditor;
		}

		/** Use high priority when scheduling this rendering request. */
		public DocumentEditorRenderRequestBuilder setHighPriority() {
			// Replaces the base builder default of 3; PageRenderer passes the priority to
			// getRenderingScheduler to pick where the render runs.
			setPriority(10);
			return this;
		}

		/**
		 * Each with* method delegates to the base setter and returns this typed as the subclass,
		 * because the base setters return the raw RenderRequestBuilder and would end a typed
		 * chain.
		 */
		public DocumentEditorRenderRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
			setBitmap(bitmap);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withOffsetX(@IntRange(from = 0) int offsetX) {
			setOffsetX(offsetX);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withOffsetY(@IntRange(from = 0) int offsetY) {
			setOffsetY(offsetY);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
			setBackgroundColor(backgroundColor);
			return this;
		}

		/**
		 * A null value is stored as is and later handed to NativeFormRenderingConfig as the
		 * highlight color.
		 */
		public DocumentEditorRenderRequestBuilder withHighlightColor(@ColorInt Integer highlightColor) {
			setHighlightColor(highlightColor);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withFormFieldHighlightColor(@ColorInt Integer formFieldHighlightColor) {
			setFormFieldHighlightColor(formFieldHighlightColor);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withRenderAnnotations(boolean renderAnnotations) {
			setRenderAnnotations(renderAnnotations);
			return this;
		}

		public DocumentEditorRenderRequestBuilder withRenderFormFields(boolean renderFormFields) {
			setRenderFormFields(renderFormFields);
			return this;
		}

		/**
		 * The base setter clears the builder's own list and copies the elements in, so later edits
		 * to the caller's list don't reach the builder; PageRenderer adds FILE at render time even
		 * if it is absent here.
		 */
		public DocumentEditorRenderRequestBuilder withAnnotationTypes(@NonNull ArrayList<AnnotationType> annotationTypes) {
			setAnnotationTypes(annotationTypes);
			return this;
		}
	}
}

/*
 * Keeps one annotation in memory for copy and paste, and mirrors it with the Android system
 * clipboard when the application policy allows system clipboard integration. copy stores a
 * detached copy of an annotation, wrapped in a clipboard item, and pushes it to the system
 * clipboard. createCopy hands out a fresh copy of that stored template for each paste.
 * onPrimaryClipChanged pulls images and plain text copied elsewhere back in as stamp or free text
 * items. The system ClipboardManager is looked up on a background executor, so it stays null until
 * that task has run, and code using it must allow for that.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;

import java.util.Date;

public final class AnnotationClipboard implements ClipboardManager.OnPrimaryClipChangedListener {

  @Nullable private ClipboardManager clipboardManager;
  @Nullable private ClipboardItem clipboardContent;
  /**
   * Creator name given to the last copy call. It is set back to null when content is taken from
   * the system clipboard, so null also covers clips that did not come through copy.
   */
  @Nullable String copiedCreator;

  /**
   * Starts the background lookup of the system clipboard at construction, so the manager and the
   * change listener can be in place before the first copy.
   */
  public AnnotationClipboard() {
    getClipboardManager();
  }

  /**
   * True for exactly the nine types listed; any other annotation type gives false.
   */
  public static boolean isSupportedType(@NonNull Annotation annotation) {
    return annotation.getType() == AnnotationType.INK ||
        annotation.getType() == AnnotationType.FREETEXT ||
        annotation.getType() == AnnotationType.NOTE ||
        annotation.getType() == AnnotationType.STAMP ||
        annotation.getType() == AnnotationType.CIRCLE ||
        annotation.getType() == AnnotationType.LINE ||
        annotation.getType() == AnnotationType.POLYGON ||
        annotation.getType() == AnnotationType.POLYLINE ||
        annotation.getType() == AnnotationType.SQUARE;
  }

  public final boolean copy(@NonNull Annotation annotation, @Nullable final String creatorName) {
    // Works on a copy so the stored template is independent of the annotation in the document.
    // When no copy can be made, the clipboard keeps its previous content and false is returned.
    Annotation copy = annotation.getInternal().getCopy();
    if (copy == null) {
      return false;
    }

    // The previous item is cleared before the attached check below, so a throw there still leaves
    // the old item cleared.
    if (clipboardContent != null) {
      clipboardContent.clear();
    }

    if (copy.isAttached()) {
      throw new IllegalStateException("Annotation must be detached from document before it can be added to clipboard!");
    }

    // Free text and stamp annotations use their own clipboard items.
    if (copy instanceof FreeTextAnnotation) {
      this.clipboardContent = new FreeTextClipboardItem((FreeTextAnnotation) copy);
    } else if (copy instanceof StampAnnotation) {
      this.clipboardContent = new StampClipboardItem((StampAnnotation) copy);
    } else {
      this.clipboardContent = new ClipboardItem(copy);
    }
    this.copiedCreator = creatorName;

    // The in-memory item is kept even when the policy forbids system integration or the manager is
    // not yet resolved; only the push to the system clipboard is skipped.
    if (isCopyPasteAllowed()) {
      final ClipboardManager manager = getClipboardManager();
      if (manager != null) {
        clipboardContent.copyTo(manager);
      }
    }

    return true;
  }

  /**
   * Needs both a stored item and that item's own check, so an item whose own check fails counts as
   * no item.
   */
  public final boolean hasItem() {
    return clipboardContent != null && clipboardContent.hasItem();
  }

  @Nullable public final Annotation createCopy(@Nullable final String creatorName) {
    if (clipboardContent != null) {
      final Annotation template = clipboardContent.getAnnotation();
      if (template != null) {
        // A new copy per call lets the same template be pasted many times, each with the current
        // time as modified date and the given creator. Null is returned when nothing is stored or
        // no copy can be made.
        final Annotation copy = template.getInternal().getCopy();
        if (copy != null) {
          copy.setModifiedDate(new Date());
          copy.setCreator(creatorName);
          return copy;
        }
      }
    }

    return null;
  }

  @Override
  public void onPrimaryClipChanged() {
    try {
      // Runs only when the framework is initialized and the policy allows system integration. Any
      // PSPDFKitNotInitializedException raised inside is swallowed below, leaving the clipboard
      // unchanged.
      if (PSPDFKit.isInitialized() && isCopyPasteAllowed()) {
        final ClipboardManager manager = getClipboardManager();
        if (manager != null && manager.hasPrimaryClip()) {
          ClipData clip = manager.getPrimaryClip();
          ClipboardItem content = clipboardContent;

          boolean hasValidCopiedContent = true;

          // Only the first item of the clip is read. For example, copying the same image URI twice
          // keeps the existing stamp item, while a new URI, or a current item that is not a stamp
          // item, creates a new stamp item.
          if (clip.getDescription().hasMimeType("image/*")) {
            // We need to handle images. Since we don't know which mime type will be used, wildcard it.
            Uri copiedUri = clip.getItemAt(0).getUri();
            if (copiedUri != null) {
              if (!(content instanceof StampClipboardItem) || !copiedUri.equals(((StampClipboardItem) content).uri)) {
                // If we have an already known content and the same image as before,
                // don't override, otherwise create a new image.
                content = new StampClipboardItem(copiedUri);
              }
            } else {
              // We do not want to handle empty content.
              hasValidCopiedContent = false;
            }
          } else if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            CharSequence text = clip.getItemAt(0).getText();
            if (!TextUtils.isEmpty(text)) {
              // Text updates an existing free text item in place: it replaces the contents of that
              // item's annotation, or builds a new text annotation when the item holds none.
              // Otherwise a new free text item is made.
              if (content instanceof FreeTextClipboardItem) {
                FreeTextClipboardItem freeTextItem = (FreeTextClipboardItem) content;
                String contents = text.toString();
                Annotation annotation = freeTextItem.getAnnotation();
                if (annotation instanceof FreeTextAnnotation) {
                  annotation.setContents(contents);
                } else {
                  freeTextItem.textAnnotation = FreeTextClipboardItem.createTextAnnotation(contents);
                }
              } else {
                content = new FreeTextClipboardItem(text.toString());
              }
            } else {
              // We do not want to handle empty text.
              hasValidCopiedContent = false;
            }
          } else {
            // We do not want to handle unsupported types.
            hasValidCopiedContent = false;
          }

          // Clips with no URI, empty text or another MIME type leave the in-memory content and
          // creator untouched.
          if (hasValidCopiedContent) {
            this.clipboardContent = content;
            // The content came from the system clipboard, so we reset the copiedCreator.
            this.copiedCreator = null;
          }
        }
      }
    } catch (PSPDFKitNotInitializedException e) {
      // Ignored.
    }
  }

  @Nullable
  private synchronized ClipboardManager getClipboardManager() {
    // While the field is null, each call queues a lookup task and returns null at once. The task
    // sets the field under this object's monitor, then registers this object for clip changes and
    // syncs the current clip once.
    if (clipboardManager == null) {
      Analytics.getExecutor().execute(new Runnable() {
        @Override
        public void run() {
          synchronized (AnnotationClipboard.this) {
            final Context context = Analytics.getApplicationContext();
            if (context == null) return;

            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) return;

            AnnotationClipboard.this.clipboardManager = clipboardManager;
          }

          // Listen for clipboard changes and sync the current clip into our in memory clipboard.
          clipboardManager.addPrimaryClipChangedListener(AnnotationClipboard.this);
          onPrimaryClipChanged();
        }
      });
    }

    return clipboardManager;
  }

  /**
   * Checked on every copy and every clip change, so the current policy answer decides each system
   * clipboard exchange.
   */
  private static boolean isCopyPasteAllowed() {
    return PSPDFKit.getApplicationPolicy().hasPermissionForEvent(ApplicationPolicy.PolicyEvent.ANNOTATION_COPY_PASTE_SYSTEM_INTEGRATION);
  }
}

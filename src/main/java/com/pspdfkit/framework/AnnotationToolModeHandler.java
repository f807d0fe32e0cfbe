package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * An extension of {@link AnnotationCreationMode} that indicates its {@link AnnotationTool}.
 */
public interface AnnotationToolModeHandler extends AnnotationCreationMode {

  /**
   * Returns the {@link AnnotationTool} of this mode handler.
   */
  @NonNull
  AnnotationTool getAnnotationTool();
}

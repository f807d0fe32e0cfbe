/*
 * An Rx function that ignores its input and returns a new ArrayList of the manager's current
 * providers, so later registry changes do not alter a list that was already emitted.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;

final class ProviderSnapshotMapper implements Function {
   final DrawableProviderManager manager;

   ProviderSnapshotMapper(DrawableProviderManager manager) {
      this.manager = manager;
   }

   @Override
   public final Object apply(@NonNull Object value) throws Exception {
      return new ArrayList(this.manager.providerRegistry.listeners);
   }
}

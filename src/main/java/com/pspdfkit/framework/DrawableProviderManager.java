/*
 * Keeps a registry of drawable providers and publishes its contents as a stream. Each change to
 * the registry pushes a new placeholder through a BehaviorProcessor. observeProviders maps every
 * emission to a copy of the current providers, so subscribers get the list at once and again after
 * each add or remove. Subscription happens on the given scheduler, which is the computation
 * scheduler by default.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class DrawableProviderManager implements PdfDrawableManager {
   public BehaviorProcessor<Placeholder> drawablesSubject;
   @NonNull
   final ListenerList<PdfDrawableProvider> providerRegistry;
   public Scheduler scheduler;

   public DrawableProviderManager() {
      this(Schedulers.computation());
   }

   @VisibleForTesting
   private DrawableProviderManager(Scheduler scheduler) {
      // Seeding the processor with a default value makes each new subscriber receive the provider
      // list right away.
      this.drawablesSubject = BehaviorProcessor.createDefault(new Placeholder());
      this.providerRegistry = new ListenerList(new ListenerList.ChangeCallback<PdfDrawableProvider>() {
         @Override
         public final void onChanged() {
            // The placeholder's content is never read; only the emission matters, so a new
            // instance per change is enough.
            DrawableProviderManager.this.drawablesSubject.onNext(new Placeholder());
         }
      });
      this.scheduler = scheduler;
   }

   @Override
   public final void addDrawableProvider(@NonNull PdfDrawableProvider drawableProvider) {
      this.providerRegistry.addListener(drawableProvider);
   }

   @Override
   public final void removeDrawableProvider(@NonNull PdfDrawableProvider drawableProvider) {
      this.providerRegistry.removeListener(drawableProvider);
   }

   public final Observable<List<PdfDrawableProvider>> observeProviders() {
      // The mapper reads providerRegistry when each emission arrives, not when observeProviders is
      // called.
      return this.drawablesSubject.toObservable().map(new ProviderSnapshotMapper(this)).subscribeOn(this.scheduler);
   }
}

/*
 * Speaks text aloud with the platform text-to-speech engine. A TtsSpeaker creates the engine on
 * construction and, once the engine reports that it is ready, speaks its normalized text inside an
 * RxJava Completable that completes when the utterance finishes. Completion disposes the
 * subscription and shuts the engine down. stopSpeaking cuts this short for whatever speaker is
 * stored in the static activeSpeaker field and clears that field.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pspdfkit.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/** Text-to-Speech support on Android. */
public final class TtsHelper {
  @SuppressLint("StaticFieldLeak")
  @Nullable
  public static TtsSpeaker activeSpeaker;

  public static void stopSpeaking() {
    if (activeSpeaker != null) {
      // Disposing first stops the completion action from running against an engine that is being
      // shut down here.
      if (activeSpeaker.disposable != null) {
        activeSpeaker.disposable.dispose();
        activeSpeaker.disposable = null;
      }
      activeSpeaker.tts.stop();
      activeSpeaker.tts.shutdown();
      activeSpeaker = null;
    }
  }

  public static final class TtsSpeaker implements TextToSpeech.OnInitListener {
    @NonNull private final Context appContext;
    @NonNull private TextToSpeech tts;
    @NonNull private String text;
    @Nullable private Disposable disposable;

    public TtsSpeaker(@NonNull Context context, @NonNull String text) {
      // The application context is used for the error toast, so the speaker holds no activity for
      // that purpose.
      this.appContext = context.getApplicationContext();
      // Passing this as the listener means speaking starts only in onInit, after the engine has
      // finished setting up.
      this.tts = new TextToSpeech(context, this);
      this.text = ByteUtils.normalize(text);
    }

    @Override
    public final void onInit(final int status) {
      if (status == TextToSpeech.ERROR) {
        Toast.makeText(appContext,
            R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
      } else {
        // The Completable ends only when the engine reports onDone; errors do not signal it.
        final Completable completable = Completable.create(new CompletableOnSubscribe() {
          @Override
          public void subscribe(final CompletableEmitter emitter) throws Exception {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
              @Override
              public void onStart(final String utteranceId) {
              }

              @Override
              public void onDone(final String utteranceId) {
                emitter.onComplete();
              }

              @Override
              public void onError(final String utteranceId) {}
            });
            // Lollipop and later use the overload that takes a Bundle and an utterance ID; older
            // versions use the three-argument form. QUEUE_FLUSH drops anything already queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
              tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
          }
        });

        Analytics.ensureInitialized();
        // Subscribing on the computation scheduler runs the listener setup and the speak call off
        // the calling thread.
        disposable = completable.subscribeOn(Schedulers.computation())
                .subscribe(new Action() {
                  @Override
                  public void run() {
                    // Release the speech engine once the utterance is done.
                    if (disposable != null) {
                      disposable.dispose();
                      disposable = null;
                    }
                    tts.stop();
                    tts.shutdown();
                  }
                });
      }
    }
  }
}

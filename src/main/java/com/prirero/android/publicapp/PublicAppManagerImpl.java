/*
 * Singleton that requests a public activation code by posting asynchronously to the given URL with
 * an Accept-Language header built from the device locale. The OkHttp callback runs off the main
 * thread. The response is classified by HTTP status, and a 200 body is parsed into
 * PublicActivationCode. Success, failure and request-setup errors from RemoteUrlLoader are all
 * posted to the main-thread handler before PublicAppCallback is invoked.
 */
package com.prirero.android.publicapp;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import timber.log.Timber;

public class PublicAppManagerImpl implements PublicAppManager {

  /**
   * Bound to the main looper; every callback result in this class is posted through it.
   */
  private Handler mainHandler;

  /**
   * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
   * initialisation runs only once.
   */
  private static class SingletonHelper {
    private static final PublicAppManagerImpl INSTANCE = new PublicAppManagerImpl();
  }

  private PublicAppManagerImpl() {
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  public static PublicAppManagerImpl getInstance() {
    return SingletonHelper.INSTANCE;
  }

  @Override public void getPublicActivationCode(@NonNull String publicAppUrl,
      @NonNull PublicAppCallback publicAppCallback) {


    // Turns the Java locale form into a web-style language tag, for example en_US becomes en-US.
    String webStandard = Locale.getDefault().toString().replace('_', '-');
    Map<String, String> headers = new HashMap<>();
    headers.put("Accept-Language", webStandard);
    //create a remote url loader with the required URL and perform the ASYNC POST request
    RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(publicAppUrl, headers);
    try {
      // The request is enqueued, so this method returns before either callback method runs.
      remoteUrlLoader.postEnqueued(null, null, new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
          //Get the results on the main thread
          mainHandler.post(() -> publicAppCallback.onActCodeFailed(e));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
            throws IOException {
          // Runs on OkHttp's worker thread; the body is read and closed there, and only the result
          // moves to the main thread.
          manageResponseErrorCode(response, publicAppCallback);
        }
      });
    } catch (MalformedURLException mue) {
      Timber.e(mue);
      mainHandler.post(() -> publicAppCallback.onActCodeFailed(mue));
    } catch (CharacterCodingException cce) {
      Timber.e(cce);
      mainHandler.post(() -> publicAppCallback.onActCodeFailed(cce));
    }

  }

  private void manageResponseErrorCode(Response response, PublicAppCallback publicAppCallback) {

    switch (response.code()) {
      case HttpURLConnection.HTTP_OK: {

        // A body that fails to parse yields the default object with an empty code, which then
        // takes the empty-code failure branch below.
        PublicActivationCode publicActivationCode = parseResponse(response);
        // Closed after parsing, because string() has already consumed the body.
        closeResponse(response);
        if (publicActivationCode.getCode().isEmpty()) {
          mainHandler.post(() -> publicAppCallback
              .onActCodeFailed(new Throwable("Public activation code is empty!")));
        } else {
          mainHandler.post(() -> publicAppCallback.onActCodeSuccess(publicActivationCode.getCode()));
        }

      }
      break;
      // Only 404 and 500 get specific messages; any other status, including other 2xx codes such
      // as 201, goes to the default branch.
      case HttpURLConnection.HTTP_NOT_FOUND: {
        closeResponse(response);
        mainHandler.post(() -> publicAppCallback.onActCodeFailed(new Throwable("404")));
      }
      break;
      case HttpURLConnection.HTTP_INTERNAL_ERROR: {
        closeResponse(response);
        mainHandler.post(() -> publicAppCallback.onActCodeFailed(new Throwable("500 - Internal Server error")));
      }
      break;
      default: {
        closeResponse(response);
        mainHandler.post(() -> publicAppCallback.onActCodeFailed(new Throwable("Something bad happened")));
      }
      break;
    }

  }

  /**
   * Parse the json string from the {@link Response} into its respective Java
   * Object
   */
  @WorkerThread
  @VisibleForTesting
  public PublicActivationCode parseResponse(Response response) {
    // Default returned when reading or mapping fails, so callers get an empty code instead of an
    // exception.
    PublicActivationCode publicActivationCode = new PublicActivationCode();
    try {
      // Parse it into Java object
      publicActivationCode = ObjectMapperFactory.getObjectMapper()
          .readValue(response.body().string(), PublicActivationCode.class);
    } catch (Exception e) {
      Timber.e(e);
    }
    return publicActivationCode;
  }

  private void closeResponse(Response response) {
    // Close the resources (response body)
    if (response.body() != null) {
      response.body().close();
    }
  }

}

/*
 * Rates a password's strength against the directory service and shows the result on a
 * TextInputLayout. checkPassword debounces input through a Handler; after 200 ms without a newer
 * call, sendPassword cancels any running task and starts a new one. The task posts the password,
 * takes the score from the response or from a per-helper cache, and in onSuccess shows a strength
 * message and tints the error text and field background.
 */
package com.prirero.android.helpers;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.ObjectMapperFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class PasswordCheckerHelper {
    protected final static long SEARCH_DELAY = 200;
    private PasswordCheckerTask passwordCheckerTask;
    /**
     * Maps each password already rated to its score. It lives as long as this helper, so repeated
     * input reuses earlier results.
     */
    private Map<String, Integer> cache = new HashMap<>();
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this helper, so the
     * helper must be built on such a thread, normally the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String password = (String) msg.obj;
            sendPassword(password);
        }
    };

    private TextInputLayout textInputLayout;

    public PasswordCheckerHelper(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public void checkPassword(String password) {
        // Removing the pending message first means that typing "a", "ab", "abc" within 200 ms
        // sends only "abc".
        mHandler.removeMessages(0);
        Message msg = mHandler.obtainMessage(0, password);
        mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
    }

    private void sendPassword(String password) {

        if (passwordCheckerTask != null) {
            passwordCheckerTask.cancel(true);
        }
        passwordCheckerTask = new PasswordCheckerTask(textInputLayout);
        passwordCheckerTask.executeSerial(password);
    }

    private class PasswordCheckerTask extends AsyncTask<String, Void, Integer> {

        /**
         * Each task builds its own loader for the password-check endpoint.
         */
        final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "account/password/check");
        private TextInputLayout textInputLayout;

        public PasswordCheckerTask(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
        }

        @Override
        protected Integer doInBackground(String... params) throws Exception {
            String password = params[0];

            Map<String, String> body = new HashMap<>();
            body.put("password", password);

            Response response = remoteUrlLoader.post(body);
            Integer score;

            // The request above is made on every run; the cache only decides whether the response
            // body is parsed.
            if (cache.get(password) != null) {
                score = cache.get(password);
            } else {
                DsAccountLoginPasswordCheckResponse dsAccountLoginPasswordCheckResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginPasswordCheckResponse.class);
                cache.put(password, dsAccountLoginPasswordCheckResponse.score);
                score = dsAccountLoginPasswordCheckResponse.score;
            }

            return score;
        }

        @Override
        protected void onSuccess(Integer strength) {
            // Stores the score as a tag so that other code can read the last strength from the
            // layout.
            textInputLayout.setTag(R.id.password_strength, strength);

            int color;
            // Scores 0, 1 and 2 map to low, medium and strong; any other value, including 3 and
            // negatives, falls to very strong.
            switch (strength) {
                case 0:
                    textInputLayout.setError(TrHelper.getInstance().findBundled(TrHelper.getInstance().findBundled("general.password_check.low")));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_1);
                    break;
                case 1:
                    textInputLayout.setError(TrHelper.getInstance().findBundled(TrHelper.getInstance().findBundled("general.password_check.medium")));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_2);
                    break;
                case 2:
                    textInputLayout.setError(TrHelper.getInstance().findBundled(TrHelper.getInstance().findBundled("general.password_check.strong")));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_3);
                    break;
                default:
                    textInputLayout.setError(TrHelper.getInstance().findBundled(TrHelper.getInstance().findBundled("general.password_check.very_strong")));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_4);
                    break;
            }

            try {
                // getDeclaredField searches only the exact runtime class, so a subclass of
                // TextInputLayout raises NoSuchFieldException. The exception is printed, and
                // because the background tint is inside the same try, it is skipped too.
                Field mErrorViewField = textInputLayout.getClass().getDeclaredField("mErrorView");
                mErrorViewField.setAccessible(true);
                if (mErrorViewField != null) {
                    TextView error = (TextView) mErrorViewField.get(textInputLayout);
                    if (error != null) {
                        error.setTextColor(color);
                    }
                }
                textInputLayout.getEditText().getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Jackson maps the response's JSON "score" field into this class.
     */
    public static class DsAccountLoginPasswordCheckResponse {
        @JsonProperty("score")
        public int score;
    }
}

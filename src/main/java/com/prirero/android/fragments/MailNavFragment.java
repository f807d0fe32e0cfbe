/*
 * Shows a mail in a web view through MailFragmentView and marks it read by writing a mail_status
 * document to the active event's database. onCreate decides from the nav doc's data-source context
 * whether that write is needed and runs it on a background SimpleTask. The inner listener,
 * registered on the view in onResume, filters the URLs the web view asks to load and runs prirero
 * function URLs against this fragment. Web view pause and resume follow the fragment's own
 * lifecycle.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.MailFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple wrapper fragment bridging the typical mail webview with the parent fragment manager
 */
public class MailNavFragment extends NavFragment<WebViewNavDoc, MailFragmentView> {

    protected MailFragmentView mView;
	protected MailWebViewPageListener mListener = new MailWebViewPageListener();


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews needs mView, which onCreateView has created earlier in the lifecycle.
        mView.setupViews();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Map<String, Object> parentContext = getNavDoc().getDsContext();

		// if the mail is already tagged as "read", then no need to write another doc
		if (parentContext.get("mail_id") != null && !"read".equals(parentContext.get("mail_status"))) {
			new SimpleTask() {

				@Override
				protected void doInBackground() {
					// String.valueOf turns whatever id object the context holds into text, e.g. an
					// Integer 42 becomes "42".
					writeStatusDocument(String.valueOf(parentContext.get("mail_id")));
				}

				@Override
				protected void onError(Throwable e) {
					PrireRoLog.e(TAG, "Failed to update the status: " + e.getMessage(), e);
				}
			}.execute();
		}

	}


    @Override
    protected void onReloadTriggered() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateFragmentView(inflater, container, R.layout.fragment_mail_nav);
        mView = new MailFragmentView(this, getNavDoc(), view);

        return mView.getView();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(mView != null) {
            if (getNavDoc() != null) {
                // The single shared listener instance is registered on every resume, as long as a
                // nav doc is present.
                mView.setOnUrlRequestedListener(mListener);
            }

            if(mView.getWebView() != null) {
                // The web view is resumed and paused together with the fragment, each time only if
                // the view and web view exist.
                mView.getWebView().onResume();
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if(mView != null && mView.getWebView() != null) {
            mView.getWebView().onPause();
        }
    }


	/**
	 * Write change status of mail to database
	 * @param parentMail the id of parent mail
	 */
	protected void writeStatusDocument(String parentMail) {
		try {
			Map<String, Object> message = new HashMap<>();
			message.put("fp_type", "mail_status");
			// The owner is the activated person of the active event; the timestamp is in whole
			// seconds, e.g. 12345 ms becomes 12.
			message.put("fp_owner", mApp.getActiveEvent().getActivatedPerson().getId());
			message.put("parent_mail", parentMail);
			message.put("timestamp", System.currentTimeMillis() / 1000);
			message.put("status", "read");
			message.put("fp_repl", "safe");

			PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();
			db.create(message);

		} catch (IOException e) {}

	}


	class MailWebViewPageListener implements PrireRoWebView.WebViewPageListener {

		/**
		 * Check whether url can be allowed to be loaded in log/display
		 *
		 * @param url the url to be loaded
		 * @return true if it is allowed; false otherwise
		 */
        @Override
		public boolean checkUrlAllowed(String url) {

			// Non-http URLs carrying a callback parameter are allowed; http(s) ones go through the host checks.
			if (url.contains("callback=") && !url.startsWith("http")) {
                return true;
			}

			// A URL starting with the device server's host string is allowed as it stands.
			if (url.startsWith(mApp.getDeviceServer().getHost())) {
                return true;
			}

			// Any other http or https URL, when the nav doc forbids redirects inside the web view,
			// is opened in an outside app through ACTION_VIEW and still returns true.
			if (getNavDoc() != null && url.startsWith("http") && !getNavDoc().getWebviewRedirectAllowed()) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			// Reached by non-http URLs without a callback parameter, and by http URLs that the nav
			// doc lets the web view follow.
			return false;
		}


        @Override
		public void onPrireRoUrl(String url) {
            try {
                // A URL that parses to no function is ignored; any exception from parsing or
                // running it is logged as a warning and dropped.
                PrireRoFunction function = PrireRoUri.parse(url).getFunction();

                if(function != null) {
                    function.execute(MailNavFragment.this);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }
    }

}

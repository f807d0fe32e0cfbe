/*
 * Nav fragment that inflates the document layout and wraps it in a DocumentFragmentView built from
 * its nav document.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.ui.views.DocumentFragmentView;

public class DocumentNavFragment extends
		NavFragment<DocumentNavDoc, DocumentFragmentView> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layoutContainerView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_document_nav);

		// Stores the wrapper in the view field inherited from NavFragment.
		view = new DocumentFragmentView(this, getNavDoc(), layoutContainerView);
		return view.getView();
	}

	/**
	 * Reload triggers are ignored here.
	 */
	@Override
	protected void onReloadTriggered() {}

}

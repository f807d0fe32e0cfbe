/*
 * Builds a reload intent that carries a changed document and its id as extras. The two
 * constructors differ only in the value passed to the parent constructor.
 */
package com.prirero.android.appreload.intents;

import com.prirero.android.appreload.AppReloadIntent;

import java.util.HashMap;

public class DocChangedIntent extends AppReloadIntent {

	public DocChangedIntent(String docId, HashMap<String, Object> changedDoc) {
		super(docId);

        putExtra("changed_doc", changedDoc);
        putExtra("changed_doc_id", docId);
    }

    public DocChangedIntent(String continuousFPType, String docId, HashMap<String, Object> changedDoc) {
        super(continuousFPType);

        putExtra("changed_doc", changedDoc);
        putExtra("changed_doc_id", docId);
    }
}

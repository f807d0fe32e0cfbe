package com.pspdfkit.document.datastore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.framework.jni.NativeDataSinkOption;
import com.pspdfkit.framework.jni.NativeDocumentData;
import com.pspdfkit.framework.jni.NativeDocumentDataStore;
import com.pspdfkit.framework.jni.NativeDocumentDataUid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the PSPDFKit document persistent store where data
 * is saved for opened PDF files.
 */
public class DocumentDataStore {
    private static final String LOG_TAG = "PSPDFKit.DataStore";

    private static final String DEFAULT_DATASTORE_FILENAME = "pspdfkit_data.db";

    /**
     * One shared instance, replaced whenever the configured path differs from the one it was
     * opened with.
     */
    private static DocumentDataStore instance = null;
    private static String datastorePath = null;
    private final String currentDatastorePath;
    private final NativeDocumentDataStore nativeDataStore;

    /**
     * Returns the global instance of the document data store.
     */
    public synchronized static DocumentDataStore getInstance() {
        // Comparing paths lets a later setDatastorePath take effect on the next call, at the cost
        // of opening a new store.
        if (instance == null || !instance.getCurrentDatastorePath().equals(datastorePath)) {
            instance = initializeDatastore();
        }
        return instance;
    }

    /**
     * Sets the path where the datastore should be initialized once getInstance() is called.
     */
    public static void setDatastorePath(@NonNull String path) {
        // Not synchronized and does not affect an existing instance until getInstance() is called
        // again.
        DocumentDataStore.datastorePath = path;
    }

    DocumentDataStore(@NonNull String datastorePath) {
        this.currentDatastorePath = datastorePath;
        this.nativeDataStore = NativeDocumentDataStore.create(datastorePath);
    }

    private static DocumentDataStore initializeDatastore() {
        // With no path set, the default file in the app's files directory is used and stored into
        // datastorePath, so later calls reuse it.
        if (datastorePath == null) {
            Context context = Analytics.getContext();
            // The context is needed to locate the files directory, so access before initialization
            // fails here.
            if (context == null) {
                throw new IllegalStateException("You must initialize PSPDFKit before accessing datastore.");
            }
            final File filesDir = context.getFilesDir();
            final File storeFileName = new File(filesDir, DEFAULT_DATASTORE_FILENAME);
            datastorePath = storeFileName.getAbsolutePath();
        }
        return new DocumentDataStore(datastorePath);
    }

    /**
     * Obtains an instance of {@link com.pspdfkit.document.datastore.DocumentData} for the given {@code document}.
     */
    public DocumentData getDataForDocument(@NonNull PdfDocument document) {
        return this.getDataForDocument(document.getUid());
    }

    /**
     * Obtains an instance of {@link com.pspdfkit.document.datastore.DocumentData} for the given {@code documentUid}.
     */
    public DocumentData getDataForDocument(@NonNull String documentUid) {
        // A new wrapper is created on each call; wrappers for the same uid share the native data.
        NativeDocumentData data = this.nativeDataStore.get(documentUid);
        return new DocumentData(nativeDataStore, data);
    }

    /**
     * Returns the timestamp of the moment when the last modification to the store has been made.
     */
    public long getLastUpdatedTimestamp() {
        return this.nativeDataStore.lastUpdated();
    }

    /**
     * Each entry reports the uid with its last-accessed and last-updated times in milliseconds
     * since epoch.
     */
    @NonNull
    public List<DocumentUid> getDocumentUids() {
        List<NativeDocumentDataUid> nativeDocumentUids = this.nativeDataStore.getUids();
        ArrayList<DocumentUid> uids = new ArrayList<>(nativeDocumentUids.size());
        for (NativeDocumentDataUid nativeUid : nativeDocumentUids) {
            uids.add(new DocumentUid(nativeUid.getDocumentUid(), nativeUid.getLastAccessed(), nativeUid.getLastUpdated()));
        }
        return uids;
    }

    /**
     * Prunes stored data associated with documents if the following rules are met:
     * * the document {@link com.pspdfkit.document.datastore.DocumentDataStore.DocumentUid#lastAccessed} timestamp
     *   is older than {@code maxAgeInDays} days;
     * * our number of stored documents exceeds {@code maxNumberOfDocuments}.
     *
     * @param maxNumberOfDocuments Maximum number of documents for which information is stored before
     *                             pruning is necessary.
     * @param maxAgeInDays Maximum age (in days) of entries stored for documents before pruning occurs.
     */
    public void prune(int maxNumberOfDocuments, int maxAgeInDays) {
        this.nativeDataStore.prune(maxNumberOfDocuments, maxAgeInDays);
    }

    /**
     * Clears a single key from all documents' values.
     * For example, this can be used to remove all "last open page" values from the data store.
     *
     * @param key The name of the key to be removed from ALL documents in the data store.
     */
    public void clearValues(@NonNull String key) {
        this.nativeDataStore.clearValues(key);
    }

    /**
     * Clears the contents of the entire document data store.
     */
    public void clear() {
        this.nativeDataStore.clear();
    }

    /**
     * Copies this datastore's content to a file with a specified path.
     * If the file already exists, it gets overwritten.
     *
     * @param path Path to a location where data store file will be created. Will be overwritten if already exists.
     */
    public void copyToFile(@NonNull String path) {
        File targetFile = new File(path);
        // The existing file is deleted first so the copy starts from an empty target; the result
        // of the delete is not checked.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        this.nativeDataStore.copyToFile(path);
    }

    /**
     * Copies this datastore's content to the given data provider.
     *
     * @param provider Data provider for an empty file where the data should be written.
     *                 If it is already filled with data, it gets overwritten.
     */
    public void copyToDataProvider(@NonNull WritableDataProvider provider) {
        // The sink is opened as a new file, so any existing contents of the provider are replaced.
        this.nativeDataStore.copyToSink(new DataProviderAdapter(provider).createDataSink(NativeDataSinkOption.DATA_SINK_OPTION_NEW_FILE));
    }

    /**
     * Contains the data associated with a document, suitable for listing the contents of the data store.
     */
    public static final class DocumentUid {
        /**
         * The uid under which this document's data is stored.
         */
        @NonNull
        public final String documentUid;
        /** The interval since epoch, in milliseconds, when entries for this document were last accessed. */
        public final long lastAccessed;
        /** The interval since epoch, in milliseconds, when entries for this document were last modified. */
        public final long lastUpdated;

        public DocumentUid(@NonNull String documentUid, long lastAccessed, long lastUpdated) {
            this.documentUid = documentUid;
            this.lastAccessed = lastAccessed;
            this.lastUpdated = lastUpdated;
        }
    }

    public String getCurrentDatastorePath() {
        return this.currentDatastorePath;
    }
}

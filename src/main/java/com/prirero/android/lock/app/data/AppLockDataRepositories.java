package com.prirero.android.lock.app.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

/**
 * Holds the shared repository instances.
 */
public class AppLockDataRepositories {

    /**
     * Each repository is created once and then shared; later calls ignore their argument and
     * return the first instance.
     */
    private static AppLockDataRepository appLockDataRepository = null;
    private static DocumentRepository documentRepository = null;

    private AppLockDataRepositories() {
    }

    /**
     * Returns existing instance or creates new one if none.
     *
     * @param lockDataServiceApi - a valid reference to lock data service
     * @return valid reference to AppLockDataRepository
     */
    static public synchronized AppLockDataRepository getInAssetsAppLockInstance(@NonNull AppLockDataServiceApi lockDataServiceApi) {

        // Checked on every call, even when the instance already exists and the argument is never
        // used.
        Preconditions.checkNotNull(lockDataServiceApi);

        // The method is synchronized, so two threads racing here cannot create two repositories.
        if (appLockDataRepository == null) {
            appLockDataRepository = new InAssetsLockRepository(lockDataServiceApi);
        }

        return appLockDataRepository;
    }

    /**
     * Returns existing instance or creates new one if none.
     * @param documentDataServiceApi - a valid reference to document data service interface
     * @return valid reference to DocumentRepository
     */
    static public synchronized DocumentRepository getInCouchDbInstance(@NonNull DocumentDataServiceApi documentDataServiceApi) {

        // Checked on every call, even when the instance already exists and the argument is never
        // used.
        Preconditions.checkNotNull(documentDataServiceApi);

        if (documentRepository == null) {
            documentRepository = new InCouchDbRepository(documentDataServiceApi);
        }
        return documentRepository;
    }
}

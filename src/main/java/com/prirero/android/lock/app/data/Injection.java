/*
 * Hands out the shared repositories. Each call builds a new service object, but once the shared
 * instance exists that object is ignored.
 */
package com.prirero.android.lock.app.data;

/**
 * Enables easy access to repository classes.
 *
 */
public class Injection {

    public static AppLockDataRepository provideLockDataRepository() {
        return AppLockDataRepositories.getInAssetsAppLockInstance(new AppLockDataServiceApiImpl());
    }

    public static DocumentRepository provideDocumentRepository() {
        return AppLockDataRepositories.getInCouchDbInstance(new DocumentDataServiceApiImpl());
    }
}

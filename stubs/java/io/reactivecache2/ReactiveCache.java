// Stand-in for reactivecache2 (not served): called members only. Each key is one file in the cache
// folder holding the value's class and its JSON.
package io.reactivecache2;

import io.reactivex.Completable;
import io.victoralbertos.jolyglot.JolyglotGenerics;

import java.io.File;
import java.io.IOException;

public class ReactiveCache {

    final File folder;
    final JolyglotGenerics jolyglot;

    ReactiveCache(File folder, JolyglotGenerics jolyglot) {
        this.folder = folder;
        this.jolyglot = jolyglot;
    }

    public ProviderBuilder provider() {
        return new ProviderBuilder(this);
    }

    public Completable evictAll() {
        return Completable.fromAction(() -> {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.delete()) {
                        throw new IOException("Unable to delete " + f);
                    }
                }
            }
        });
    }

    public static class Builder {
        public ReactiveCache using(File cacheDirectory, JolyglotGenerics jolyglot) {
            if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()) {
                throw new IllegalStateException("Unable to create " + cacheDirectory);
            }
            return new ReactiveCache(cacheDirectory, jolyglot);
        }
    }

    public static class ProviderBuilder {
        private final ReactiveCache cache;

        ProviderBuilder(ReactiveCache cache) {
            this.cache = cache;
        }

        public <T> Provider<T> withKey(Object key) {
            return new Provider<>(cache, String.valueOf(key));
        }
    }
}

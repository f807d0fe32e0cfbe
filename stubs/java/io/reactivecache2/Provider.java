// Stand-in for reactivecache2 (not served): called members only.
package io.reactivecache2;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.rx_cache2.RxCacheException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The cached value under one key. read() fails with RxCacheException when there is none.
 */
public class Provider<T> {

    private final ReactiveCache cache;
    private final String key;

    Provider(ReactiveCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    private File file() {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(cache.folder, name.toString());
    }

    private synchronized void write(T value) throws IOException {
        String record = value.getClass().getName() + "\n" + cache.jolyglot.toJson(value);
        File tmp = new File(file().getPath() + ".tmp");
        Files.write(tmp.toPath(), record.getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(file())) {
            throw new IOException("Unable to store cache entry " + key);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized T load() throws IOException, ClassNotFoundException {
        File f = file();
        if (!f.exists()) {
            throw new RxCacheException("No data in cache for key " + key);
        }
        String record = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        int nl = record.indexOf('\n');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<?> type = Class.forName(record.substring(0, nl), false, loader != null ? loader : Provider.class.getClassLoader());
        return (T) cache.jolyglot.fromJson(record.substring(nl + 1), type);
    }

    public Single<T> read() {
        return Single.fromCallable(this::load);
    }

    /** Stores each value the loader emits, then passes it on. */
    public SingleTransformer<T, T> replace() {
        return loader -> loader.doOnSuccess(this::write);
    }

    /** The cached value if there is one, else the loader's value, which is stored. */
    public SingleTransformer<T, T> readWithLoader() {
        return loader -> read().onErrorResumeNext(error -> error instanceof RxCacheException
                ? loader.doOnSuccess(this::write)
                : Single.<T>error(error));
    }

    public Completable evict() {
        return Completable.fromAction(() -> {
            File f = file();
            if (f.exists() && !f.delete()) {
                throw new IOException("Unable to evict " + key);
            }
        });
    }
}

/*
 * Each constant names a cache folder, and providers are resolved per event from that folder and
 * keyed by an id, with the application's active event used when no event is given. Loaders are
 * wrapped so that a successful result is written to the provider and a failed load falls back to
 * the value cached earlier under the same key. evict clears the folder for the active event only.
 */
package com.prirero.android.functions;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import io.reactivecache2.Provider;
import io.reactivecache2.ReactiveCache;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;

public enum RxCache {
	Activation("rx-cache-instant-activation"),
	Scripts("rx-cache-app-scripts");

	private final String cacheFolderName;

	RxCache(String cacheFolderName) {
		this.cacheFolderName = cacheFolderName;
	}

	private PrireRoEvent getActiveEvent() {
		return PrireRoApplication.getInstance().getActiveEvent();
	}

	public <T> Provider<T> getCacheProvider(String rxCacheKey, ReactiveCache reactiveCache) {
		return reactiveCache.provider().withKey(rxCacheKey);
	}

	private ReactiveCache getReactiveCache(PrireRoEvent event) {
		return event.getReactiveCache(cacheFolderName);
	}

	public <T> Provider<T> getCacheProvider(String id, PrireRoEvent event) {
		final ReactiveCache reactiveCache = getReactiveCache(event);

		return getCacheProvider(id, reactiveCache);
	}

	public <T> Provider<T> getCacheProvider(String id) {
		final PrireRoEvent activeEvent = getActiveEvent();

		return getCacheProvider(id, activeEvent);
	}

	/**
	 * On success the emitted value replaces the cached entry and is passed on. On any error the
	 * stored value is read instead, so a never-cached key still errors.
	 */
	public <T> Single<T> readCacheOnFailSingle(Single<T> loader, Provider<T> cacheProvider) {
		return loader
				.compose(cacheProvider.replace())
				.onErrorResumeNext(cacheProvider.read());
	}

	public <T> SingleTransformer<T, T> readCacheIfFail(final Provider<T> cacheProvider) {
		return loader -> {
			return readCacheOnFailSingle(loader, cacheProvider);
		};
	}

	/**
	 * The provider is resolved when the transformer is built, so it is bound to whichever event is
	 * active at that moment.
	 */
	public <T> SingleTransformer<T, T> readCacheIfFail(final String cacheId) {
		final Provider<T> perIdCacheProvider = getCacheProvider(cacheId);
		return readCacheIfFail(perIdCacheProvider);
	}

	/**
	 * Only the active event's folder is cleared; caches of other events are left intact.
	 */
	public Completable evict() {
		final ReactiveCache reactiveCache = getReactiveCache(getActiveEvent());
		return reactiveCache.evictAll();
	}
}

// Stand-in for rx_cache2 (not served): called members only.
package io.rx_cache2;

public class RxCacheException extends RuntimeException {
    public RxCacheException(String message) {
        super(message);
    }

    public RxCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}

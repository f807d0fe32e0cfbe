package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pspdfkit.document.providers.DataProvider;

/**
 * Data provider serving a PDF document held in memory.
 */
public final class MemoryDataProvider implements Parcelable, DataProvider {

    /**
     * Holds PDF data between writing to and restoring from a parcel within the same process.
     */
    private static ArrayMap<String, byte[]> pdfDataCache = new ArrayMap<>();

    /**
     * Cached unique identifier of the PDF data.
     */
    @Nullable
    private String uid = null;

    /**
     * Buffer to read data from byte array.
     */
    @NonNull
    private byte[] readBuffer = new byte[8192];

    /**
     * Actual PDF stored in memory.
     */
    @NonNull
    private byte[] data;

    /**
     * Restores the provider from a parcel, using the PDF data cached in this process.
     */
    protected MemoryDataProvider(Parcel parcel) {
        // The parcel holds only the uid; the bytes come from the static in-process cache filled by
        // writeToParcel.
        String uid = parcel.readString();
        if (pdfDataCache.containsKey(uid)) {
            data = pdfDataCache.get(uid);
            // Each cached entry is consumed once, so a second restore from the same parcel finds
            // nothing.
            pdfDataCache.remove(uid);
        } else {
            // After process death the static cache is empty, so the provider falls back to an
            // empty document.
            Logger.logMessage(7, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            data = new byte[0];
        }
    }

    /**
     * Wraps the caller's array as it is, so later changes to that array show up in reads.
     */
    public MemoryDataProvider(@NonNull byte[] data) {
        AnnotationListUtils.checkNotNull(data, "PDF data must not be null.");
        this.data = data;
    }

    @NonNull
    @Override
    public final byte[] read(long size, long offset) {
        // The buffer only grows; a request for 10000 bytes replaces the 8192-byte buffer and keeps
        // the larger one for later reads.
        if (size > readBuffer.length) {
            readBuffer = new byte[(int)size];
        }

        // Offset and size are cast to int, so the data must stay below 2 GB; a range past the end
        // throws.
        System.arraycopy(data, (int)offset, readBuffer, 0, (int)size);
        // The same buffer is returned on every call, and it may be longer than size, so callers
        // must copy or use the first size bytes before reading again.
        return readBuffer;
    }

    @Override
    public final long getSize() {
        return data.length;
    }

    /**
     * Returns a uid derived from the PDF data, computed once.
     */
    @Override
    @NonNull
    public final String getUid() {
        // Computed lazily once; after release the cached uid still describes the original bytes.
        if (uid == null) {
            uid = ByteUtils.computeUid(data);
        }
        return uid;
    }

    @Nullable
    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void release() {
        // Drops the reference to the PDF bytes; later reads see an empty document.
        data = new byte[0];
        // Also clears any pending parcel entry, so it is not kept alive by the static cache.
        pdfDataCache.remove(getUid());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Caches the PDF data and writes its uid to the parcel.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        String uid = getUid();
        // A repeated write with the same uid overwrites the earlier entry rather than adding a
        // second one.
        pdfDataCache.put(uid, data);
        out.writeString(uid);
    }

    /**
     * Creates instances from a parcel.
     */
    public static final Parcelable.Creator<MemoryDataProvider> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new MemoryDataProvider(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new MemoryDataProvider[size];
        }
    };
}

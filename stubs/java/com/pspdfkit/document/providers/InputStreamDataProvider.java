// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Reads the whole document from a stream the first time it is needed and serves reads from memory. */
public abstract class InputStreamDataProvider implements DataProvider {
    @Nullable private byte[] data;
    @Nullable private String uid;

    @NonNull
    protected abstract InputStream openInputStream() throws IOException;

    private synchronized byte[] data() {
        if (data == null) {
            try (InputStream in = openInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the document: " + e.getMessage(), e);
            }
        }
        return data;
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        byte[] all = data();
        int start = (int) Math.min(offset, all.length);
        int length = (int) Math.min(size, all.length - start);
        byte[] result = new byte[length];
        System.arraycopy(all, start, result, 0, length);
        return result;
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @NonNull
    @Override
    public synchronized String getUid() {
        if (uid == null) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(data());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                uid = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return uid;
    }

    @Override
    public synchronized void release() {
        data = null;
    }
}

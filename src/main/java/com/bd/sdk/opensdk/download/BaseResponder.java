/*
 * read blocks until the cache holds the requested range, with fill pulling chunks from the
 * RangeReader into the DataSource, and then reads from the cache. The reader stays open across
 * fills. After it ends, or after shutdown, it is reopened at the current cache length, so a
 * download resumes where the cache stops. Subclasses can watch onProgress.
 */
package com.bd.sdk.opensdk.download;

import com.bd.sdk.opensdk.download.source.DataSource;

/**
 * Serves the bytes of one origin url from its cache, filling the cache from the origin as reads need them.
 */
public abstract class BaseResponder {

    public interface DownloadCallback {
        void onComplete(String key, long size);
    }

    public interface FailureCallback {
        void onFailure(String url);
    }

    protected FailureCallback failureCallback;
    private final RangeReader reader;
    private final DataSource source;
    private final byte[] fillBuffer = new byte[8192];
    private boolean opened;

    BaseResponder(RangeReader reader, DataSource source) {
        Checks.checkNotNull(reader, source);
        this.reader = reader;
        this.source = source;
    }

    public int read(byte[] buffer, long offset, int length) throws ProxyException {
        Checks.checkNotNull(buffer);
        // Filling is serialised on this object, so two readers never append at once; the cache
        // read itself runs outside the lock.
        synchronized (this) {
            // Stops once the cache is complete, reaches offset + length, or fill reports the end.
            // Example: offset 10000 and length 4096 keep filling chunks of up to 8192 bytes until
            // the cache holds 14096 bytes.
            while (!source.isCompleted() && source.length() < offset + length && fill()) {
            }
        }
        return source.read(buffer, offset, length);
    }

    /**
     * Appends the next bytes of the origin to the cache; false once the cache holds the whole origin.
     */
    private boolean fill() throws ProxyException {
        long cached = source.length();
        if (!opened) {
            // A cache that already equals the origin length is marked complete without opening the
            // origin.
            if (cached > 0 && cached == reader.length()) {
                source.complete();
                return false;
            }
            // Opens the origin at the cached length, so the transfer continues after the bytes
            // already stored.
            reader.open(cached);
            opened = true;
        }
        int read = reader.read(fillBuffer);
        long total = reader.length();
        if (read == -1) {
            reader.close();
            opened = false;
            // cached is the length before this read. An end before a known total throws; when the
            // total is unknown (0 or less), the end counts as complete.
            if (total > 0 && cached < total) {
                throw new ProxyException("Origin ended at " + cached + " of " + total + ": " + reader.getUrl());
            }
            source.complete();
            return false;
        }
        source.append(fillBuffer, read);
        if (total > 0) {
            // Example: cached 4096, read 4096 and total 16384 give 50.
            onProgress((int) ((cached + read) * 100 / total));
        }
        return true;
    }

    protected void onProgress(int percent) {
    }

    synchronized void shutdown() {
        try {
            reader.close();
        } catch (ProxyException ignore) {
        }
        // Cleared so that a later fill reopens the origin at the cache length.
        opened = false;
        source.close();
    }
}

/*
 * Keeps one url's cached bytes in a RandomAccessFile that grows only at the end, and lets readers
 * fetch from any offset of it. Every method locks the instance, so an appending writer and seeking
 * readers never interleave their seek and I/O. completed tells readers whether running past the
 * end means the end of the data or not yet.
 */
package com.bd.sdk.opensdk.download.source;

import com.bd.sdk.opensdk.download.ProxyException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cached bytes of one origin url, kept in a file and filled from the start.
 */
public class DataSource {
    public final String key;
    private final RandomAccessFile data;
    private boolean completed;

    public DataSource(String key, File file) throws ProxyException {
        this.key = key;
        try {
            // Creates the cache directory if needed; rw mode creates the file when it is absent
            // and keeps any existing bytes.
            file.getParentFile().mkdirs();
            this.data = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            throw new ProxyException("Cannot open " + file, e);
        }
    }

    public synchronized long length() throws ProxyException {
        try {
            return data.length();
        } catch (IOException e) {
            throw new ProxyException("Cannot read length of " + key, e);
        }
    }

    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyException {
        try {
            if (offset >= data.length()) {
                // Past the written end: 0 means more may still come, and -1 is returned only after
                // complete().
                return completed ? -1 : 0;
            }
            data.seek(offset);
            return data.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyException("Cannot read " + key, e);
        }
    }

    public synchronized void append(byte[] buffer, int length) throws ProxyException {
        try {
            // Always writes at the current end, so appends stay in order whatever position a read
            // left behind.
            data.seek(data.length());
            data.write(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyException("Cannot write " + key, e);
        }
    }

    public synchronized void complete() {
        completed = true;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void close() {
        try {
            data.close();
        } catch (IOException ignore) {
        }
    }
}

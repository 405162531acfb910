/*
 * Streams an origin url over HttpURLConnection from any byte offset, and learns the url's total
 * length and mime type, which it shares with other readers through the Store. open connects at an
 * offset, read pulls bytes and advances position, and close drops the connection; open must come
 * before read. length and getMime use the stored entry, or a HEAD request when there is none. With
 * acceptRanges, each connection asks for one chunkSize window, and read reopens at the current
 * position whenever a window runs out before the total length.
 */
package com.bd.sdk.opensdk.download;

import com.bd.sdk.opensdk.download.store.Store;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an origin url over HTTP from a given offset; its length and mime are kept in the store.
 * With acceptRanges it asks the origin for chunkSize bytes at a time.
 */
class RangeReader {
    /**
     * 204800 bytes; it goes into the Range header only when acceptRanges is set.
     */
    public int chunkSize = 200 * 1024;
    public boolean acceptRanges = false;
    private final String url;
    private final Store store;
    /**
     * Taken from the store at construction and replaced only by put; null until something is
     * known.
     */
    private CacheEntry info;
    private HttpURLConnection connection;
    private InputStream input;
    /**
     * Absolute origin offset of the next byte read will return; open sets it and read advances it.
     */
    private long position;

    RangeReader(String url, Store store) {
        this.url = url;
        this.store = store;
        this.info = store.get(url);
    }

    /**
     * Copies the settings and the known entry but not the connection or position, so the copy must
     * be opened before it can read.
     */
    RangeReader(RangeReader other) {
        this.url = other.url;
        this.store = other.store;
        this.info = other.info;
        this.chunkSize = other.chunkSize;
        this.acceptRanges = other.acceptRanges;
    }

    /**
     * When neither the store nor the HEAD response knows the size, this returns -1.
     */
    public synchronized long length() throws ProxyException {
        if (info == null) {
            fetchInfo();
        }
        return info.length;
    }

    public synchronized String getMime() throws ProxyException {
        if (info == null) {
            fetchInfo();
        }
        return info.value;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Applies only to this reader's own url and a positive size; the new size takes effect at the
     * next connect.
     */
    public void writeChunk(String url, int size) {
        if (this.url.equals(url) && size > 0) {
            this.chunkSize = size;
        }
    }

    public void open(long offset) throws ProxyException {
        try {
            connection = connect(offset);
            int code = connection.getResponseCode();
            input = new BufferedInputStream(connection.getInputStream());
            long length = connection.getContentLengthLong();
            String range = connection.getHeaderField("Content-Range");
            // A 206 carries the total after the slash, e.g. Content-Range bytes 0-204799/1048576
            // gives 1048576, not the window's length.
            if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.contains("/")) {
                length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } else if (code == HttpURLConnection.HTTP_OK && offset > 0) {
                long skipped = 0, n;
                while (skipped < offset && (n = input.skip(offset - skipped)) > 0) {
                    skipped += n;
                }
            }
            position = offset;
            // Records the length and content type for this reader and later ones; an unknown
            // length never overwrites a known one.
            put(length, connection.getContentType());
        } catch (IOException | NumberFormatException e) {
            throw new ProxyException("Cannot open " + url + " at " + offset, e);
        }
    }

    public int read(byte[] buffer) throws ProxyException {
        if (input == null) {
            throw new ProxyException("Not opened: " + url);
        }
        try {
            int read = input.read(buffer, 0, buffer.length);
            // The end of a window is not the end of the file: with acceptRanges and position below
            // the total, the next window opens at position, e.g. after 204800 bytes of a
            // 1048576-byte url it asks for bytes=204800-409599.
            if (read == -1 && acceptRanges && position < length()) {
                close();
                open(position);
                read = input.read(buffer, 0, buffer.length);
            }
            // Only positive reads advance position, so -1 and 0 leave it unchanged.
            if (read > 0) {
                position += read;
            }
            return read;
        } catch (IOException e) {
            throw new ProxyException("Cannot read " + url, e);
        }
    }

    public void close() throws ProxyException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
        }
    }

    private HttpURLConnection connect(long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (offset > 0 || acceptRanges) {
            // Without acceptRanges the range is open-ended (bytes=offset-), and none is sent at
            // offset 0; with it, offset 0 and a chunk of 204800 give bytes=0-204799.
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + (acceptRanges ? offset + chunkSize - 1 : ""));
        }
        return conn;
    }

    private void fetchInfo() throws ProxyException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode below is what sends this headers-only request.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.getResponseCode();
            put(conn.getContentLengthLong(), conn.getContentType());
        } catch (IOException e) {
            throw new ProxyException("Cannot fetch info of " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized void put(long length, String mime) {
        // Keeps a known length when a response reports -1, but always stores the first answer, so
        // info is not null after a fetch.
        if (length >= 0 || info == null) {
            info = new CacheEntry(url, length, mime);
            store.put(url, info);
        }
    }
}

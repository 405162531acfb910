/*
 * Runs a loopback HTTP proxy that serves an origin url's bytes to a player from a per-url cache
 * file while that file is being filled, and it also prefetches the start of urls. A daemon thread
 * accepts sockets and hands each one to a cached pool. The pool thread reads one request, gets or
 * creates the url's single ResponseWriter, lets it answer, then closes the socket. Each
 * ResponseWriter pairs a RangeReader for the origin with a DataSource over the file named by
 * getFile, so players and prefetches of one url share one cache. Callbacks added by fetch(key,
 * callback) run when fetch(key, maxBytes) for the same key ends.
 */
package com.bd.sdk.opensdk.download;

import com.bd.sdk.opensdk.download.source.DataSource;
import com.bd.sdk.opensdk.download.store.Store;
import com.bd.sdk.opensdk.util.HexHash;
import com.bd.sdk.opensdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cache proxy: a server on loopback that answers a player's (range) requests for an origin url from a
 * file cache, and prefetches the start of urls into that cache. Origin lengths and mime types go to the store.
 */
public class FileCache {
    private static final String TAG = "FileCache";
    private final File dir;
    private final Store store;
    /**
     * Holds one ResponseWriter per origin url; only client() creates them, and evict removes and
     * shuts them down.
     */
    private final Map<String, ResponseWriter> clients = new ConcurrentHashMap<>();
    /**
     * Listeners waiting for a key's prefetch; the lists are copy-on-write, so fetch can iterate
     * one while others add to it.
     */
    private final Map<String, List<BaseResponder.DownloadCallback>> callbacks = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService requests = Executors.newCachedThreadPool();

    public FileCache(File dir, Store store) throws IOException {
        Checks.checkNotNull(dir, store);
        this.dir = dir;
        this.store = store;
        this.serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptRequests();
            }
        }, TAG);
        // Daemon, so the accept loop alone never keeps the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public File getFile(String key) {
        // The file name is the 32-character lowercase MD5 hex of the key, so any url maps to a
        // fixed, path-safe name inside dir.
        return new File(dir, HexHash.md5Hex(key));
    }

    /**
     * The listener is never removed after it fires; it stays until evict and is called again by
     * every later prefetch of that key.
     */
    public void fetch(String key, BaseResponder.DownloadCallback callback) {
        List<BaseResponder.DownloadCallback> list = callbacks.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(key, list);
        }
        list.add(callback);
    }

    /**
     * Caches the first maxBytes of the url, then, done or failed, tells the callbacks registered for it.
     */
    public void fetch(String key, int maxBytes) throws ProxyException {
        try {
            BaseResponder client = client(key);
            byte[] buffer = new byte[8192];
            long offset = 0;
            int read;
            // The limit is checked only between reads, so the last read can carry offset past
            // maxBytes by less than one buffer; a -1 ends the loop early.
            while (offset < maxBytes && (read = client.read(buffer, offset, buffer.length)) != -1) {
                offset += read;
            }
        } finally {
            // Each listener receives the cache file's length on disk, which after a failure is
            // only what had been written by then.
            List<BaseResponder.DownloadCallback> list = callbacks.get(key);
            if (list != null) {
                for (BaseResponder.DownloadCallback callback : list) {
                    callback.onComplete(key, getFile(key).length());
                }
            }
        }
    }

    /**
     * Drops the url's callbacks and its open client; the cached file stays.
     */
    public void evict(String key) {
        callbacks.remove(key);
        ResponseWriter client = clients.remove(key);
        if (client != null) {
            client.shutdown();
        }
    }

    /**
     * Synchronized, so two sockets, or a socket and a prefetch, that ask for the same new url get
     * one shared ResponseWriter instead of two writing to one file.
     */
    private synchronized ResponseWriter client(String url) throws ProxyException {
        ResponseWriter client = clients.get(url);
        if (client == null) {
            client = new ResponseWriter(new RangeReader(url, store), new DataSource(url, getFile(url)));
            clients.put(url, client);
        }
        return client;
    }

    private void acceptRequests() {
        // A failed accept is logged and the loop tries again; the loop ends only once the server
        // socket is closed.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                requests.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, "accept failed", e);
            }
        }
    }

    private void serve(Socket socket) {
        try {
            RangeInfo request = RangeInfo.read(socket.getInputStream());
            // Each connection carries one request, and the socket is closed in finally whether or
            // not the answer succeeded.
            client(request.url).sendResponse(request, socket);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}

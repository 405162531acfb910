/*
 * Runs FileCache, DownloadManager and RangeReader against a MockWebServer origin serving a fixed
 * 307200-byte video, with a memory Store for per-url metadata and a temporary directory for cached
 * files. The dispatcher acts like a media origin: 404 under /gone, headers only for HEAD, the
 * whole body for a plain GET and a 206 slice for a Range GET. Tests compare cached files with the
 * leading bytes of VIDEO, and count or take origin requests to see which requests the code made
 * and in what order.
 */
package com.bd.sdk.opensdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.bd.sdk.opensdk.download.queue.DownloadManager;
import com.bd.sdk.opensdk.download.store.Store;
import com.bd.sdk.opensdk.download.store.StoreFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheProxyTest {
    /**
     * Filled from Random(7), so every run serves the same bytes and any wrong byte in a cached
     * copy is caught.
     */
    private static final byte[] VIDEO = new byte[300 * 1024];
    private final MockWebServer origin = new MockWebServer();
    private final Store store = StoreFactory.createMemoryStore();
    private File dir;
    private FileCache cache;
    private String url;

    static {
        new Random(7).nextBytes(VIDEO);
    }

    @Before
    public void setUp() throws Exception {
        origin.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request without a Range header makes getHeader return null, which
                // String.valueOf turns into "null"; that fails matches() and falls through to the
                // full-body answer.
                Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.getHeader("Range")));
                // Checked before the HEAD branch, so HEAD requests under /gone also get 404.
                if (request.getPath().startsWith("/gone")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (request.getMethod().equals("HEAD")) {
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setHeader("Content-Length", VIDEO.length);
                }
                if (!range.matches()) {
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(VIDEO));
                }
                int from = Integer.parseInt(range.group(1));
                // An open end runs to the last byte, and an explicit end is clamped. For example,
                // "bytes=204800-307199" gives to = 307199, a 102400-byte body and Content-Range
                // "bytes 204800-307199/307200". copyOfRange takes to + 1 because its end is
                // exclusive.
                int to = range.group(2).isEmpty() ? VIDEO.length - 1 : Math.min(VIDEO.length - 1, Integer.parseInt(range.group(2)));
                return new MockResponse().setResponseCode(206).setHeader("Content-Type", "video/mp4")
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + VIDEO.length)
                        .setBody(new Buffer().write(Arrays.copyOfRange(VIDEO, from, to + 1)));
            }
        });
        origin.start();
        url = origin.url("/v.mp4").toString();
        dir = Files.createTempDirectory("proxy").toFile();
        cache = new FileCache(dir, store);
    }

    @After
    public void tearDown() throws Exception {
        origin.shutdown();
    }

    /**
     * Requires at least atLeast bytes, then compares every byte present with the same-length start
     * of VIDEO, so a longer file passes only if all its bytes match.
     */
    private static void assertPrefix(File file, int atLeast) throws Exception {
        byte[] cached = Files.readAllBytes(file.toPath());
        assertTrue("cached " + cached.length, cached.length >= atLeast);
        assertArrayEquals(Arrays.copyOf(VIDEO, cached.length), cached);
    }

    @Test
    public void queuePrefetchCachesTheVideoStartAndStoresItsLength() throws Exception {
        DownloadManager.getInstance(cache).download(url);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for 204800 bytes (200 KiB) to reach the cache file; the loop itself
        // does not fail, but assertPrefix does.
        while (cache.getFile(url).length() < 204800 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertPrefix(cache.getFile(url), 204800);
        // The store keeps the full video length of 307200, not the number of bytes cached, and the
        // origin's Content-Type as value.
        assertEquals(VIDEO.length, store.get(url).length);
        assertEquals("video/mp4", store.get(url).value);
        // a second prefetch of a url cached beyond the limit asks the origin nothing
        Thread.sleep(300);
        // The first pause lets requests from the earlier prefetch finish before counting. 163840
        // is 160 KiB, less than is already cached, and the second pause gives any new request time
        // to reach the origin.
        int requests = origin.getRequestCount();
        DownloadManager.getInstance(cache).enqueueDownload(url, 163840);
        Thread.sleep(300);
        assertEquals(requests, origin.getRequestCount());
    }

    // a failed prefetch leaves the queue, so the next prefetch of the url asks the origin again
    @Test
    public void failedPrefetchLetsTheNextOneAskTheOriginAgain() throws Exception {
        String gone = origin.url("/gone.mp4").toString();
        int[] counts = new int[2];
        for (int i = 0; i < 2; i++) {
            DownloadManager.getInstance(cache).download(gone);
            Thread.sleep(500);
            // Counts after each attempt; the assertion needs the second attempt to reach the
            // origin as well.
            counts[i] = origin.getRequestCount();
        }
        assertTrue(counts[0] + " then " + counts[1], counts[0] > 0 && counts[1] > counts[0]);
    }

    @Test
    public void fetchResumesFromTheCachedLengthWithARangeRequestAndCompletes() throws Exception {
        Files.write(cache.getFile(url).toPath(), Arrays.copyOf(VIDEO, 1000));
        // Asks for one byte more than the video holds; the file must end at exactly 307200, so the
        // fetch stops at the origin's real length.
        cache.fetch(url, VIDEO.length + 1);
        // takeRequest returns requests in arrival order: first a HEAD, then a GET resuming at 1000
        // with an open end.
        assertEquals("HEAD", origin.takeRequest().getMethod());
        assertEquals("bytes=1000-", origin.takeRequest().getHeader("Range"));
        assertPrefix(cache.getFile(url), VIDEO.length);
        assertEquals(VIDEO.length, cache.getFile(url).length());
    }

    @Test
    public void chunkedReaderAsksTheOriginChunkByChunk() throws Exception {
        RangeReader reader = new RangeReader(url, store);
        reader.acceptRanges = true;
        // The Range headers below show requests of 102400 bytes, matching the 100 * 1024 given
        // here, so the 307200-byte video takes exactly three of them, in order.
        reader.writeChunk(url, 100 * 1024);
        reader.open(0);
        byte[] all = new byte[VIDEO.length];
        byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        // read returns -1 at the end. Each read is copied at offset total, so all equals the whole
        // video only if no byte is lost or repeated.
        while ((read = reader.read(buffer)) != -1) {
            System.arraycopy(buffer, 0, all, total, read);
            total += read;
        }
        reader.close();
        assertArrayEquals(VIDEO, all);
        assertEquals("bytes=0-102399", origin.takeRequest().getHeader("Range"));
        assertEquals("bytes=102400-204799", origin.takeRequest().getHeader("Range"));
        assertEquals("bytes=204800-307199", origin.takeRequest().getHeader("Range"));
    }

    // Where the job stops: RangeInfo's request patterns and SqliteStore's table are hidden names.
    @Test
    public void proxyRequestEndsAtTheHiddenRequestPatternAndSqliteStoreAtItsHiddenTable() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", java.net.URI.create(cache.getProxyUrl(url)).getPort())) {
            OutputStream out = socket.getOutputStream();
            // The request line carries the origin url as its path, with bare \n line ends instead
            // of CRLF.
            out.write(("GET /" + url + " HTTP/1.1\nRange: bytes=0-\n\n").getBytes("UTF-8"));
            out.flush();
            // -1 on the first read means the proxy closed the connection without sending any
            // response; the next checks show it neither asked the origin nor stored anything for
            // the url.
            assertEquals(-1, socket.getInputStream().read());
        }
        assertEquals(0, origin.getRequestCount());
        assertNull(store.get(url));
        try {
            // The SQLite-backed store throws a RuntimeException on its first lookup.
            StoreFactory.createSqliteStore(RuntimeEnvironment.getApplication()).get(url);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}

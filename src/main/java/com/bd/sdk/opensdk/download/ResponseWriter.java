/*
 * Writes a response for one proxied request to a socket: first a header built from the RangeInfo
 * and a total length, then the body from the requested offset. sendResponse copies the request's
 * chunkSize and acceptRanges onto the shared RangeReader, then either streams through the
 * inherited read method or opens a separate RangeReader copy at the offset. Progress reported by
 * the base class is passed on to an optional listener, together with the source key and URL.
 */
package com.bd.sdk.opensdk.download;

import android.text.TextUtils;

import com.bd.sdk.opensdk.download.source.DataSource;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

class ResponseWriter extends BaseResponder {
    private final DataSource source;

    private ProgressListener listener;
    /**
     * Shared by every call on this writer; sendResponse overwrites its chunkSize and acceptRanges
     * for each request, so the last request's settings persist.
     */
    private final RangeReader reader;

    public ResponseWriter(RangeReader range, DataSource source) {
        super(range, source);
        this.source = source;
        this.reader = range;
    }

    private String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * With acceptRanges set, any read or write exception reaches the caller. Otherwise exceptions
     * are logged, failureCallback (if set) gets the URL, and the stream is flushed in finally, so
     * the caller returns normally with a shortened body.
     */
    private void streamData(OutputStream out, long sourceOffset) throws ProxyException, IOException {
        byte[] buffer = new byte[8192];
        if (reader.acceptRanges) {
            out.flush();
            int sz;
            while ((sz = read(buffer, sourceOffset, buffer.length)) != -1) {
                out.write(buffer, 0, sz);
                // Advancing the offset by the bytes just read makes each read continue where the
                // previous one ended.
                sourceOffset += sz;
            }
            out.flush();
            return;
        }
        try {
            int readBytes;
            while ((readBytes = read(buffer, sourceOffset, buffer.length)) != -1) {
                out.write(buffer, 0, readBytes);
                sourceOffset += readBytes;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), e);
            try {
                Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + (this.failureCallback != null));
                if (this.failureCallback != null) {
                    Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                    this.failureCallback.onFailure(reader.getUrl());
                }
            } catch (Exception ignore) {
            }
        } finally {
            out.flush();
        }
    }

    // True when there is no known total length, no requested offset, or the offset lies
    // within the source length plus 20% of the total length.
    private boolean isRangeAvailable(RangeInfo info) throws ProxyException {
        long range = reader.length();
        // False when the reader's length is unknown or zero, which makes the check pass whatever
        // the offset.
        boolean toInt = (range > 0);
        long fileSize = source.length();
        // Example: reader length 1000, source length 500; an offset of 650 passes (650 <= 500 +
        // 200) and is streamed, while 800 fails and goes through writeRange.
        return !toInt || !info.hasLength || info.length <= fileSize + range * 0.2f;
    }

    /**
     * Uses the source length once the source is complete, otherwise the reader's length. With an
     * offset, the content length is the total minus the offset: total 1000 and offset 300 give
     * 700, and a range of 300 to 999 of 1000.
     */
    private String buildHeader(RangeInfo range) throws ProxyException {
        String mime = reader.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        long length = source.isCompleted() ? source.length() : reader.length();
        boolean lengthKnown = length >= 0;
        long contentLength = range.hasLength ? length - range.length : length;
        // The range part is added only when both the total and the offset are known; a trailing
        // newline is appended last.
        boolean addRange = lengthKnown && range.hasLength;
        return new StringBuilder()
                .append(range.hasLength ? StringDecoder.decode("") : StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(lengthKnown ? formatString(StringDecoder.decode(""), contentLength) : "")
                .append(addRange ? formatString(StringDecoder.decode(""),
                        range.length, length - 1, length) : "")
                .append(mimeKnown ? formatString(StringDecoder.decode(""), mime) : "")
                .append("\n")
                .toString();

    }

    /**
     * Reads from a new RangeReader built from the shared one, so the shared reader is not moved.
     * The copy is closed in finally even if a read or write fails, but the output is flushed only
     * when the copy finishes normally.
     */
    private void writeRange(OutputStream output, long offset)
            throws ProxyException, IOException {
        int chunk = 8192;
        RangeReader range = new RangeReader(this.reader);
        try {
            range.open(offset);
            byte[] b = new byte[chunk];
            int c;
            while ((c = range.read(b)) != -1) {
                output.write(b, 0, c);
            }
            output.flush();
        } finally {
            range.close();
        }
    }

    /**
     * Anything thrown by the listener is swallowed, so a failing listener cannot interrupt the
     * transfer.
     */
    @Override
    protected void onProgress(int progress) {
        try {
            if (this.listener != null) {
                this.listener.onProgress(source.key, reader.getUrl(), progress);
            }
        } catch (Throwable ignore) {
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The header is written before the body. The output is buffered and neither it nor the socket
     * is closed here; flushing is left to the branch that runs.
     */
    public void sendResponse(RangeInfo rangeInfo, Socket socket) throws ProxyException, IOException {
        OutputStream output = new BufferedOutputStream(socket.getOutputStream());
        output.write(buildHeader(rangeInfo).getBytes(StringDecoder.decode("")));
        long offset = rangeInfo.length;
        // These must be copied before the branch, because streamData reads reader.acceptRanges to
        // choose its error handling.
        this.reader.chunkSize = rangeInfo.chunkSize;
        this.reader.acceptRanges = rangeInfo.acceptRanges;
        if (isRangeAvailable(rangeInfo)) {
            streamData(output, offset);
        } else {
            writeRange(output, offset);
        }
    }

    /**
     * Hands the chunk to the shared reader.
     */
    public void writeChunk(String url, int data) {
        if (reader != null) {
            reader.writeChunk(url, data);
        }
    }
}

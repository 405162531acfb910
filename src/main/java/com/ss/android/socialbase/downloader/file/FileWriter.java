/*
 * Writes download data to a file through a buffered stream that wraps the same descriptor as a
 * RandomAccessFile, so seek, truncate and write all act on one open file. Written bytes stay in
 * the buffer until flushAndSync flushes them and forces the descriptor to storage. close shuts the
 * stream and then the random access file, even when the first close throws.
 */
package com.ss.android.socialbase.downloader.file;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.exception.DownloadException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileWriter {
    private RandomAccessFile randomAccessFile;
    private FileDescriptor fileDescriptor;
    private BufferedOutputStream outputStream;

    public FileWriter(File file) throws DownloadException {
        try {
            randomAccessFile = new RandomAccessFile(file, StringDecoder.decode("FV0="));
            fileDescriptor = randomAccessFile.getFD();

            outputStream =
                    new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
        } catch (IOException e) {
            // Any failure to open the file or get its descriptor is rethrown as DownloadException
            // code 1039.
            throw new DownloadException(1039, e);
        }
    }

    public void flushAndSync() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    /**
     * Bytes still in the buffer are written at whatever position the file has when they are
     * flushed, so flush before seeking.
     */
    public void seek(long offset) throws IOException {
        randomAccessFile.seek(offset);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        outputStream.write(buffer, offset, length);
    }

    public void close() throws IOException {
        try {
            outputStream.close();
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }

    public void truncate(long newLength) throws IOException {
        randomAccessFile.setLength(newLength);
    }
}

/*
 * Static helpers for the downloader: they build request headers for byte ranges, pick a file name
 * from a response header or a digest of the URL, and move, copy, verify and delete task files.
 * Failures are folded into DownloadException codes by rethrowAsDownloadException, which the
 * file-copy path also uses. Many file operations read a DownloadInfo's save and target directory
 * and name pairs, so these pairs decide which files renames, deletes and checks touch. Process
 * identity is worked out once and kept in a static cache. The two regex patterns are compiled
 * lazily into static fields.
 */
package com.ss.android.socialbase.downloader.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.constants.FileCheckResult;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.FileWriter;
import com.ss.android.socialbase.downloader.file.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadConfig;
import com.ss.android.socialbase.downloader.log.DownloadLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

public class DownloadUtils {
    private static final String LOG_TAG = "";
    /**
     * Lowercase digits indexed by a 4-bit value; bytesToHex reads it once for each half of a byte.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Filled by getProcessName on its first non-empty result; an empty or null result is not kept,
     * so the next call looks it up again.
     */
    private static String cachedProcessName;
    /**
     * Compiled on first use by extractFileNameFromHeader and then reused; the fallback pattern is
     * only compiled when this one finds no match.
     */
    private static Pattern sizePattern = null;
    private static Pattern fallbackSizePattern = null;

    public static long getMaxFileSize() {
        // 2^31 bytes, which is one more than Integer.MAX_VALUE.
        return 2147483648L;
    }

    /**
     * Returns -1 for a null config, a missing or empty header, or a value Long.parseLong rejects,
     * so callers can test the result with isUnknownLength.
     */
    public static long getLongFromConfig(DownloadConfig config) {
        if (config == null) {
            return -1;
        } else {
            String raw = config.getResponseHeader(StringDecoder.decode(""));
            if (TextUtils.isEmpty(raw)) {
                return -1;
            } else {
                try {
                    return Long.parseLong(raw);
                } catch (NumberFormatException nfe) {
                    return -1;
                }
            }
        }
    }

    /**
     * Adds getRemainingBytes of each segment; an empty list gives 0 and a null list throws
     * NullPointerException.
     */
    public static long sumChunkLengths(List<DownloadSegment> segments) {
        long total = 0;
        for (DownloadSegment seg : segments) {
            total += seg.getRemainingBytes();
        }
        return total;
    }

    /**
     * Tries the main pattern, then the fallback, and returns capture group 1 of the first match
     * found. Any exception is swallowed and gives null, for example one from a pattern with no
     * group 1.
     */
    private static String extractFileNameFromHeader(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }

        try {
            if (sizePattern == null) {
                sizePattern = Pattern.compile(StringDecoder.decode(""));
            }
            Matcher matcher = sizePattern.matcher(contentDisposition);
            if (matcher.find()) {
                return matcher.group(1);
            }

            if (fallbackSizePattern == null) {
                fallbackSizePattern = Pattern.compile(StringDecoder.decode(""));
            }
            matcher = fallbackSizePattern.matcher(contentDisposition);
            if (matcher.find()) {
                return matcher.group(1);
            }

            return null;
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * The header value goes through extractFileNameFromHeader and lastPathSegment. If no usable
     * name is left, the hex digest of the URL from computeMd5 is used instead, so the same URL
     * always maps to the same name. That fallback is null when the URL is empty.
     */
    public static String resolveFileName(DownloadConfig config, String url) {
        String disposition = config.getResponseHeader(StringDecoder.decode(""));
        String fromHeader = extractFileNameFromHeader(disposition);
        if (fromHeader != null) {
            fromHeader = lastPathSegment(fromHeader);
        }

        if (TextUtils.isEmpty(fromHeader)) {
            return computeMd5(url);
        }
        return fromHeader;
    }

    /**
     * Keeps only the text after the last '/' or '\\', for example "a/b\\c.apk" gives "c.apk". "."
     * and ".." are rejected with null. A trailing separator gives "", which resolveFileName also
     * treats as no name.
     */
    private static String lastPathSegment(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = cut >= 0 ? name.substring(cut + 1) : name;
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * Returns null for a null or empty url; otherwise the url is the only argument passed to the
     * format string.
     */
    public static String formatMessage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return String.format(StringDecoder.decode(""), url);
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
        return bytesToHex(data, 0, data.length);
    }

    /**
     * Writes two chars per byte, high half first. For example the byte 0xAB is 171: 171 >> 4 = 10
     * gives 'a' and 171 & 0xf = 11 gives 'b'. The & 0xFF turns a negative byte such as -1 into
     * 255, giving "ff", instead of a negative index.
     */
    public static String bytesToHex(byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
        if (offset < 0 || offset + length > data.length) {
            throw new IndexOutOfBoundsException();
        }

        char[] hex = new char[length * 2];
        int idx = 0;
        for (int i = 0; i < length; i++) {
            int value = data[offset + i] & 0xFF;
            hex[idx++] = HEX_DIGITS[value >> 4];
            hex[idx++] = HEX_DIGITS[value & 0xf];
        }
        return new String(hex, 0, hex.length);
    }

    /**
     * Returns a new list, so baseHeaders itself is never changed. Null entries of baseHeaders are
     * dropped. The header carrying ifRangeValue is added only when that value is non-empty. A
     * fixed header and the range header are always appended last, in that order.
     */
    public static List<HttpHeader> buildRangeHeaders(List<HttpHeader> baseHeaders, String ifRangeValue, long from, long to) {
        List<HttpHeader> headers = new ArrayList<HttpHeader>();

        if (baseHeaders != null && baseHeaders.size() > 0) {
            for (HttpHeader hdr : baseHeaders) {
                if (hdr != null) {
                    headers.add(hdr);
                }
            }
        }

        if (!TextUtils.isEmpty(ifRangeValue)) {
            headers.add(new HttpHeader(StringDecoder.decode(""), ifRangeValue));
        }

        headers.add(new HttpHeader(StringDecoder.decode(""), StringDecoder.decode("")));
        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + from + StringDecoder.decode("") + to);

        String rangeExpr;
        // A to of 0 is read as having no end, so only from is formatted. For example from=100,
        // to=0 uses the one-argument form, while from=100, to=199 uses the two-argument form.
        if (to == 0L) {
            rangeExpr = String.format(StringDecoder.decode(""), String.valueOf(from));
        } else {
            rangeExpr = String.format(StringDecoder.decode(""), String.valueOf(from), String.valueOf(to));
        }

        headers.add(new HttpHeader(StringDecoder.decode(""), rangeExpr));
        return headers;
    }

    /**
     * The chunk's downloaded-byte count is passed as the start and its end offset as the end, so a
     * chunk whose end offset is 0 gets the open-ended form.
     */
    public static List<HttpHeader> buildChunkHeaders(List<HttpHeader> base, String ifRange, DownloadSegment chunk) {
        return buildRangeHeaders(base, ifRange, chunk.getDownloadedBytes(), chunk.getEndOffset());
    }

    /**
     * Removes both the saved file and the target file; each deleteFile call does nothing for an
     * empty directory or name, or a missing file.
     */
    public static void deleteTaskFiles(DownloadInfo dl) {
        if (dl == null) {
            return;
        }

        deleteFile(dl.getSaveDir(), dl.getName());
        deleteFile(dl.getTargetDir(), dl.getTargetName());
    }

    /**
     * Renames within the save directory from existingName to the task's current name. It returns
     * quietly on null info, an empty name or an unchanged name. Any existing file at the
     * destination must be deleted first, otherwise code 1037 is thrown. A failed rename or copy
     * gives code 1001.
     */
    public static void renameTaskFile(DownloadInfo dl, String existingName) throws DownloadException {
        if (dl == null || TextUtils.isEmpty(existingName) || existingName.equals(dl.getName())) {
            return;
        }

        File source = new File(dl.getSaveDir(), existingName);
        File dest = new File(dl.getSaveDir(), dl.getName());

        if (dest.exists()) {
            if (!dest.delete()) {
                throw new DownloadException(1037, StringDecoder.decode(""));
            }
        }

        boolean moved = renameFile(source, dest);
        if (!moved) {
            throw new DownloadException(1001, String.format(StringDecoder.decode(""), dl.getSaveDir(), existingName, dl.getSaveDir(), dl.getName()));
        }
    }

    /**
     * skipCheck true always gives false. With an empty expected hash, verifyFileHash reports
     * VALID, so an existing file then counts as complete. An OutOfMemoryError while hashing is
     * caught and gives false.
     */
    public static boolean isTaskFileComplete(DownloadInfo dl, boolean skipCheck, String md5) {
        if (skipCheck) {
            return false;
        } else if (!TextUtils.isEmpty(dl.getSaveDir()) && !TextUtils.isEmpty(dl.getName())) {
            try {
                File f = new File(dl.getSaveDir(), dl.getName());
                if (f.exists()) {
                    FileCheckResult result = verifyFileHash(dl.getSaveDir(), dl.getName(), md5);
                    if (result == FileCheckResult.VALID) {
                        return true;
                    }
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Never returns normally: every branch throws, and the catch rethrows through sneakyThrow so
     * checked DownloadExceptions escape without a throws clause. An existing DownloadException
     * keeps its code and only gains the prefix. The order of checks decides the code, because a
     * message may match more than one classifier. Only IOExceptions that match none of the earlier
     * checks reach 1006 or 1023; every other unmatched throwable gets 1000.
     */
    public static void rethrowAsDownloadException(Throwable err, String prefix) {
        try {
            prefix = prefix == null ? "" : prefix;
            if (err instanceof DownloadException) {
                DownloadException de = (DownloadException) err;
                de.setDescription(prefix + StringDecoder.decode("") + de.getDescription());
                throw de;
            } else if (err instanceof SSLHandshakeException) {
                throw new DownloadException(1011, buildErrorMessage(err, prefix));
            } else if (isTimeoutError(err)) {
                throw new DownloadException(1048, buildErrorMessage(err, prefix));
            } else if (isNoSpaceError(err)) {
                // The 412 and 416 statuses set here are the two values isRangeNotSatisfiable tests
                // for.
                throw new HttpStatusException(1004, 412, buildErrorMessage(err, prefix));
            } else if (isRangeError(err)) {
                throw new HttpStatusException(1004, 416, buildErrorMessage(err, prefix));
            } else if (isForbiddenError(err)) {
                throw new DownloadException(1047, buildErrorMessage(err, prefix));
            } else if (isConnectionError(err)) {
                throw new DownloadException(1049, buildErrorMessage(err, prefix));
            } else if (isDiskError(err)) {
                throw new DownloadException(1041, buildErrorMessage(err, prefix));
            } else if (!(err instanceof IOException)) {
                throw new DownloadException(1000, buildErrorMessage(err, prefix));
            } else if (isFileIoError(err)) {
                throw new DownloadException(1006, buildErrorMessage(err, prefix));
            } else {
                throw new DownloadException(1023, buildErrorMessage(err, prefix));
            }
        } catch (DownloadException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isPartialOrOk(int code) {
        return code == 206 || code == 1;
    }

    public static boolean isRetryableFileMissing(int error, String saveDir, String name) {
        // True only for error -3 when the file is absent; an empty directory or name also counts
        // as absent, because fileExists returns false for those.
        return error == -3 && !fileExists(saveDir, name);
    }

    public static boolean isUnknownLength(long len) {
        return len == -1L;
    }

    public static boolean isSegmentWorthSplitting(long remaining, long speed) {
        // Both limits are strict: remaining must be more than 65536 bytes (64 KiB) and speed more
        // than 500.
        return remaining > 65536L && speed > 500L;
    }

    /**
     * Any exception, including a failed cast of the service object, gives false. The active
     * network must also be available and of type TYPE_WIFI.
     */
    public static boolean isWifiConnected(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(StringDecoder.decode(""));
            if (cm == null) {
                return false;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable() && ConnectivityManager.TYPE_WIFI == info.getType();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A null context or an empty permission name gives false without asking the system.
     */
    public static boolean hasPermission(Context ctx, String perm) {
        if (ctx != null && !TextUtils.isEmpty(perm)) {
            return ctx.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static boolean isUserCancelled(DownloadException err) {
        return err != null && err.getCode() == 1051;
    }

    /**
     * A move here is a copy that keeps the source's modification time. copyFile itself never
     * deletes the source, so renameFile does that step.
     */
    public static boolean moveFile(File src, File dst) {
        return copyFile(src, dst, true);
    }

    /**
     * Returns false for null arguments, a missing or directory source, or a source and destination
     * with the same canonical path. A parent directory that can't be created gives
     * DownloadException 1053, which the first catch rethrows unchanged. Any other throwable, such
     * as the IOException for an undeletable read-only destination, is reclassified by
     * rethrowAsDownloadException.
     */
    public static boolean copyFile(File src, File dst, boolean preserveTime) {
        try {
            if (src != null && dst != null) {
                if (!src.exists()) {
                    return false;
                } else if (src.isDirectory()) {
                    return false;
                } else if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
                    return false;
                } else {
                    File parentDir = dst.getParentFile();
                    // mkdirs returns false when the directory already exists, so isDirectory is
                    // checked before treating this as a failure.
                    if (parentDir != null && !parentDir.mkdirs() && !parentDir.isDirectory()) {
                        throw new DownloadException(1053, StringDecoder.decode("") + parentDir + StringDecoder.decode(""));
                    } else {
                        if (dst.exists() && !dst.canWrite()) {
                            if (!dst.delete()) {
                                throw new IOException(StringDecoder.decode("") + dst + StringDecoder.decode(""));
                            }
                        }

                        copyFileContents(src, dst, preserveTime);
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (DownloadException de) {
            // Caught before Throwable so that a DownloadException raised here is not passed
            // through rethrowAsDownloadException, which would add a prefix to its description.
            throw sneakyThrow(de);
        } catch (Throwable err) {
            rethrowAsDownloadException(err, StringDecoder.decode(""));
            return false;
        }
    }

    @TargetApi(19)
    private static void copyFileContents(File src, File dst, boolean preserveTime) throws IOException {
        // Each stream and channel is closed in its own finally. When an error is already in
        // flight, close failures are dropped so that the first error is the one thrown.
        if (dst.exists() && dst.isDirectory()) {
            throw new IOException(StringDecoder.decode("") + dst + StringDecoder.decode(""));
        } else {
            FileInputStream fis = new FileInputStream(src);
            Throwable fisError = null;
            try {
                FileChannel in = fis.getChannel();
                Throwable inError = null;

                try {
                    FileOutputStream fos = new FileOutputStream(dst);
                    Throwable fosError = null;

                    try {
                        FileChannel out = fos.getChannel();
                        Throwable outError = null;

                        try {
                            long size = in.size();

                            // copy in blocks of at most 30 MiB
                            long chunkSize = 31457280L;
                            long count;
                            // For example, a 70 MiB source is copied as 30, 30 and 10 MiB blocks.
                            // A transfer of 0 bytes stops the loop, and the length check below
                            // turns such a short copy into an IOException.
                            for (long pos = 0L; pos < size; pos += count) {
                                long copyAmount = size - pos > chunkSize ? chunkSize : size - pos;
                                count = out.transferFrom(in, pos, copyAmount);
                                if (count == 0L) {
                                    break;
                                }
                            }
                        } catch (Throwable e) {
                            outError = e;
                            throw e;
                        } finally {
                            if (out != null) {
                                if (outError != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable e2) {
                                        // the original error is rethrown
                                    }
                                } else {
                                    out.close();
                                }
                            }

                        }
                    } catch (Throwable e) {
                        fosError = e;
                        throw e;
                    } finally {
                        if (fos != null) {
                            if (fosError != null) {
                                try {
                                    fos.close();
                                } catch (Throwable e2) {
                                    // the original error is rethrown
                                }
                            } else {
                                fos.close();
                            }
                        }

                    }
                } catch (Throwable e) {
                    inError = e;
                    throw e;
                } finally {
                    if (in != null) {
                        if (inError != null) {
                            try {
                                in.close();
                            } catch (Throwable e2) {
                                // the original error is rethrown
                            }
                        } else {
                            in.close();
                        }
                    }

                }
            } catch (Throwable e) {
                fisError = e;
                throw e;
            } finally {
                if (fis != null) {
                    if (fisError != null) {
                        try {
                            fis.close();
                        } catch (Throwable e2) {
                            // the original error is rethrown
                        }
                    } else {
                        fis.close();
                    }
                }
            }

            // Lengths are compared only after all channels are closed. The modification time is
            // copied only when the sizes match.
            long srcLen = src.length();
            long dstLen = dst.length();
            if (srcLen != dstLen) {
                throw new IOException(StringDecoder.decode("") + src + StringDecoder.decode("") + dst + StringDecoder.decode("") + srcLen + StringDecoder.decode("") + dstLen);
            } else {
                if (preserveTime) {
                    dst.setLastModified(src.lastModified());
                }
            }
        }
    }

    private static String buildErrorMessage(Throwable err, String prefix) {
        // A null prefix leaves out the separator; rethrowAsDownloadException always passes a
        // non-null prefix.
        return prefix == null ? throwableToString(err) : prefix + StringDecoder.decode("") + throwableToString(err);
    }

    /**
     * Returns "" for null. If toString itself throws, its trace is printed and a fixed string is
     * returned, so callers always get non-null text.
     */
    public static String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            try {
                return throwable.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                return StringDecoder.decode("");
            }
        }
    }

    /**
     * A SocketTimeoutException matches by type; any other throwable matches if its toString
     * contains either of two markers.
     */
    public static boolean isTimeoutError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return err instanceof SocketTimeoutException || !TextUtils.isEmpty(errStr) && (errStr.contains(StringDecoder.decode("")) || errStr.contains(StringDecoder.decode("")));
    }

    /**
     * Like the other text classifiers, this only searches throwableToString(err) for a marker, so
     * it depends on the exception's message and not on its type.
     */
    public static boolean isNoSpaceError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    public static boolean isNetworkUnavailable(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && (errStr.contains(StringDecoder.decode("")) || errStr.contains(StringDecoder.decode("")));
    }

    public static boolean isConnectionError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    public static boolean isDiskError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    /**
     * On API 18 and later the byte count comes directly from StatFs. Before that, the block count
     * is cast to long before multiplying, so that for example 1,000,000 blocks of 4096 bytes
     * (4,096,000,000) does not overflow int. An IllegalArgumentException from StatFs maps to 1050;
     * anything else maps to 1052.
     */
    public static long getAvailableSpace(String path) throws DownloadException {
        try {
            StatFs stat = new StatFs(path);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBytes() : (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (IllegalArgumentException err) {
            throw new DownloadException(1050, err);
        } catch (Throwable err) {
            throw new DownloadException(1052, err);
        }
    }

    public static boolean isRangeError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    private static boolean isFileIoError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    /**
     * First it looks for the current pid among running processes, and any exception there falls
     * through to readProcessCmdline. The result is cached whichever source supplied it, but a null
     * or empty result is looked up again on the next call.
     */
    public static String getProcessName(Context ctx) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        } else {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) ctx.getSystemService(StringDecoder.decode(""));
                if (am != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : am.getRunningAppProcesses()) {
                        if (proc.pid == pid) {
                            if (DownloadLogger.isDebugEnabled()) {
                                DownloadLogger.debugTagged(StringDecoder.decode(""), StringDecoder.decode("") + proc.processName);
                            }
                            cachedProcessName = proc.processName;
                            return cachedProcessName;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            cachedProcessName = readProcessCmdline();
            return cachedProcessName;
        }
    }

    /**
     * A name containing the marker is never treated as main. Otherwise the name must equal the
     * package name exactly.
     */
    public static boolean isMainProcess() {
        String procName = getProcessName(DownloadRuntime.getAppContext());
        if (procName != null && procName.contains(StringDecoder.decode(""))) {
            return false;
        } else {
            return procName != null && procName.equals(DownloadRuntime.getAppContext().getPackageName());
        }
    }

    /**
     * Reading stops at end of stream (-1) or at the first NUL char (0), so only the first
     * NUL-terminated entry is kept. Any failure gives null, and the reader is closed in all cases.
     */
    private static String readProcessCmdline() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(StringDecoder.decode("") + android.os.Process.myPid() + StringDecoder.decode("")), StringDecoder.decode("")));
            StringBuilder sb = new StringBuilder();

            int ch;
            while ((ch = br.read()) > 0) {
                sb.append((char) ch);
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debugTagged(StringDecoder.decode(""), StringDecoder.decode("") + sb.toString());
            }
            return sb.toString();
        } catch (Throwable err) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    // Ignore exception
                }
            }
        }
    }

    public static String joinPath(String dir, String name) {
        // Returns null if either part is empty; otherwise the format gets dir, the platform
        // separator and name, in that order.
        return !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name) ? String.format(StringDecoder.decode(""), dir, File.separator, name) : null;
    }

    /**
     * An empty expected hash is VALID without even checking that the file exists. Otherwise the
     * outcomes are FILE_MISSING, HASH_EMPTY when no digest could be computed, and HASH_MISMATCH
     * when the digest differs; the comparison is case-sensitive.
     */
    public static FileCheckResult verifyFileHash(String dir, String name, String expectedHash) {
        if (TextUtils.isEmpty(expectedHash)) {
            return FileCheckResult.VALID;
        } else {
            File f = new File(dir, name);
            if (!f.exists()) {
                return FileCheckResult.FILE_MISSING;
            } else {
                String actualHash = DigestUtils.getFileDigest(f);
                if (TextUtils.isEmpty(actualHash)) {
                    return FileCheckResult.HASH_EMPTY;
                } else if (!actualHash.equals(expectedHash)) {
                    return FileCheckResult.HASH_MISMATCH;
                } else {
                    return FileCheckResult.VALID;
                }
            }
        }
    }

    /**
     * Errors: empty arguments give 1021 and an existing directory at the path gives 1035. An
     * existing file is reused without being truncated, and only a missing file is created.
     */
    public static FileWriter createTargetFile(String dir, String name) throws DownloadException {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File f = new File(dir, name);
            if (f.exists() && f.isDirectory()) {
                throw new DownloadException(1035, new IOException(String.format(StringDecoder.decode(""), dir, f.isDirectory())));
            } else {
                if (!f.exists()) {
                    try {
                        File parent = new File(dir);
                        if (parent.exists() && parent.isDirectory()) {
                            // Parent directory exists
                        } else {
                            // A non-directory at the parent path is deleted before 1031 is thrown,
                            // so a later call can create the directory in its place.
                            if (parent.exists()) {
                                parent.delete();
                                throw new DownloadException(1031, StringDecoder.decode(""));
                            }

                            if (!parent.mkdirs()) {
                                throw new DownloadException(1030, StringDecoder.decode(""));
                            }
                        }

                        f.createNewFile();
                    } catch (IOException err) {
                        throw new DownloadException(1036, err);
                    }
                }

                return new FileWriter(f);
            }
        } else {
            throw new DownloadException(1021, new IOException(StringDecoder.decode("")));
        }
    }

    public static boolean isMainThread() {
        // A thread with no Looper has a null myLooper, so it is never counted as the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean fileExists(String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File f = new File(dir, name);
            return f.exists();
        } else {
            return false;
        }
    }

    /**
     * Does nothing for an empty directory or name or a missing file; the result of delete is not
     * checked.
     */
    public static void deleteFile(String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File f = new File(dir, name);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Returns null for null or empty input and for any exception, such as an unknown algorithm or
     * charset. Otherwise it returns the digest as lowercase hex from bytesToHex.
     */
    public static String computeMd5(String input) {
        try {
            if (input != null && input.length() != 0) {
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(""));
                md.update(input.getBytes(StringDecoder.decode("")));
                return bytesToHex(md.digest());
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An HttpStatusException with status 403 matches directly. Any throwable, whatever its type,
     * also matches when its text contains the second marker.
     */
    public static boolean isForbiddenError(Throwable err) {
        if (err == null) {
            return false;
        }
        String errStr = throwableToString(err);
        if (err instanceof HttpStatusException) {
            HttpStatusException httpErr = (HttpStatusException) err;
            if (httpErr.getStatusCode() == 403 || !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""))) {
                return true;
            }
        }
        return !TextUtils.isEmpty(errStr) && errStr.contains(StringDecoder.decode(""));
    }

    /**
     * Prefers second: ("a", "b") gives "b" and ("a", "") gives "a". Null is returned only when
     * both are empty.
     */
    public static String chooseNonEmpty(String first, String second) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return null;
        } else {
            return !TextUtils.isEmpty(second) ? second : first;
        }
    }

    /**
     * Printable ASCII 32 to 126 is copied as is. Every other char, including tab (9) and all
     * non-ASCII, is passed as an int to the format string. A null input throws
     * NullPointerException.
     */
    public static String escapeNonPrintable(String input) {
        StringBuilder sb = new StringBuilder();
        int len = input.length();

        for (int i = 0; i < len; ++i) {
            char ch = input.charAt(i);
            if (ch > 31 && ch < 127) {
                sb.append(ch);
            } else {
                sb.append(String.format(StringDecoder.decode(""), (int) ch));
            }
        }

        return sb.toString();
    }

    /**
     * Moves the file from the target directory and name to the save directory and name. An
     * existing destination that cannot be deleted gives 1037; a failed rename or copy gives 1038.
     */
    public static void moveTempToTarget(DownloadInfo dl) throws DownloadException {
        if (dl == null) {
            return;
        }

        File source = new File(dl.getTargetDir(), dl.getTargetName());
        File dest = new File(dl.getSaveDir(), dl.getName());

        if (dest.exists()) {
            if (!dest.delete()) {
                throw new DownloadException(1037, StringDecoder.decode(""));
            }
        }

        boolean moved = renameFile(source, dest);
        if (!moved) {
            throw new DownloadException(1038, String.format(StringDecoder.decode(""), dl.getTargetDir(), dl.getTargetName(), dl.getSaveDir(), dl.getName()));
        }
    }

    // Tries a plain rename first; falls back to copying and deleting the source.
    public static boolean renameFile(File src, File dst) {
        // If the rename fails, moveFile copies the file, which may throw a DownloadException. The
        // source delete then runs and any error from it is only printed.
        boolean renamed = src.renameTo(dst);
        if (!renamed) {
            renamed = moveFile(src, dst);
            try {
                src.delete();
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        return renamed;
    }

    public static boolean isSuccessCode(int code) {
        // Note that 206 is not accepted here, unlike isOkOrPartial.
        return code == 200 || code == 201 || code == 0;
    }

    public static boolean isOkOrPartial(int code) {
        return code == 206 || code == 200;
    }

    public static boolean isCurrentProcessMain() {
        String procName = getProcessName(DownloadRuntime.getAppContext());
        String pkgName = DownloadRuntime.getAppContext().getPackageName();
        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + pkgName + StringDecoder.decode("") + procName);
        // Unlike isMainProcess, this requires the process name to equal the package name plus a
        // fixed suffix.
        return procName != null && procName.equals(DownloadRuntime.getAppContext().getPackageName() + StringDecoder.decode(""));
    }

    /**
     * True only for an HttpStatusException with status 412 or 416, the two statuses
     * rethrowAsDownloadException assigns under code 1004.
     */
    public static boolean isRangeNotSatisfiable(DownloadException err) {
        if (err instanceof HttpStatusException) {
            HttpStatusException httpErr = (HttpStatusException) err;
            return httpErr.getStatusCode() == 412 || httpErr.getStatusCode() == 416;
        } else {
            return false;
        }
    }

    public static boolean isTaskComplete(DownloadInfo dl) {
        // The skip flag and expected hash both come from dl, so a null dl throws
        // NullPointerException here.
        return isTaskFileComplete(dl, dl.isSkipCheck(), dl.getMd5());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the throwable is thrown as it is. The
        // declared RuntimeException return only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}

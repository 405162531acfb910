/*
 * Holds the state of one download task (source URL, save location, progress counters, status
 * values, retry and candidate-URL settings) and moves it between a SQLite row, an Android Parcel
 * and the in-memory object. A row is read by the Cursor constructor and written either by binding
 * 29 values to a prepared statement or by building ContentValues, both in the same field order.
 * The Parcel path writes and reads a larger field set in one fixed sequence. Progress lives in an
 * AtomicInteger status and an AtomicLong byte count, and the getters treat both as zero when
 * absent. The Builder assembles a new task, and helper predicates combine these fields with
 * file-system checks and DownloadDao segment data to decide whether a partial file can be resumed.
 */
package com.ss.android.socialbase.downloader.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.constants.ByteCheckStatus;
import com.ss.android.socialbase.downloader.constants.FileCheckResult;
import com.ss.android.socialbase.downloader.constants.PriorityLevel;
import com.ss.android.socialbase.downloader.constants.StatusChecker;
import com.ss.android.socialbase.downloader.constants.StatusCode;
import com.ss.android.socialbase.downloader.constants.TaskState;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadInfo implements Parcelable {
    /**
     * Parcel factory; createFromParcel routes through create to the protected Parcel constructor,
     * which applies the shared defaults before reading.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR;
    private String appVersion;
    /**
     * Zero means no id has been assigned yet; getDownloadId fills it lazily from DownloadRuntime.
     */
    private int downloadId;
    private String name;
    private String title;
    private String downloadUrl;
    private String saveDir;
    private String saveName;
    /**
     * Status and downloaded byte count are held in atomics so set and add happen as single atomic
     * operations. Both stay null after the no-argument constructor until a setter creates them,
     * and the getters read null as 0.
     */
    private AtomicInteger status;
    private AtomicLong downloadedBytes;
    private StatusCode statusCode;
    private long totalBytes;
    private String mimeType;
    private boolean networkRequired;
    private String md5;
    private List<HttpHeader> headers;
    private String[] chunkUrls;
    private int[] chunkSizes;
    private int threadCount;
    /**
     * Configured retry budget; retryCount is derived from it by setRetryCount rather than set
     * directly.
     */
    private int retryTimes;
    private boolean retryable;
    private boolean dirty;
    /**
     * Running index used by bindToStatement; after a full bind it equals the number of bound
     * values, 29.
     */
    private int bindCount;
    /**
     * Raw stored value; getMinChunkSize raises anything below 1000 to 1000.
     */
    private int minChunkSize;
    /**
     * Walked by advanceCandidate using currentIndex, with indexActive recording that walking has
     * started.
     */
    private List<String> candidateUrls;
    private String tag;
    private boolean followRedirect;
    private String cookie;
    private String userAgent;
    private boolean https;
    private boolean fromCache;
    private boolean cached;
    private long duration;
    private int retryCount;
    /**
     * Persisted as its ordinal, both in the database row and in the Parcel.
     */
    private TaskState statusType;
    private boolean reserved;
    /**
     * Defaults to 1 in every constructor; syncDownloadedBytes only consults segments when it
     * exceeds 1.
     */
    private int chunkCount;
    private boolean indexActive;
    private int currentIndex;
    private boolean chunked;
    private int errorCode;
    private boolean resumable;
    private boolean supportPartial;
    private boolean paused;
    private PriorityLevel priority;
    private String extra;
    /**
     * Besides being parceled, this value is read only by getTimeout and as the divisor in
     * calcChunkSize.
     */
    private int timeout;
    /**
     * Uptime in milliseconds from markStartTime; 0 means timing never started, and updateDuration
     * then does nothing.
     */
    private long startTime;
    /**
     * Accumulates error detail text through setErrorDetail; only the Parcel read replaces its
     * content.
     */
    private StringBuffer responseBuffer;
    private boolean redirected;
    private boolean resumeSupported;
    private boolean forceRedownload;
    private boolean silent;
    private boolean retryPending;
    /**
     * Used by getEffectiveUrl, which returns the first entry when status is 8 and no candidate is
     * active.
     */
    private List<String> backupUrls;
    private boolean lowPriority;
    private boolean verify;
    private String networkQuality;
    private ByteCheckStatus byteCheckStatus;

    static {
        CREATOR = new Parcelable.Creator<DownloadInfo>() {

            public DownloadInfo create(Parcel parcel) {
                return new DownloadInfo(parcel);
            }

            @Override
            public DownloadInfo[] newArray(int size) {
                return new DownloadInfo[size];
            }

            @Override
            public DownloadInfo createFromParcel(Parcel parcel) {
                return this.create(parcel);
            }

        };
    }

    /**
     * Applies the defaults shared by all constructors; status and downloadedBytes stay null here,
     * which the getters and setters tolerate.
     */
    public DownloadInfo() {
        this.reserved = false;
        this.statusType = TaskState.NONE;
        this.chunkCount = 1;
        this.resumable = true;
        this.supportPartial = true;
        this.statusCode = StatusCode.NONE;
        this.priority = PriorityLevel.NORMAL;
    }

    /**
     * Each column is looked up by name and read only if present (index not -1), so a row lacking a
     * column leaves that field at its default. Only status and downloaded bytes get an explicit
     * zero fallback.
     */
    public DownloadInfo(Cursor cursor) {
        this.reserved = false;
        this.statusType = TaskState.NONE;
        this.chunkCount = 1;
        this.resumable = true;
        this.supportPartial = true;
        this.statusCode = StatusCode.NONE;
        this.priority = PriorityLevel.NORMAL;
        // A null cursor yields an object with only the defaults, with status and downloadedBytes
        // left null.
        if (cursor != null) {
            // All the reads share one try block, so an exception from any column stops the reading
            // there. Fields read before it keep their values and the rest keep their defaults.
            try {
                int columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.downloadId = cursor.getInt(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.name = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.title = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.downloadUrl = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.saveDir = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.saveName = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.chunkCount = cursor.getInt(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.status = new AtomicInteger(cursor.getInt(columnIndex));
                } else {
                    this.status = new AtomicInteger(0);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.downloadedBytes = new AtomicLong(cursor.getLong(columnIndex));
                } else {
                    this.downloadedBytes = new AtomicLong(0L);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.totalBytes = cursor.getLong(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.mimeType = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    // This flag and the others read with != 0 accept any non-zero value, while the
                    // ones below compared with == 1 treat values such as 2 or -1 as false.
                    this.networkRequired = cursor.getInt(columnIndex) != 0;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.retryable = cursor.getInt(columnIndex) != 0;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.retryTimes = cursor.getInt(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.md5 = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.tag = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.chunked = cursor.getInt(columnIndex) != 0;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.errorCode = cursor.getInt(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    // A stored 0 turns off resumable, which otherwise defaults to true; a missing
                    // column keeps the default.
                    this.resumable = cursor.getInt(columnIndex) == 1;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.supportPartial = cursor.getInt(columnIndex) == 1;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.followRedirect = cursor.getInt(columnIndex) == 1;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.duration = cursor.getLong(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.cookie = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.userAgent = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.https = cursor.getInt(columnIndex) == 1;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.retryCount = cursor.getInt(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    // The column index variable is reused to hold the stored ordinal. WAITING,
                    // RESUMED and CANCELED are matched, and any other value, including an
                    // out-of-range one, becomes NONE.
                    columnIndex = cursor.getInt(columnIndex);
                    if (columnIndex == TaskState.WAITING.ordinal()) {
                        this.statusType = TaskState.WAITING;
                    } else if (columnIndex == TaskState.RESUMED.ordinal()) {
                        this.statusType = TaskState.RESUMED;
                    } else if (columnIndex == TaskState.CANCELED.ordinal()) {
                        this.statusType = TaskState.CANCELED;
                    } else {
                        this.statusType = TaskState.NONE;
                    }
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    this.fromCache = cursor.getInt(columnIndex) == 1;
                }

                columnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
                if (columnIndex != -1) {
                    boolean cachedValue;
                    if (cursor.getInt(columnIndex) == 1) {
                        cachedValue = true;
                    } else {
                        cachedValue = false;
                    }

                    this.cached = cachedValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shares the defaults above before readFromParcel overwrites every parceled field; statusCode
     * is not parceled and so always starts as NONE here.
     */
    protected DownloadInfo(Parcel parcel) {
        this.reserved = false;
        this.statusType = TaskState.NONE;
        this.chunkCount = 1;
        this.resumable = true;
        this.supportPartial = true;
        this.statusCode = StatusCode.NONE;
        this.priority = PriorityLevel.NORMAL;
        this.readFromParcel(parcel);
    }

    /**
     * Copies the builder's settings; lists and arrays are assigned by reference, so the task
     * shares the same objects the caller handed to the builder. Status and downloaded bytes start
     * at 0, and a null builder leaves the same state as the no-argument constructor.
     */
    private DownloadInfo(Builder builder) {
        this.reserved = false;
        this.statusType = TaskState.NONE;
        this.chunkCount = 1;
        this.resumable = true;
        this.supportPartial = true;
        this.statusCode = StatusCode.NONE;
        this.priority = PriorityLevel.NORMAL;
        if (builder != null) {
            this.name = builder.name;
            this.title = builder.title;
            this.downloadUrl = builder.downloadUrl;
            this.saveDir = builder.saveDir;
            this.saveName = builder.saveName;
            this.status = new AtomicInteger(0);
            this.downloadedBytes = new AtomicLong(0L);
            this.md5 = builder.md5;
            this.networkRequired = builder.networkRequired;
            this.headers = builder.headers;
            this.threadCount = builder.threadCount;
            this.retryTimes = builder.retryTimes;
            this.retryable = builder.retryable;
            this.chunkUrls = builder.chunkUrls;
            this.chunkSizes = builder.chunkSizes;
            this.dirty = builder.dirty;
            this.minChunkSize = builder.minChunkSize;
            this.candidateUrls = builder.candidateUrls;
            this.chunked = builder.chunked;
            this.tag = builder.tag;
            this.followRedirect = builder.followRedirect;
            this.https = builder.https;
            this.forceRedownload = builder.forceRedownload;
            this.resumeSupported = builder.resumeSupported;
            this.fromCache = builder.fromCache;
            this.cached = builder.cached;
            this.appVersion = builder.appVersion;
            this.userAgent = builder.userAgent;
            this.reserved = builder.reserved;
            this.lowPriority = builder.lowPriority;
            this.priority = builder.priority;
            this.verify = builder.verify;
            this.silent = builder.silent;
            this.mimeType = builder.mimeType;
            this.extra = builder.extra;
        }
    }

    /**
     * Maps a parceled ordinal back to HIGH or LOW; any other value, including one out of range,
     * becomes NORMAL, so a bad value never throws.
     */
    private void restorePriority(int ordinal) {
        if (ordinal == PriorityLevel.HIGH.ordinal()) {
            this.priority = PriorityLevel.HIGH;
        } else if (ordinal == PriorityLevel.LOW.ordinal()) {
            this.priority = PriorityLevel.LOW;
        } else {
            this.priority = PriorityLevel.NORMAL;
        }
    }

    /**
     * Same ordinal mapping the Cursor constructor does inline: WAITING, RESUMED, CANCELED,
     * otherwise NONE.
     */
    private void restoreStatusType(int ordinal) {
        if (ordinal == TaskState.WAITING.ordinal()) {
            this.statusType = TaskState.WAITING;
        } else if (ordinal == TaskState.RESUMED.ordinal()) {
            this.statusType = TaskState.RESUMED;
        } else if (ordinal == TaskState.CANCELED.ordinal()) {
            this.statusType = TaskState.CANCELED;
        } else {
            this.statusType = TaskState.NONE;
        }
    }

    /**
     * Must precede updateDuration; SystemClock.uptimeMillis stops while the device is in deep
     * sleep, so that time is not counted.
     */
    public void markStartTime() {
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * Adds the uptime elapsed since startTime to duration, then moves startTime forward by the
     * same amount so repeated calls count each interval once. Example: startTime 10000 and now
     * 12500 give duration += 2500 and startTime 12500, and a call right after adds nothing. A
     * negative duration is reset to 0 before adding.
     */
    public void updateDuration() {
        if (this.startTime != 0L) {
            long uptime = SystemClock.uptimeMillis() - this.startTime;
            if (this.duration < 0L) {
                this.duration = 0L;
            }
            if (uptime > 0L) {
                this.duration += uptime;
                this.startTime += uptime;
            }
        }
    }

    public boolean isReserved() {
        return this.reserved;
    }

    public boolean isLowPriority() {
        return this.lowPriority;
    }

    public boolean isVerify() {
        return this.verify;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public boolean isRetryable() {
        return this.retryable;
    }

    public long getDownloadedBytes() {
        // A missing counter reads as 0 instead of throwing.
        return this.downloadedBytes != null ? this.downloadedBytes.get() : 0L;
    }

    public StatusCode getStatusCode() {
        return this.statusCode;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isResumable() {
        // Without forceRedownload the answer follows chunked alone; with it, resumeSupported or
        // retryPending decides. Example: forceRedownload true and chunked true, with both others
        // false, gives false.
        return (!this.forceRedownload && this.chunked) || (this.forceRedownload && (this.resumeSupported || this.retryPending));
    }

    public boolean isChunked() {
        return this.chunked;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isFollowRedirect() {
        return this.followRedirect;
    }

    public boolean isHttps() {
        return this.https;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public TaskState getStatusType() {
        return this.statusType;
    }

    public boolean isCompleted() {
        // True when status is 7, or when either statusType or statusCode is WAITING.
        return this.getStatus() == 7 || this.statusType == TaskState.WAITING || this.statusCode == StatusCode.WAITING;
    }

    /**
     * Moves statusType to RESUMED when it is WAITING or status is 7, and a WAITING statusCode to
     * RESUMED. Status itself is untouched, so isCompleted stays true while status is 7.
     */
    public void resetCompleted() {
        if (this.getStatus() == 7 || this.statusType == TaskState.WAITING) {
            this.setStatusType(TaskState.RESUMED);
        }
        if (this.statusCode == StatusCode.WAITING) {
            this.setStatusCode(StatusCode.RESUMED);
        }
    }

    public boolean isPausedForRetry() {
        // Requires the https flag, a status other than -3 (after getStatus maps -5 to -2) and
        // statusType WAITING.
        return this.https && this.getStatus() != -3 && this.statusType == TaskState.WAITING;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getResponseText() {
        // Returns an empty string for both a missing and an empty buffer.
        return this.responseBuffer != null && this.responseBuffer.length() != 0 ? this.responseBuffer.toString() : "";
    }

    /**
     * Updates the existing atomic in place and creates one only when it is still null, as after
     * the no-argument constructor.
     */
    public void setStatus(int status) {
        if (this.status != null) {
            this.status.set(status);
        } else {
            this.status = new AtomicInteger(status);
        }
    }

    public void setDownloadedBytes(long downloadedBytes) {
        if (this.downloadedBytes != null) {
            this.downloadedBytes.set(downloadedBytes);
        } else {
            this.downloadedBytes = new AtomicLong(downloadedBytes);
        }
    }

    /**
     * With the flag true the value is written unconditionally; with it false the count only grows.
     * Example: with a current count of 500, passing 300 with false keeps 500, and passing 800 sets
     * 800.
     */
    public void setDownloadedBytesChecked(long downloadedBytes, boolean replaceIfGreater) {
        if (replaceIfGreater) {
            this.setDownloadedBytes(downloadedBytes);
        } else if (downloadedBytes > this.getDownloadedBytes()) {
            this.setDownloadedBytes(downloadedBytes);
        }
    }

    /**
     * Binds 29 values in a fixed order that must match the statement's placeholders and the field
     * order of toContentValues; clearBindings first drops a previous row's values. Null strings
     * are bound as empty strings and booleans as 1 or 0. Status goes through getStatus, so a raw
     * -5 is stored as -2. A null statement does nothing and leaves bindCount unchanged.
     */
    public void bindToStatement(SQLiteStatement statement) {
        if (statement != null) {
            this.bindCount = 0;
            statement.clearBindings();
            statement.bindLong(++this.bindCount, (long) this.downloadId);
            SQLiteStatement target = statement;
            int index = ++this.bindCount;
            String value = this.downloadUrl;
            String bound = value;
            if (value == null) {
                bound = "";
            }

            target.bindString(index, bound);
            target = statement;
            index = ++this.bindCount;
            value = this.saveDir;
            bound = value;
            if (value == null) {
                bound = "";
            }

            target.bindString(index, bound);
            target = statement;
            index = ++this.bindCount;
            value = this.saveName;
            bound = value;
            if (value == null) {
                bound = "";
            }

            target.bindString(index, bound);
            target = statement;
            index = ++this.bindCount;
            value = this.name;
            bound = value;
            if (value == null) {
                bound = "";
            }

            target.bindString(index, bound);
            statement.bindLong(++this.bindCount, (long) this.chunkCount);
            statement.bindLong(++this.bindCount, (long) this.getStatus());
            statement.bindLong(++this.bindCount, this.getDownloadedBytes());
            statement.bindLong(++this.bindCount, this.totalBytes);
            target = statement;
            index = ++this.bindCount;
            value = this.mimeType;
            String text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            index = ++this.bindCount;
            long flag;
            if (this.networkRequired) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            index = ++this.bindCount;
            if (this.retryable) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            statement.bindLong(++this.bindCount, (long) this.retryTimes);
            target = statement;
            index = ++this.bindCount;
            value = this.md5;
            text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            target = statement;
            index = ++this.bindCount;
            value = this.tag;
            text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            target = statement;
            index = ++this.bindCount;
            value = this.title;
            text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            index = ++this.bindCount;
            if (this.chunked) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            statement.bindLong(++this.bindCount, (long) this.errorCode);
            index = ++this.bindCount;
            if (this.resumable) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            index = ++this.bindCount;
            if (this.supportPartial) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            index = ++this.bindCount;
            if (this.followRedirect) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            statement.bindLong(++this.bindCount, this.duration);
            target = statement;
            index = ++this.bindCount;
            value = this.cookie;
            text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            target = statement;
            index = ++this.bindCount;
            value = this.userAgent;
            text = value;
            if (value == null) {
                text = "";
            }

            target.bindString(index, text);
            index = ++this.bindCount;
            if (this.https) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            statement.bindLong(++this.bindCount, (long) this.retryCount);
            // Requires a non-null statusType, since ordinal() would throw otherwise.
            statement.bindLong(++this.bindCount, (long) this.statusType.ordinal());
            index = ++this.bindCount;
            if (this.fromCache) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
            index = ++this.bindCount;
            if (this.cached) {
                flag = 1L;
            } else {
                flag = 0L;
            }

            statement.bindLong(index, flag);
        }

    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later read. Status is
     * restored raw, so a parceled -5 survives, unlike on the database paths.
     */
    public void readFromParcel(Parcel parcel) {
        this.downloadId = parcel.readInt();
        this.name = parcel.readString();
        this.title = parcel.readString();
        this.downloadUrl = parcel.readString();
        this.saveDir = parcel.readString();
        this.saveName = parcel.readString();
        this.networkRequired = parcel.readByte() != 0;
        this.md5 = parcel.readString();
        // Typed list built with HttpHeader.CREATOR, matching writeTypedList on the writing side.
        this.headers = parcel.createTypedArrayList(HttpHeader.CREATOR);
        this.threadCount = parcel.readInt();
        this.chunkUrls = parcel.createStringArray();
        this.chunkSizes = parcel.createIntArray();
        this.retryTimes = parcel.readInt();
        this.retryable = parcel.readByte() != 0;
        this.dirty = parcel.readByte() != 0;
        this.timeout = parcel.readInt();
        this.minChunkSize = parcel.readInt();
        this.candidateUrls = parcel.createStringArrayList();
        this.chunked = parcel.readByte() != 0;
        this.tag = parcel.readString();
        this.followRedirect = parcel.readByte() != 0;
        this.cookie = parcel.readString();
        this.userAgent = parcel.readString();
        this.https = parcel.readByte() != 0;
        this.fromCache = parcel.readByte() != 0;
        this.cached = parcel.readByte() != 0;
        this.mimeType = parcel.readString();
        this.retryCount = parcel.readInt();
        this.restoreStatusType(parcel.readInt());
        this.reserved = parcel.readByte() != 0;
        this.paused = parcel.readByte() != 0;
        this.appVersion = parcel.readString();
        this.currentIndex = parcel.readInt();
        this.errorCode = parcel.readInt();
        this.chunkCount = parcel.readInt();
        this.setDownloadedBytes(parcel.readLong());
        this.totalBytes = parcel.readLong();
        this.setStatus(parcel.readInt());
        this.duration = parcel.readLong();
        this.indexActive = parcel.readByte() != 0;
        this.redirected = parcel.readByte() != 0;

        // The writer never sends a null string here, since an absent buffer is written as an empty
        // string. The read also happens before the StringBuffer is built, so even if construction
        // fails the Parcel is already past this value and the reads below stay aligned.
        try {
            if (this.responseBuffer == null) {
                this.responseBuffer = new StringBuffer(parcel.readString());
            } else {
                // An existing buffer is cleared and refilled rather than replaced.
                this.responseBuffer.delete(0, this.responseBuffer.length()).append(parcel.readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.forceRedownload = parcel.readByte() != 0;
        this.resumeSupported = parcel.readByte() != 0;
        this.retryPending = parcel.readByte() != 0;
        this.backupUrls = parcel.createStringArrayList();
        this.lowPriority = parcel.readByte() != 0;
        this.restorePriority(parcel.readInt());
        this.verify = parcel.readByte() != 0;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusType(TaskState statusType) {
        this.statusType = statusType;
    }

    /**
     * Takes progress and state from another task: chunk count, total, downloaded bytes (always
     * overwritten, even when smaller), MIME type, the resumable and partial-support flags, retry
     * count and statusType. Raw status is copied only when the flag is true. retryCount is
     * assigned directly, bypassing the subtraction in setRetryCount. A null source changes
     * nothing.
     */
    public void copyFrom(DownloadInfo downloadInfo, boolean resetStatus) {
        if (downloadInfo != null) {
            this.setChunkCount(downloadInfo.getChunkCount());
            this.setTotalBytes(downloadInfo.getTotalBytes());
            this.setDownloadedBytesChecked(downloadInfo.getDownloadedBytes(), true);
            this.setMimeType(downloadInfo.getMimeType());
            if (resetStatus) {
                this.setStatus(downloadInfo.getStatus());
            }
            // Copies the stored resumable field through isResumeEnabled, not the derived
            // isResumable.
            this.resumable = downloadInfo.isResumeEnabled();
            this.supportPartial = downloadInfo.isSupportPartial();
            this.retryCount = downloadInfo.getRetryCount();
            this.statusType = downloadInfo.getStatusType();
        }

    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Changes which inputs isResumable consults.
     */
    public void setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
    }

    /**
     * Two tasks match only when downloadUrl, saveDir and name are all equal, with this object's
     * values non-null and its name non-empty; a null argument or a null local field gives false.
     */
    public boolean isSameTask(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        } else if (this.downloadUrl != null && this.downloadUrl.equals(downloadInfo.getDownloadUrl())) {
            if (this.saveDir != null && this.saveDir.equals(downloadInfo.getSaveDir())) {
                return !TextUtils.isEmpty(this.name) && this.name.equals(downloadInfo.getName());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isResumeEnabled() {
        return this.resumable;
    }

    public boolean isSupportPartial() {
        return this.supportPartial;
    }

    public boolean isNetworkAvailable() {
        // A task whose networkRequired flag is off counts as available at once; otherwise the
        // answer is DownloadUtils.isWifiConnected for the application context from
        // DownloadRuntime.
        return !this.isNetworkRequired() || DownloadUtils.isWifiConnected(DownloadRuntime.getAppContext());
    }

    public boolean isDefaultPriority() {
        // Delegates to StatusChecker.isFinalStatus on the mapped status.
        return StatusChecker.isFinalStatus(this.getStatus());
    }

    public boolean isUnknownLength() {
        // Delegates the check on totalBytes to DownloadUtils; isTotalFromDownloaded returns the
        // same value.
        return DownloadUtils.isUnknownLength(this.totalBytes);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getMinChunkSize() {
        // Floor of 1000: a stored 0 or 500 reads as 1000, while 4096 stays 4096.
        return this.minChunkSize < 1000 ? 1000 : this.minChunkSize;
    }

    public boolean isIncomplete() {
        // True if any of downloadUrl, name or saveDir is null or empty; isFileComplete returns
        // false for such a task without touching the file system.
        return TextUtils.isEmpty(this.downloadUrl) || TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.saveDir);
    }

    public boolean isTaskComplete() {
        // Passes the whole object to DownloadUtils.isTaskComplete.
        return DownloadUtils.isTaskComplete(this);
    }

    /**
     * Steps past the current candidate if iteration has started, then skips empty entries until
     * one is non-empty, marking iteration active. Example with ["", "b", "c"]: the first call
     * lands on index 1, the next on 2, and the third moves to 3 and returns false. On exhaustion
     * currentIndex is left at the list size and indexActive stays true, which makes hasCandidates
     * false. A negative currentIndex also returns false.
     */
    public boolean advanceCandidate() {
        if (this.indexActive) {
            ++this.currentIndex;
        }

        if (this.candidateUrls != null && this.candidateUrls.size() != 0 && this.currentIndex >= 0) {
            while (this.currentIndex < this.candidateUrls.size()) {
                if (!TextUtils.isEmpty(this.candidateUrls.get(this.currentIndex))) {
                    this.indexActive = true;
                    return true;
                }

                ++this.currentIndex;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Before advanceCandidate has run, any non-empty list counts; after that, the index must still
     * be in range.
     */
    public boolean hasCandidates() {
        if (this.candidateUrls != null && this.candidateUrls.size() > 0) {
            if (this.indexActive) {
                if (this.currentIndex < 0 || this.currentIndex >= this.candidateUrls.size()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isRedirectedFile() {
        // Matches a downloadUrl carrying a fixed prefix, with followRedirect set and redirected
        // not yet set. Once setRedirected(true) is called, this turns false and getEffectiveUrl
        // rewrites that prefix instead.
        return !TextUtils.isEmpty(this.downloadUrl) && this.downloadUrl.startsWith(StringDecoder.decode("")) && this.followRedirect && !this.redirected;
    }

    /**
     * Clears progress so the download starts over: downloaded bytes, total and duration go to 0,
     * and chunk count goes back to 1. MIME type is kept, unlike in resetWithMimeType.
     */
    public void reset() {
        this.setDownloadedBytesChecked(0L, true);
        this.totalBytes = 0L;
        this.chunkCount = 1;
        this.duration = 0L;
    }

    /**
     * Returns true only for a regular file whose length, the downloaded bytes, the total and the
     * chunk count are all positive, with downloaded ≤ length ≤ total and downloaded < total.
     * Example: total 1000, downloaded 400 and length 600 give true; downloaded 1000 gives false.
     */
    public boolean isFileComplete() {
        if (this.isIncomplete()) {
            return false;
        } else {
            // Path comes from getTargetDir and getTargetName, which can differ from the saveDir
            // and name pair joined by getTempName.
            File file = new File(this.getTargetDir(), this.getTargetName());
            boolean isFile;
            if (file.exists() && !file.isDirectory()) {
                isFile = true;
            } else {
                isFile = false;
            }

            if (isFile) {
                long length = file.length();
                long downloaded = this.getDownloadedBytes();
                if (length > 0L && downloaded > 0L && this.totalBytes > 0L && this.chunkCount > 0 && length >= downloaded && length <= this.totalBytes && downloaded < this.totalBytes) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Sums the bytes of the stored segments and updates the downloaded byte count when it differs.
     */
    public boolean syncDownloadedBytes() {
        // A single-chunk task has no segment rows to compare, so it counts as in sync.
        if (this.chunkCount <= 1) {
            return true;
        } else {
            DownloadDao dao = DownloadRuntime.getDownloadDao();
            // Without a DAO there is nothing to check against, so the count is left as is and the
            // result is true.
            if (dao == null) {
                return true;
            } else {
                List<DownloadSegment> segmentList = dao.getSegments(this.getDownloadId());
                // A missing list, or a segment count different from chunkCount, returns false
                // without changing the byte count. Example: chunkCount 3 with segments reporting
                // 100, 200 and 300 sets downloaded bytes to 600. Null segments are skipped.
                if (segmentList != null && segmentList.size() == this.chunkCount) {
                    long total = 0L;
                    for (DownloadSegment segment : segmentList) {
                        if (segment != null) {
                            total += segment.getRemainingBytes();
                        }
                    }

                    if (total != this.getDownloadedBytes()) {
                        this.setDownloadedBytes(total);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public boolean isTaskFinished() {
        // Runs the file consistency check first and only then the segment sync, so the DAO is
        // queried only after the file check passes.
        return !this.isFileComplete() ? false : this.syncDownloadedBytes();
    }

    public boolean isFileMissing() {
        // Only a resumable task can report a missing file. An empty target dir or name also gives
        // false, so true means a concrete path was computed and nothing exists there.
        return !this.resumable ? false : !TextUtils.isEmpty(this.getTargetDir()) && !TextUtils.isEmpty(this.getTargetName()) && !(new File(this.getTargetDir(), this.getTargetName())).exists();
    }

    public FileCheckResult getDownloadInfo() {
        // Delegates hash verification using saveDir and name, not the target dir and name used by
        // the file checks.
        return DownloadUtils.verifyFileHash(this.getSaveDir(), this.getName(), this.md5);
    }

    public boolean isRetryableState() {
        int status = this.getStatus();
        // Statuses 4, 3, -1 and 5 always qualify; 1 and 2 qualify only once some bytes are
        // downloaded. A raw -5 reads as -2 here and does not qualify.
        return status == 4 || status == 3 || status == -1 || status == 5 || (status == 1 || status == 2) && this.getDownloadedBytes() > 0L;
    }

    public boolean isStatusPending() {
        // An unset status also reads as 0 and so counts as pending.
        return this.getStatus() == 0;
    }

    public int getChunkCount() {
        return this.chunkCount;
    }

    /**
     * Same 29 fields in the same order as bindToStatement, but null strings are stored as null
     * rather than as empty strings; status again goes through getStatus.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), this.downloadId);
        values.put(StringDecoder.decode(""), this.downloadUrl);
        values.put(StringDecoder.decode(""), this.saveDir);
        values.put(StringDecoder.decode(""), this.saveName);
        values.put(StringDecoder.decode(""), this.name);
        values.put(StringDecoder.decode(""), this.chunkCount);
        values.put(StringDecoder.decode(""), this.getStatus());
        values.put(StringDecoder.decode(""), this.getDownloadedBytes());
        values.put(StringDecoder.decode(""), this.totalBytes);
        values.put(StringDecoder.decode(""), this.mimeType);
        values.put(StringDecoder.decode(""), this.networkRequired ? 1 : 0);
        values.put(StringDecoder.decode(""), this.retryable ? 1 : 0);
        values.put(StringDecoder.decode(""), this.retryTimes);
        values.put(StringDecoder.decode(""), this.md5);
        values.put(StringDecoder.decode(""), this.tag);
        values.put(StringDecoder.decode(""), this.title);
        values.put(StringDecoder.decode(""), this.chunked ? 1 : 0);
        values.put(StringDecoder.decode(""), this.errorCode);
        values.put(StringDecoder.decode(""), this.resumable ? 1 : 0);
        values.put(StringDecoder.decode(""), this.supportPartial ? 1 : 0);
        values.put(StringDecoder.decode(""), this.followRedirect ? 1 : 0);
        values.put(StringDecoder.decode(""), this.duration);
        values.put(StringDecoder.decode(""), this.cookie);
        values.put(StringDecoder.decode(""), this.userAgent);
        values.put(StringDecoder.decode(""), this.https ? 1 : 0);
        values.put(StringDecoder.decode(""), this.retryCount);
        values.put(StringDecoder.decode(""), this.statusType.ordinal());
        values.put(StringDecoder.decode(""), this.fromCache ? 1 : 0);
        values.put(StringDecoder.decode(""), this.cached ? 1 : 0);
        return values;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    /**
     * Atomic add when the counter exists, so a negative delta lowers it; on a null counter the
     * delta becomes the starting value.
     */
    public void addDownloadedBytes(long delta) {
        if (this.downloadedBytes != null) {
            this.downloadedBytes.addAndGet(delta);
        } else {
            this.downloadedBytes = new AtomicLong(delta);
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Feeds isResumable when forceRedownload is set, and isRetryDelayEnabled.
     */
    public void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }

    public int getBindCount() {
        return this.bindCount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the stored flag read by isResumeEnabled, isFileMissing and the database paths;
     * isResumable does not read it.
     */
    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public int getDownloadId() {
        // Zero is treated as unassigned, so the id is requested from DownloadRuntime and cached;
        // if the runtime also returns 0, the next call asks again.
        if (this.downloadId == 0) {
            this.downloadId = DownloadRuntime.getDownloadId(this);
        }

        return this.downloadId;
    }

    /**
     * Divides the total by the timeout field plus one, or by 101 when that field is zero or
     * negative, and never returns less than 1. Example: 1,000,000 bytes with a field of 0 gives
     * 1,000,000 / 101 = 9900, and 50 bytes gives 0 and so returns 1.
     */
    public long calcChunkSize(long totalBytes) {
        int configured = this.timeout;
        int divisor = configured;
        if (configured <= 0) {
            divisor = 100;
        }

        long chunkSize = totalBytes / (long) (divisor + 1);
        totalBytes = chunkSize;
        if (chunkSize <= 0L) {
            totalBytes = 1L;
        }

        return totalBytes;
    }

    public void setRetryCount(int retryCount) {
        // Stores retryTimes minus the argument rather than the argument itself. Example:
        // retryTimes 5 with an argument of 2 gives 3, and an argument of 7 gives 0 after clamping.
        this.retryCount = this.retryTimes - retryCount;
        if (this.retryCount < 0) {
            this.retryCount = 0;
        }
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSupportPartial(boolean supportPartial) {
        this.supportPartial = supportPartial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Setting 0 makes the next getDownloadId call ask DownloadRuntime again.
     */
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Same as reset, but also replaces the MIME type.
     */
    public void resetWithMimeType(String mimeType) {
        this.setDownloadedBytesChecked(0L, true);
        this.setTotalBytes(0L);
        this.setMimeType(mimeType);
        this.setChunkCount(1);
        this.duration = 0L;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getTitle() {
        // Falls back to name when title is null or empty.
        return TextUtils.isEmpty(this.title) ? this.name : this.title;
    }

    /**
     * Switches isRedirectedFile off and the prefix rewrite in getEffectiveUrl on.
     */
    public void setRedirected(boolean redirected) {
        this.redirected = redirected;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getSaveDir() {
        return this.saveDir;
    }

    public String getTargetDir() {
        // Directory for the existence and length checks, chosen by DownloadUtils.chooseNonEmpty
        // from saveDir and saveName.
        return DownloadUtils.chooseNonEmpty(this.saveDir, this.saveName);
    }

    public String getTargetName() {
        // Name for those checks, produced by DownloadUtils.formatMessage from name, whereas
        // getTempName joins saveDir and name directly.
        return DownloadUtils.formatMessage(this.name);
    }

    public String getTempName() {
        return DownloadUtils.joinPath(this.saveDir, this.name);
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public boolean isCached() {
        return this.cached;
    }

    public int getStatus() {
        // A missing atomic reads as 0, which isStatusPending treats as pending.
        if (this.status != null) {
            int value = this.status.get();
            // status -5 is reported as -2
            return value == -5 ? -2 : value;
        } else {
            return 0;
        }
    }

    public PriorityLevel getPriority() {
        return this.priority;
    }

    public boolean isForceRedownload() {
        return this.forceRedownload;
    }

    public boolean isRetryPending() {
        return this.retryPending;
    }

    /**
     * Unmapped value, used by writeToParcel so that -5 is kept across the Parcel.
     */
    public int getRawStatus() {
        return this.status != null ? this.status.get() : 0;
    }

    public boolean isNetworkRequired() {
        return this.networkRequired;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getCookie() {
        return this.cookie;
    }

    public List<HttpHeader> getHeaders() {
        return this.headers;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.downloadId);
        parcel.writeString(this.name);
        parcel.writeString(this.title);
        parcel.writeString(this.downloadUrl);
        parcel.writeString(this.saveDir);
        parcel.writeString(this.saveName);
        int flag;
        if (this.networkRequired) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeString(this.md5);
        parcel.writeTypedList(this.headers);
        parcel.writeInt(this.threadCount);
        parcel.writeStringArray(this.chunkUrls);
        parcel.writeIntArray(this.chunkSizes);
        parcel.writeInt(this.retryTimes);
        if (this.retryable) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.dirty) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeInt(this.timeout);
        parcel.writeInt(this.minChunkSize);
        parcel.writeStringList(this.candidateUrls);
        if (this.chunked) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeString(this.tag);
        if (this.followRedirect) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeString(this.cookie);
        parcel.writeString(this.userAgent);
        if (this.https) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.fromCache) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.cached) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeString(this.mimeType);
        parcel.writeInt(this.retryCount);
        parcel.writeInt(this.statusType.ordinal());
        if (this.reserved) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.paused) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeString(this.appVersion);
        parcel.writeInt(this.currentIndex);
        parcel.writeInt(this.errorCode);
        parcel.writeInt(this.chunkCount);
        parcel.writeLong(this.getDownloadedBytes());
        parcel.writeLong(this.totalBytes);
        // Raw status rather than getStatus, so -5 is not folded into -2 in the copy.
        parcel.writeInt(this.getRawStatus());
        parcel.writeLong(this.duration);
        if (this.indexActive) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.redirected) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        String response;
        // An absent buffer is sent as an empty string so the reader always finds a non-null value.
        if (this.responseBuffer != null) {
            response = this.responseBuffer.toString();
        } else {
            response = "";
        }

        parcel.writeString(response);
        if (this.forceRedownload) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.resumeSupported) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        if (this.retryPending) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeStringList(this.backupUrls);
        if (this.lowPriority) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
        parcel.writeInt(this.priority.ordinal());
        if (this.verify) {
            flag = 1;
        } else {
            flag = 0;
        }

        parcel.writeByte((byte) flag);
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    public int getRetryTimes() {
        return this.retryTimes;
    }

    /**
     * Picks the URL to fetch in priority order. First comes the first backup URL when status is 8,
     * backups exist and no candidate is active. Next comes the active in-range candidate, or
     * downloadUrl if that entry is empty. Then a redirected task with the fixed prefix gets
     * downloadUrl with that prefix rewritten; otherwise downloadUrl is returned unchanged.
     */
    public String getEffectiveUrl() {
        String url = this.downloadUrl;
        if (this.getStatus() == 8 && this.backupUrls != null && !this.backupUrls.isEmpty() && !this.indexActive) {
            return this.backupUrls.get(0);
        }
        if (this.indexActive && this.candidateUrls != null && this.candidateUrls.size() > 0
                && this.currentIndex >= 0 && this.currentIndex < this.candidateUrls.size()) {
            String candidate = this.candidateUrls.get(this.currentIndex);
            if (!TextUtils.isEmpty(candidate)) {
                url = candidate;
            }
            // Once a candidate slot is active and in range, the redirect rewrite below is skipped,
            // even when the entry is empty and downloadUrl is returned.
            return url;
        }

        return !TextUtils.isEmpty(this.downloadUrl) && this.downloadUrl.startsWith(StringDecoder.decode("")) && this.followRedirect && this.redirected ? this.downloadUrl.replaceFirst(StringDecoder.decode(""), StringDecoder.decode("")) : url;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getTargetFilePath() {
        // Same path as getTempName.
        return getTempName();
    }

    public void setNetworkQuality(String networkQuality) {
        this.networkQuality = networkQuality;
    }

    // Whether the task runs in the second download process; nothing sets that, so it runs in this one.
    public boolean isBackgroundProcess() {
        return false;
    }

    public boolean isSegmentSplitEnabled() {
        // Same value as isChunked.
        return this.chunked;
    }

    // Whether a failed primary fetcher may be followed by the backup one.
    public boolean getRequestConfig() {
        return false;
    }

    public boolean isPrefetchEnabled() {
        return false;
    }

    public boolean isAutoResetRetry() {
        return false;
    }

    public boolean isAlwaysRetry() {
        return false;
    }

    public void setErrorDetail(String detail) {
        // Appends rather than replaces, so details from several calls accumulate, and
        // getResponseText returns them together.
        if (this.responseBuffer == null) {
            this.responseBuffer = new StringBuffer();
        }
        this.responseBuffer.append(detail);
    }

    public boolean isTotalFromDownloaded() {
        return this.isUnknownLength();
    }

    public void setByteCheckStatus(ByteCheckStatus byteCheckStatus) {
        this.byteCheckStatus = byteCheckStatus;
    }

    public boolean isLengthCheckSkipped() {
        return false;
    }

    public boolean shouldSkipDownload() {
        return false;
    }

    public boolean requiresPermission() {
        return false;
    }

    public boolean hasEnoughSpace() {
        // Compares free space at saveDir with the bytes still to fetch, and any exception from the
        // space lookup is read as enough space. Example: a total of 1000 with 400 downloaded needs
        // 600; a total of 0 makes the need negative, so the check passes.
        try {
            return DownloadUtils.getAvailableSpace(this.saveDir) >= this.totalBytes - this.getDownloadedBytes();
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isRetryDelayEnabled() {
        // Mirrors retryPending.
        return isRetryPending();
    }

    public boolean isSkipCheck() {
        return false;
    }

    public String getSummary() {
        // Example: 400 of 1000 bytes at status 3 gives the URL followed by " 400/1000 3"; the
        // status is the mapped value.
        return this.downloadUrl + " " + this.getDownloadedBytes() + "/" + this.totalBytes + " " + this.getStatus();
    }

    /**
     * Collects settings for a new task; build passes them to the private DownloadInfo constructor,
     * which copies each field, so one builder can serve several builds. Priority defaults to
     * NORMAL and dirty to true, and every other field starts at the Java default.
     */
    public static class Builder {
        private String name;
        private String title;
        private String downloadUrl;
        private String saveDir;
        private String saveName;
        private boolean networkRequired;
        private String md5;
        private List<HttpHeader> headers;
        private String[] chunkUrls;
        private int[] chunkSizes;
        private int threadCount;
        private int retryTimes;
        private boolean retryable;
        private boolean dirty = true;
        private int minChunkSize;
        private List<String> candidateUrls;
        private boolean chunked;
        private String tag;
        private boolean followRedirect;
        private boolean https;
        private boolean forceRedownload;
        private boolean resumeSupported;
        private boolean fromCache;
        private boolean cached;
        private String appVersion;
        private String userAgent;
        private boolean reserved;
        private boolean lowPriority;
        private PriorityLevel priority;
        private boolean silent;
        private boolean verify;
        private String mimeType;
        private String extra;

        /**
         * The URL can also be set or replaced later with setDownloadUrl.
         */
        public Builder(String downloadUrl) {
            this.priority = PriorityLevel.NORMAL;
            this.downloadUrl = downloadUrl;
        }

        public Builder() {
            this.priority = PriorityLevel.NORMAL;
        }

        public DownloadInfo.Builder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public DownloadInfo.Builder setPriority(PriorityLevel priority) {
            // A null priority is passed through unchanged, and writeToParcel later calls ordinal()
            // on it.
            this.priority = priority;
            return this;
        }

        public DownloadInfo.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadInfo.Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public DownloadInfo.Builder setDir(String saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public DownloadInfo.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public DownloadInfo.Builder setHeaders(List<HttpHeader> headers) {
            this.headers = headers;
            return this;
        }

        public DownloadInfo.Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public DownloadInfo.Builder setNetworkRequired(boolean networkRequired) {
            this.networkRequired = networkRequired;
            return this;
        }

        public DownloadInfo.Builder setMinChunkSize(int minChunkSize) {
            this.minChunkSize = minChunkSize;
            return this;
        }

        public DownloadInfo.Builder setReserved(boolean reserved) {
            this.reserved = reserved;
            return this;
        }

        public DownloadInfo.Builder setHttps(boolean https) {
            this.https = https;
            return this;
        }

        public DownloadInfo.Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public DownloadInfo.Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public DownloadInfo.Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public DownloadInfo.Builder setSegmented(boolean chunked) {
            this.chunked = chunked;
            return this;
        }

        public DownloadInfo.Builder setVerify(boolean verify) {
            this.verify = verify;
            return this;
        }

        public DownloadInfo.Builder setFollowRedirect(boolean followRedirect) {
            this.followRedirect = followRedirect;
            return this;
        }

        public DownloadInfo.Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DownloadInfo.Builder setForceRedownload(boolean forceRedownload) {
            this.forceRedownload = forceRedownload;
            return this;
        }

        public DownloadInfo.Builder setResumeSupported(boolean resumeSupported) {
            this.resumeSupported = resumeSupported;
            return this;
        }

        public DownloadInfo.Builder setRetryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public DownloadInfo.Builder setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
            return this;
        }

        public DownloadInfo.Builder setCached(boolean cached) {
            this.cached = cached;
            return this;
        }

        public DownloadInfo.Builder setLowPriority(boolean lowPriority) {
            this.lowPriority = lowPriority;
            return this;
        }

        public DownloadInfo.Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public DownloadInfo.Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public DownloadInfo.Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call creates a new task with status and downloaded bytes at 0, sharing the
         * builder's list and array objects.
         */
        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}

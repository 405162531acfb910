/*
 * Models one byte range of a download, either read from a database row through the cursor
 * constructor or made by split, and writes it back as ContentValues or into an SQLite statement in
 * one seven-column order. A segment whose status is -1 is pending and can be split into children.
 * Each child is built with this segment as parent, so setParent gives it the parent's thread id as
 * its status. A split pending segment reports progress through its children. The snapshot offset
 * is the base that calcRemainingBytes and isFinished count from. isReadyToRun lets children run
 * only in list order.
 */
package com.ss.android.socialbase.downloader.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.listener.ProgressListener;
import com.ss.android.socialbase.downloader.log.DownloadLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadSegment {
    private static final String LOG_TAG = "";
    private int index;
    private long startOffset;
    /**
     * Holds an absolute file offset rather than a count from startOffset: split seeds each child
     * with its start offset here, and isFinished subtracts startOffset from it.
     */
    private AtomicLong downloadedBytes;
    private long endOffset;
    private long length;
    /**
     * Offset set by updateSnapshot, or by split for a new child; calcRemainingBytes counts
     * progress from here, and a pending segment's isFinished uses it as its base when it lies past
     * startOffset.
     */
    private long snapshot;
    /**
     * -1 means pending for isPending; getStatus also reads a null value as -1.
     */
    private AtomicInteger status;
    private int threadId;
    private AtomicBoolean active;
    private boolean paused;
    private List<DownloadSegment> children;
    private DownloadSegment parent;
    private ProgressListener progressListener;
    /**
     * Next parameter position for bindToStatement; it is reset to 0 before each bind so parameters
     * run from 1 to 7.
     */
    private int bindIndex;

    /**
     * With a null cursor every field keeps its default, including null atomics, which the getters
     * read as 0, -1 and false. Downloaded bytes, status and length are optional columns: when
     * getColumnIndex returns -1 they become 0, -1 (pending) and 0, while the other three columns
     * are read without that check.
     */
    public DownloadSegment(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        this.index = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode("")));
        this.threadId = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode("")));
        this.startOffset = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode("")));
        int index = cursor.getColumnIndex(StringDecoder.decode(""));
        if (index != -1) {
            this.downloadedBytes = new AtomicLong(cursor.getLong(index));
        } else {
            this.downloadedBytes = new AtomicLong(0);
        }
        this.endOffset = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode("")));
        index = cursor.getColumnIndex(StringDecoder.decode(""));
        if (index != -1) {
            this.status = new AtomicInteger(cursor.getInt(index));
        } else {
            this.status = new AtomicInteger(-1);
        }

        index = cursor.getColumnIndex(StringDecoder.decode(""));
        if (index != -1) {
            this.length = cursor.getLong(index);
        }

        this.active = new AtomicBoolean(false);
    }

    /**
     * Status is not copied from the builder: setParent sets it from the parent's thread id, and
     * with no parent it stays null, which getStatus reads as -1 (pending).
     */
    private DownloadSegment(Builder builder) {
        if (builder == null) {
            return;
        }
        this.index = builder.index;
        this.startOffset = builder.startOffset;
        this.downloadedBytes = new AtomicLong(builder.downloadedBytes);
        this.endOffset = builder.endOffset;
        this.length = builder.length;
        this.threadId = builder.threadId;
        this.snapshot = builder.snapshot;
        this.setParent(builder.parent);
        this.active = new AtomicBoolean(false);
    }

    /**
     * The stored offset is getCurrentOffset, so a split parent saves its children's progress
     * rather than its own counter; bindToStatement writes the same values in the same order.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), index);
        values.put(StringDecoder.decode(""), threadId);
        values.put(StringDecoder.decode(""), startOffset);
        values.put(StringDecoder.decode(""), getCurrentOffset());
        values.put(StringDecoder.decode(""), endOffset);
        values.put(StringDecoder.decode(""), length);
        values.put(StringDecoder.decode(""), getStatus());
        return values;
    }

    // Splits the remaining range of a pending segment into child segments.
    public List<DownloadSegment> split(int splitCount, long totalLength) {
        // Only a pending segment without children can be split; otherwise null is returned and any
        // existing children are kept.
        if (!isPending() || hasChildren()) {
            return null;
        }

        List<DownloadSegment> segments = new ArrayList<>();
        // Children start at the parent's downloaded offset, and each later child starts
        // averageLength further on.
        long offset = getDownloadedBytes();
        long remainingBytes = calcRemainingBytes(true);
        // splitCount must be at least 1, since it is the divisor here. Example: a segment 0..999
        // (length 1000, snapshot 0) at offset 100 split in 3 has 900 left and an average of 300.
        // Its children cover 0..399, 400..699 and 700..999. The first child is later resized to
        // 1000 - 600 = 400 so it still owns the bytes already written.
        long averageLength = remainingBytes / splitCount;
        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + remainingBytes +
                StringDecoder.decode("") + averageLength + StringDecoder.decode("") + threadId);
        for (int i = 0; i < splitCount; i++) {
            long startOffset;
            long endOffset;
            long segmentLength;
            // The first child keeps the parent's start offset but resumes from the parent's
            // downloaded offset.
            if (i == 0) {
                startOffset = getStartOffset();
                segmentLength = averageLength;
                endOffset = offset + averageLength - 1;
            } else if (i == splitCount - 1) {
                endOffset = getEndOffset();
                startOffset = offset;
                segmentLength = endOffset > startOffset ? (endOffset - startOffset + 1) : (remainingBytes - (splitCount - 1) * averageLength);
            } else {
                startOffset = offset;
                segmentLength = averageLength;
                endOffset = offset + averageLength - 1;
            }
            // Children get thread ids -1, -2 and so on; only the first is reassigned below, to the
            // parent's id.
            DownloadSegment segment = new Builder(index)
                    .setThreadId(-1 - i)
                    .setStartOffset(startOffset)
                    .setDownloadedBytes(offset)
                    .setSnapshot(offset)
                    .setEndOffset(endOffset)
                    .setLength(segmentLength)
                    .setParent(DownloadSegment.this)
                    .build();

            DownloadLogger.debugTagged(LOG_TAG,
                    StringDecoder.decode("") + i +
                            StringDecoder.decode("") + startOffset +
                            StringDecoder.decode("") + offset +
                            StringDecoder.decode("") + endOffset +
                            StringDecoder.decode("") + segmentLength);
            segments.add(segment);
            offset += averageLength;
        }

        // Adds up every child except the first, so the first child can take whatever is left of
        // the parent's range.
        long lastSegmentLength = 0;
        for (int i = segments.size() - 1; i > 0; i--) {
            DownloadSegment segment = segments.get(i);
            if (segment != null) {
                lastSegmentLength += segment.getLength();
            }
        }

        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + lastSegmentLength);

        DownloadSegment firstSegment = segments.get(0);
        if (firstSegment != null) {
            // An end offset of 0 makes the parent's range run to totalLength; otherwise it is the
            // inclusive span end - start + 1.
            long firstSegmentLength = getEndOffset() == 0 ? (totalLength - getStartOffset()) : (getEndOffset() - getStartOffset() + 1);
            firstSegment.setLength(firstSegmentLength - lastSegmentLength);
            firstSegment.setThreadId(threadId);

            if (progressListener != null) {
                // The listener gets the first child's end offset and the parent's length less the
                // other children's lengths.
                progressListener.onSegmentSplit(firstSegment.getEndOffset(), getLength() - lastSegmentLength);
            }
        }

        // Once children are set, getCurrentOffset and getRemainingBytes of this pending segment
        // read from them.
        setChildren(segments);
        return segments;
    }

    public void setStatus(int status) {
        if (this.status == null) {
            this.status = new AtomicInteger(status);
        } else {
            this.status.set(status);
        }
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Binds the seven values as positions 1 to 7. clearBindings first drops values left from any
     * earlier use of the statement. A null statement is ignored.
     */
    public void bindToStatement(SQLiteStatement statement) {
        if (statement == null) {
            return;
        }
        bindIndex = 0;
        statement.clearBindings();
        statement.bindLong(++bindIndex, index);
        statement.bindLong(++bindIndex, threadId);
        statement.bindLong(++bindIndex, startOffset);
        statement.bindLong(++bindIndex, getCurrentOffset());
        statement.bindLong(++bindIndex, endOffset);
        statement.bindLong(++bindIndex, length);
        statement.bindLong(++bindIndex, getStatus());
    }

    public void setParent(DownloadSegment parent) {
        this.parent = parent;
        if (this.parent != null) {
            // The status is seeded from the parent's thread id.
            setStatus(this.parent.getThreadId());
        }
    }

    /**
     * Also moves the snapshot to the current offset, so later remaining-byte counts start from
     * when the listener was attached.
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        updateSnapshot();
    }

    public void setChildren(List<DownloadSegment> children) {
        this.children = children;
    }

    /**
     * Every call also drops the progress listener, so split no longer reports after this.
     */
    public void setActive(boolean active) {
        if (this.active == null) {
            this.active = new AtomicBoolean(active);
        } else {
            this.active.set(active);
        }
        progressListener = null;
    }

    public int getStatus() {
        return status == null ? -1 : status.get();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDownloadedBytes(long bytes) {
        if (downloadedBytes != null) {
            downloadedBytes.set(bytes);
        } else {
            this.downloadedBytes = new AtomicLong(bytes);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Remaining is length less the bytes written since the snapshot. When isSnapshot is false and
     * nothing has been written since the snapshot, it counts from startOffset instead. Example:
     * length 400, snapshot 100, offset 250 gives 400 - 150 = 250. A negative result becomes 0.
     */
    public long calcRemainingBytes(boolean isSnapshot) {
        long currentOffset = getCurrentOffset();
        long remainingBytes = length - (currentOffset - snapshot);

        if (!isSnapshot && currentOffset == snapshot) {
            remainingBytes = length - (currentOffset - startOffset);
        }

        DownloadLogger.debugTagged(StringDecoder.decode(""), StringDecoder.decode("") + length +
                StringDecoder.decode("") + getCurrentOffset() +
                StringDecoder.decode("") + snapshot +
                StringDecoder.decode("") + remainingBytes);
        return remainingBytes >= 0 ? remainingBytes : 0;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public boolean isActive() {
        return active == null ? false : active.get();
    }

    public DownloadSegment getParent() {
        return parent;
    }

    public boolean isPending() {
        return getStatus() == -1;
    }

    /**
     * A pending segment looks at its own children, any other segment at its parent's; null when
     * there are none.
     */
    public DownloadSegment getFirstChild() {
        DownloadSegment segment = isPending() ? this : parent;
        if (segment != null && segment.hasChildren()) {
            return segment.getChildren().get(0);
        }
        return null;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public List<DownloadSegment> getChildren() {
        return children;
    }

    // Ready once every sibling before this one has finished.
    public boolean isReadyToRun() {
        if (parent == null) {
            return true;
        }
        // A child whose parent has no children list is not ready.
        if (!parent.hasChildren()) {
            return false;
        }
        for (int i = 0; i < parent.getChildren().size(); i++) {
            DownloadSegment segment = parent.getChildren().get(i);
            if (segment != null) {
                int indexOfChild = parent.getChildren().indexOf(this);
                // Any unfinished earlier sibling blocks this one, and the loop stops at this
                // segment's own position. When this segment is not in the list, indexOf gives -1,
                // neither test matches and the result is false.
                if (indexOfChild > i && !segment.isFinished()) {
                    return false;
                }
                if (indexOfChild == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example with start 0, snapshot 100 and length 400: a pending segment finishes at offset 500,
     * any other at offset 400.
     */
    public boolean isFinished() {
        long offset = startOffset;
        if (isPending() && snapshot > startOffset) {
            offset = snapshot;
        }
        return (getCurrentOffset() - offset) >= length;
    }

    /**
     * Returns the current offset of the first non-null sibling after this one in the parent's
     * list, or -1 when this is the last one, is not found or has no parent.
     */
    public long getNextSiblingOffset() {
        if (parent != null && parent.getChildren() != null) {
            int index = parent.getChildren().indexOf(this);
            boolean startCount = false;
            for (int i = 0; i < parent.getChildren().size(); i++) {
                DownloadSegment segment = parent.getChildren().get(i);
                if (segment != null) {
                    if (startCount) {
                        return segment.getCurrentOffset();
                    }
                    if (index == i) {
                        startCount = true;
                    }
                }
            }
        }
        return -1;
    }

    public int getIndex() {
        return index;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getDownloadedBytes() {
        return downloadedBytes == null ? 0 : downloadedBytes.get();
    }

    /**
     * For a split pending segment, returns the offset of the first unfinished child, matching the
     * order isReadyToRun enforces. If every child has finished, it returns the largest child
     * offset. In every other case it returns the segment's own downloaded offset.
     */
    public long getCurrentOffset() {
        if (isPending() && hasChildren()) {
            long offset = 0;
            for (int i = 0; i < children.size(); i++) {
                DownloadSegment segment = children.get(i);
                if (segment != null) {
                    if (!segment.isFinished()) {
                        return segment.getDownloadedBytes();
                    } else if (offset < segment.getDownloadedBytes()) {
                        offset = segment.getDownloadedBytes();
                    }
                }
            }
            return offset;
        }
        return getDownloadedBytes();
    }

    /**
     * Counts bytes written, not bytes left: the current offset less the start, or, with children,
     * the sum of each child's offset less its start.
     */
    public long getRemainingBytes() {
        long remainingBytes = getCurrentOffset() - startOffset;
        if (hasChildren()) {
            remainingBytes = 0;
            for (int i = 0; i < children.size(); i++) {
                DownloadSegment segment = children.get(i);
                if (segment != null) {
                    remainingBytes += (segment.getCurrentOffset() - segment.getStartOffset());
                }
            }
        }
        return remainingBytes;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getLength() {
        return length;
    }

    public void updateSnapshot() {
        snapshot = getCurrentOffset();
    }

    public int getThreadId() {
        return threadId;
    }

    /**
     * Collects the values for the private constructor; status cannot be set here and comes only
     * from the parent.
     */
    public static class Builder {
        private int index;
        private long startOffset;
        private long downloadedBytes;
        private long endOffset;
        private long length;
        private long snapshot;
        private int threadId;
        private DownloadSegment parent;

        public Builder(int index) {
            this.index = index;
        }

        public Builder setThreadId(int id) {
            this.threadId = id;
            return this;
        }

        public Builder setStartOffset(long offset) {
            this.startOffset = offset;
            return this;
        }

        public Builder setParent(DownloadSegment parent) {
            this.parent = parent;
            return this;
        }

        public DownloadSegment build() {
            return new DownloadSegment(this);
        }

        public Builder setDownloadedBytes(long bytes) {
            this.downloadedBytes = bytes;
            return this;
        }

        public Builder setEndOffset(long offset) {
            this.endOffset = offset;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }

        public Builder setSnapshot(long snapshot) {
            this.snapshot = snapshot;
            return this;
        }
    }
}

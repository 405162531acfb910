/*
 * Checks how a DownloadSegment splits for more threads and where a split host resumes, plus two
 * DownloadInfo rules: bytes add up, and a file is checked against its checksum. The segment helper
 * fixes index 7 and thread 0, and it treats end offsets as inclusive.
 */
package com.ss.android.socialbase.downloader.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.constants.FileCheckResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The rules a multi-segment download rests on: how a segment is split for more threads, and where it resumes; and
 * what the task's record counts and checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSegmentTest {

    /**
     * The end offset is inclusive, so 0 to 999 gives a length of 1000. The snapshot starts at the
     * downloaded position.
     */
    private static DownloadSegment segment(long start, long current, long end) {
        return new DownloadSegment.Builder(7).setThreadId(0).setStartOffset(start).setDownloadedBytes(current)
                .setSnapshot(current).setEndOffset(end).setLength(end - start + 1).build();
    }

    @Test
    public void splitCoversTheSegmentWithoutGapsOrOverlap() {
        DownloadSegment host = segment(0, 100, 999);
        // Three children must tile 0 to 999: each starts one past the previous end, and their
        // lengths sum to 1000.
        List<DownloadSegment> children = host.split(3, 1000);

        assertEquals(3, children.size());
        // the first child keeps the host's start and the bytes already written
        assertEquals(0, children.get(0).getStartOffset());
        // The first child also inherits the 100 already downloaded.
        assertEquals(100, children.get(0).getDownloadedBytes());
        long total = 0;
        for (int i = 0; i < children.size(); i++) {
            DownloadSegment child = children.get(i);
            // Every child points back to the host and keeps its index 7.
            assertSame(host, child.getParent());
            assertEquals(7, child.getIndex());
            if (i > 0) {
                assertEquals(children.get(i - 1).getEndOffset() + 1, child.getStartOffset());
            }
            total += child.getLength();
        }
        assertEquals(999, children.get(2).getEndOffset());
        assertEquals(host.getLength(), total);
        // A host that has already been split gives null when asked to split again.
        assertNull(host.split(2, 1000));
    }

    @Test
    public void hostResumesAtItsFirstUnfinishedChild() {
        // Host 0 to 899 with nothing downloaded, split three ways.
        DownloadSegment host = segment(0, 0, 899);
        List<DownloadSegment> children = host.split(3, 900);
        DownloadSegment first = children.get(0);
        // The downloaded value here is a position, not a count. end+1 marks the first child as
        // done, and start+50 puts the second child 50 bytes in.
        first.setDownloadedBytes(first.getEndOffset() + 1);
        children.get(1).setDownloadedBytes(children.get(1).getStartOffset() + 50);

        assertTrue(first.isFinished());
        assertFalse(host.isFinished());
        // The first child is finished, so the host's current offset is the second child's
        // position.
        assertEquals(children.get(1).getStartOffset() + 50, host.getCurrentOffset());
        // The partly written second child is ready to run, and the untouched third child is not.
        assertTrue(children.get(1).isReadyToRun());
        assertFalse(children.get(2).isReadyToRun());
    }

    // Bytes add up also on a record made with the plain constructor.
    @Test
    public void recordAddsUpBytes() {
        DownloadInfo info = new DownloadInfo();
        info.addDownloadedBytes(5);
        info.addDownloadedBytes(7);
        // 5 + 7 = 12.
        assertEquals(12, info.getDownloadedBytes());
    }

    // The file is checked against the task's checksum (the digest's name is hidden, so no hash comes out here).
    @Test
    public void fileIsCheckedAgainstTheChecksum() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The file holds three bytes.
        Files.write(new File(dir, "a.apk").toPath(), new byte[]{1, 2, 3});
        DownloadInfo info = new DownloadInfo.Builder().setDir(dir.getPath()).setName("a.apk").setMd5("0123").build();
        // getDownloadInfo returns the file check result, and the test only requires that it is not
        // VALID.
        assertNotEquals(FileCheckResult.VALID, info.getDownloadInfo());
    }
}

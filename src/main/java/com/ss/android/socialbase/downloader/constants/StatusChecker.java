/*
 * Static predicates that sort an int task status into the downloading, completed, failed or final
 * group; a code can fall into more than one group.
 */
package com.ss.android.socialbase.downloader.constants;

// Task status codes: 1 prepare, 2 start, 3 connected, 4 progress, 5 retry, 6 first start, 7 retry delay,
// -1 failed, -2 paused, -3 success, -4 canceled, -5 interrupted, -6 first success, -7 event.
public class StatusChecker {

    /**
     * Any code from 1 to 7 counts as downloading; zero and every negative code return false.
     */
    public static boolean isDownloading(int status) {
        return status == 1 || status == 2 || status == 3 || status == 4 || status == 5 || status == 6 || status == 7;
    }

    public static boolean isCompleted(int status) {
        return status == -3 || status == -6;
    }

    public static boolean isFailed(int status) {
        return status == -1 || status == -5;
    }

    /**
     * Only -1 to -4 count here; -5 and -6 return false even though isFailed and isCompleted accept
     * them.
     */
    public static boolean isFinalStatus(int status) {
        return status == -1 || status == -2 || status == -3 || status == -4;
    }
}

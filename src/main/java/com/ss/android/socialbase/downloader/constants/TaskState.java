/*
 * Four values with ordinals 0 to 3; CANCELED is the only one StatusCode lacks.
 */
package com.ss.android.socialbase.downloader.constants;

// The retry-alarm state of a task: WAITING while an alarm is set to restart it.
public enum TaskState {
    NONE, WAITING, RESUMED, CANCELED
}

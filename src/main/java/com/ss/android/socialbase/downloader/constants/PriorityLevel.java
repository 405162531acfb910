/*
 * Three priorities declared NORMAL, HIGH, LOW, so their ordinals are 0, 1, 2.
 */
package com.ss.android.socialbase.downloader.constants;

// NORMAL starts at once; LOW goes to the tail of the queue.
public enum PriorityLevel {
    NORMAL, HIGH, LOW
}

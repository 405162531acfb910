/*
 * Parallel arrays of column names for two tables, each with its own one-entry array of key
 * columns.
 */
package com.ss.android.socialbase.downloader.constants;

import com.landarix.feiji.StringDecoder;

// Columns of the two tables, in the order DownloadInfo and DownloadSegment bind them; the names are hidden.
public class DbColumns {
    /**
     * Twenty-nine entries. Each name's array index is the position its binder uses, so inserting
     * or reordering an entry shifts every later column.
     */
    public static final String[] INFO_COLUMNS = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
    /**
     * One entry, kept apart from the 29 data columns above.
     */
    public static final String[] INFO_KEY_COLUMNS = {StringDecoder.decode("")};
    /**
     * Seven entries, bound by position in the same way as INFO_COLUMNS.
     */
    public static final String[] SEGMENT_COLUMNS = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
    public static final String[] SEGMENT_KEY_COLUMNS = {StringDecoder.decode("")};
}

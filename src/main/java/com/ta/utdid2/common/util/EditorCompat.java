/*
 * Saves SharedPreferences edits through apply, which writes to disk asynchronously.
 */
package com.ta.utdid2.common.util;

import android.content.SharedPreferences;

public class EditorCompat {

	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}
}

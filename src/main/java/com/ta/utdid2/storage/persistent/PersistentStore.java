/*
 * A key-value store of strings backed by one XML file, in app-private or external storage. The
 * constructor reads the whole file into a map, and the getters and setters change only that map.
 * Nothing reaches disk until commit rewrites the file from the map. A missing or unreadable file
 * leaves the map empty.
 */
package com.ta.utdid2.storage.persistent;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.ta.utdid2.store.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 以XML文件保存的键值存储，由{@link XmlWriter}写出
 */
public class PersistentStore {

	private final File file;
	private final Map<String, String> values = new HashMap<String, String>();

	public PersistentStore(Context context, String dir, String fileName, boolean external, boolean createDir) {
		// external picks the external storage root instead of the app's files directory; dir names
		// a subfolder of either.
		File folder = new File(external ? Environment.getExternalStorageDirectory() : context.getFilesDir(), dir);
		if (createDir) {
			// The mkdirs result is not checked; without the folder, load finds no file and commit
			// returns false.
			folder.mkdirs();
		}
		file = new File(folder, fileName);
		load();
	}

	private void load() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Each string element becomes one entry keyed by its name attribute. Other tags
				// are skipped, and a repeated name keeps the last value.
				if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String key = parser.getAttributeValue(null, "name");
					values.put(key, parser.nextText());
				}
			}
		} catch (Exception e) {
		} finally {
			close(in);
		}
	}

	public synchronized String getString(String key) {
		return values.get(key);
	}

	public synchronized void putString(String key, String value) {
		values.put(key, value);
	}

	public synchronized void remove(String key) {
		values.remove(key);
	}

	public synchronized boolean commit() {
		FileOutputStream out = null;
		try {
			// Truncates and rewrites the whole file, so entries removed from the map also
			// disappear from disk.
			out = new FileOutputStream(file);
			XmlWriter writer = new XmlWriter();
			writer.setOutput(out, "utf-8");
			writer.startDocument(null, true);
			writer.startTag(null, "map");
			for (Map.Entry<String, String> entry : values.entrySet()) {
				writer.startTag(null, "string").attribute(null, "name", entry.getKey())
						.text(entry.getValue()).endTag(null, "string");
			}
			writer.endTag(null, "map");
			writer.endDocument();
			return true;
		} catch (Exception e) {
			// Any failure returns false, and the file may then be partly written.
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

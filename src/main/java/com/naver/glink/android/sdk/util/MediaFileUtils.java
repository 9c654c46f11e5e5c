/*
 * Resolves a picked media URI to a file path and a byte size. file: URIs give their path directly,
 * and content: URIs are looked up through the ContentResolver. getSize prefers the real file's
 * length and falls back to the provider's size column.
 */
package com.naver.glink.android.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import java.io.File;

/**
 * File path and size behind a picked photo or video URI.
 */
public class MediaFileUtils {

	/** File path on the device. null if unknown. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return query(context, uri, MediaStore.MediaColumns.DATA);
		}
		return null;
	}

	/** Size in bytes. -1 if unknown. */
	public static long getSize(Context context, Uri uri) {
		String path = getPath(context, uri);
		if (path != null && new File(path).exists()) {
			return new File(path).length();
		}
		// Reached when no path is known or the file does not exist.
		String size = uri == null ? null : query(context, uri, OpenableColumns.SIZE);
		return size == null ? -1 : Long.parseLong(size);
	}

	private static String query(Context context, Uri uri, String column) {
		// try-with-resources closes the cursor. A failed query, such as one on a column the
		// provider lacks, gives null.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
			// Only the first row's single requested column is read.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}

/*
 * Copies a picked image URI into a private cache folder on a background thread and hands back a
 * file URI of the copy on the main thread. resolve() names the target from a counter, the time and
 * a gif or jpg extension chosen by isGif(), and copy() streams the bytes. clearCache() empties the
 * folder.
 */
package com.naver.glink.android.sdk.ui.write;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked photos into the writing cache folder. A gallery URI may not be readable later, so uploads use the copy.
 */
public class ImageAttachmentHelper {

	public interface ImageResultCallback {
		/** URI of the copy. null if copying failed. */
		void onResult(Uri uri);
	}

	private static int copies;

	/**
	 * Copies on another thread and gives the result on the main thread.
	 */
	public static void resolve(final Context context, final Uri uri, final ImageResultCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The counter plus the milliseconds keeps names apart even for two picks in the same
		// millisecond. The extension reflects only whether the source is a GIF.
		final File copy = new File(getCacheDirectory(context), "image" + (++copies) + "_" + System.currentTimeMillis()
			+ "." + (isGif(context, uri) ? "gif" : "jpg"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result is posted back so the callback runs on the
				// main thread.
				final Uri result = copy(context, uri, copy) ? Uri.fromFile(copy) : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}

	private static boolean copy(Context context, Uri uri, File to) {
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			// A failed copy removes the partial file, so only complete copies stay in the folder.
			to.delete();
			return false;
		}
	}

	public static File getCacheDirectory(Context context) {
		File directory = new File(context.getCacheDir(), "write_images");
		directory.mkdirs();
		return directory;
	}

	public static void clearCache(Context context) {
		File[] files = getCacheDirectory(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static boolean isGif(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
		}
		return "image/gif".equals(type);
	}
}

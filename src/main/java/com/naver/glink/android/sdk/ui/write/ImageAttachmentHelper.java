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
 * 고른 사진을 글쓰기 캐시 폴더에 복사해 둔다. 갤러리가 준 주소는 나중에 읽지 못할 수 있어서, 올릴 때는 이 복사본을 쓴다.
 */
public class ImageAttachmentHelper {

	public interface ImageResultCallback {
		/** 복사본의 주소. 복사하지 못했으면 null. */
		void onResult(Uri uri);
	}

	private static int copies;

	/**
	 * 다른 스레드에서 복사하고, 결과는 메인 스레드로 준다.
	 */
	public static void resolve(final Context context, final Uri uri, final ImageResultCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final File copy = new File(getCacheDirectory(context), "image" + (++copies) + "_" + System.currentTimeMillis()
			+ "." + (isGif(context, uri) ? "gif" : "jpg"));
		new Thread(new Runnable() {
			@Override
			public void run() {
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

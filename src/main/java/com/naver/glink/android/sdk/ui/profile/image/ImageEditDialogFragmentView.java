/*
 * Crops a picked photo into a square for the profile. newInstance stores the source path and the
 * listener. onViewCreated decodes and crops the photo once into cropped, which the preview shows
 * and save later writes out. The confirm button runs save, which writes a JPEG to the cache folder
 * and only then dismisses and reports the file path. cancel dismisses and reports onCancelled.
 * Both exits call the listener directly, so it must be given through newInstance.
 */
package com.naver.glink.android.sdk.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.write.ImageAttachmentHelper;
import com.naver.glink.android.sdk.util.ClickListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Profile photo crop. Shows the center square of the picked photo; the crop button saves that square (at most {@link #MAX_SIZE} a side)
 * as a JPEG in the cache folder and passes its path to {@link ImageEditListener#onEdited(String)}.
 */
public class ImageEditDialogFragmentView extends DialogFragmentView {
	/**
	 * Side length in pixels that cropCenter scales larger squares down to.
	 */
	static final int MAX_SIZE = 640;

	public interface ImageEditListener {
		/** path: path of the cropped photo file. */
		void onEdited(String path);

		void onCancelled();
	}

	private String path;
	private ImageEditListener listener;
	/**
	 * Decoded once in onViewCreated and reused by save, so the written file matches the preview.
	 * It is null when no path was given or the file could not be decoded.
	 */
	private Bitmap cropped;

	public ImageEditDialogFragmentView(Context context) {
		super(context);
	}

	public static ImageEditDialogFragmentView newInstance(Context context, String path, ImageEditListener listener) {
		ImageEditDialogFragmentView view = new ImageEditDialogFragmentView(context);
		view.path = path;
		view.listener = listener;
		return view;
	}

	@Override
	protected void configureWindow(WindowManager.LayoutParams params) {
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSPARENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_image_edit, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// BitmapFactory.decodeFile returns null for an unreadable file and cropCenter passes that
		// null on. The preview then shows nothing, and save ends with a toast.
		cropped = path == null ? null : cropCenter(BitmapFactory.decodeFile(path));
		((ImageView) view.findViewById(R.id.image)).setImageBitmap(cropped);
		view.findViewById(R.id.cancel).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				cancel();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				save();
			}
		});
	}

	/** The center square, scaled down if a side is larger than MAX_SIZE. null for a photo that cannot be read. */
	static Bitmap cropCenter(Bitmap source) {
		if (source == null) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// Example: a 1200x800 photo gives side 800 and offset (200, 0), so the middle 800x800 is
		// kept.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		// That 800 square is over 640, so it is scaled to 640x640 with filtering. A 500x700 photo
		// gives a 500 square that is kept as is.
		return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
	}

	private void save() {
		// The timestamp gives each save its own file name inside the SDK's cache folder.
		File file = new File(ImageAttachmentHelper.getCacheDirectory(getContext()), "profile_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// A null bitmap or a false result from compress becomes an IOException, so both take
			// the same toast path as a failed file open. 90 is the JPEG quality.
			if (cropped == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + file);
			}
		} catch (IOException e) {
			Toast.makeText(getContext(), R.string.unable_load_images, Toast.LENGTH_SHORT).show();
			// Returning here keeps the dialog open so the user can try again or cancel.
			return;
		}
		// The dialog is dismissed before the listener is told, so the listener runs with the crop
		// window already closed.
		dismiss();
		listener.onEdited(file.getPath());
	}

	/** The cancel button and the back key. */
	@Override
	public void cancel() {
		dismiss();
		listener.onCancelled();
	}
}

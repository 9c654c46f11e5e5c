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
 * 프로필 사진 자르기. 고른 사진의 가운데 정사각형을 보이고, 자르기를 누르면 그 정사각형(한 변 많아야 {@link #MAX_SIZE})을
 * 캐시 폴더의 JPEG 로 저장해 그 경로를 {@link ImageEditListener#onEdited(String)}로 넘긴다.
 */
public class ImageEditDialogFragmentView extends DialogFragmentView {
	static final int MAX_SIZE = 640;

	public interface ImageEditListener {
		/** path: 자른 사진 파일의 경로. */
		void onEdited(String path);

		void onCancelled();
	}

	private String path;
	private ImageEditListener listener;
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

	/** 가운데 정사각형, 한 변이 MAX_SIZE 보다 크면 줄인다. 읽지 못한 사진이면 null. */
	static Bitmap cropCenter(Bitmap source) {
		if (source == null) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
	}

	private void save() {
		File file = new File(ImageAttachmentHelper.getCacheDirectory(getContext()), "profile_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			if (cropped == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + file);
			}
		} catch (IOException e) {
			Toast.makeText(getContext(), R.string.unable_load_images, Toast.LENGTH_SHORT).show();
			return;
		}
		dismiss();
		listener.onEdited(file.getPath());
	}

	/** 취소 버튼과 뒤로 키. */
	@Override
	public void cancel() {
		dismiss();
		listener.onCancelled();
	}
}

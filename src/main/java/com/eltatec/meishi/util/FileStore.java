package com.eltatec.meishi.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.eltatec.meishi.params.CacheConfig;

/**
 * 照片和上传文件: 启动相册 (3023), 拍照 (3021, 拍照后裁剪 3031), 裁剪 (3033) 和查看照片,
 * 解码Uri为Bitmap, 把Bitmap保存为上传目录中的JPEG文件.
 */
public final class FileStore {
	/** 相册选图, 结果为data.getData(). */
	public static final int PICK_PHOTO = 3023;
	/** 拍照到getPhotoUri(). */
	public static final int TAKE_PHOTO = 3021;
	/** 拍照到getPhotoUri(), 然后裁剪. */
	public static final int TAKE_AND_CROP_PHOTO = 3031;
	/** 裁剪, 结果为"data"中的Bitmap. */
	public static final int CROP_PHOTO = 3033;

	/** 解码后图片长边的上限, 以便Bitmap能放进Intent. */
	private static final int MAX_SIZE = 480;

	private final Activity activity;

	public FileStore(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * 相机照片的文件.
	 */
	public final Uri getPhotoUri() {
		return Uri.fromFile(new File(CacheConfig.getInstance().getCameraDir(), "photo.jpg"));
	}

	public final void pickPhoto() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_PHOTO);
	}

	/**
	 * 拍照, 照片保存到getPhotoUri(), 之后裁剪.
	 */
	public final void takePhoto() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
		activity.startActivityForResult(intent, TAKE_AND_CROP_PHOTO);
	}

	public final void cropPhoto(final Uri uri) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * 用系统的图片查看器打开相机照片.
	 */
	public final void viewPicture() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getPhotoUri(), "image/*");
		activity.startActivity(intent);
	}

	/**
	 * 解码Uri的图片, 长边缩小到MAX_SIZE以内; 失败时为null.
	 */
	public final Bitmap decodeBitmap(final Uri uri) {
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			in = activity.getContentResolver().openInputStream(uri);
			final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 上传目录中的新文件.
	 */
	public final File newTempFile() {
		return new File(CacheConfig.getInstance().getUploadDir(), System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把图片保存到新的上传文件, 返回该图片.
	 */
	public final Bitmap saveBitmap(final Bitmap bitmap) {
		saveBitmap(bitmap, newTempFile());
		return bitmap;
	}

	/**
	 * 以JPEG保存图片到文件.
	 */
	public static boolean saveBitmap(final Bitmap bitmap, final File file) {
		try {
			final OutputStream out = new FileOutputStream(file);
			final boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
			return false;
		}
	}
}

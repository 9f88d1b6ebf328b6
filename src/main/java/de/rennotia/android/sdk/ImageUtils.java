/*
 * Helpers for images stored on the device. They create a file Uri for a new image, turn a content
 * Uri into a file path, load a bitmap that is scaled to a 1024 px long edge and rotated upright,
 * and compress a bitmap to JPEG bytes. The path from getRealPathFromUri is the kind of input
 * loadScaledBitmap takes, and its bitmap is the kind compressToJpeg accepts. Each helper returns
 * null instead of throwing when storage, decoding or the query fails.
 */
package de.rennotia.android.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ImageUtils {

	static final int NO_INDEX = 0;

	/**
	 * Long-edge length in pixels of every bitmap that loadScaledBitmap returns.
	 */
	private static int targetSize = 1024;
	/**
	 * Divisor used to pick the power-of-two subsampling step before the final scale.
	 */
	private static int maxSize = 1024;

	/**
	 * Returns null when no file could be prepared, so callers must check before using the Uri.
	 */
	static Uri getImageUri(int ratingId, Context context) {
		File imageFile = createImageFile(NO_INDEX, context);
		if (imageFile == null) {
			return null;
		}
		return Uri.fromFile(imageFile);
	}

	// local file methods

	@TargetApi(8)
	private static File createImageFile(int index, Context context) {
		File file = null;
		String state = Environment.getExternalStorageState();
		// Public Pictures storage needs API 8 and mounted external storage; otherwise the image
		// goes into app-private storage.
		if (Build.VERSION.SDK_INT >= 8
				&& Environment.MEDIA_MOUNTED.equals(state)) {
			File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
			// Returns null when the Pictures directory neither exists nor can be created.
			if(directory.exists() || directory.mkdirs()){
				// Names have one-second resolution, so two calls within the same second get the
				// same file name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeStamp = sdf.format(new Date());
				String imageFileName = "IMG_" + timeStamp+ ".jpg";
				// Only the path is built here; the file itself is not created in this branch.
				file = new File(directory.getPath() + File.separator + imageFileName);
			}
		} else {
			// The private fallback always uses the same name, "image", so each call targets the
			// same file.
			File imageFile = new File(context.getFilesDir() + "/image");
			FileOutputStream os;
			if (imageFile != null) {
				try {
					// creates the empty file, private to the app
					os = context.openFileOutput("image",
							Context.MODE_PRIVATE);
					// The stream is opened and closed just to create the empty file; any failure
					// returns null.
					os.close();
				} catch (FileNotFoundException e) {
					return file;
				} catch (IOException e) {
					return file;
				}
			}
			file = imageFile;
		}
		return file;
	}

	static Bitmap loadScaledBitmap(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		int outHeight;
		int outWidth;
		int maxDimension;
		int orientation;
		int rotation;
		Matrix matrix;
		try {
			// load image without loading the actual bitmap. This gives us some
			// return values but no memory allocation problems
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			outHeight = options.outHeight;
			outWidth = options.outWidth;
			// Example: a 4000x3000 image gives maxDimension 4000; 4000 / 1024 is 3 in integer
			// division, and log2(3) floors to 1, so inSampleSize is 2 and the image decodes at
			// 2000x1500.
			maxDimension = outHeight > outWidth ? outHeight : outWidth;

			// get orientation to set rotation matrix of final bitmap
			orientation = new ExifInterface(path).getAttributeInt("Orientation",
					ExifInterface.ORIENTATION_NORMAL);
			// EXIF orientation becomes 0, 90, 180 or 270 degrees and is applied after scaling.
			rotation = (int) getRotationDegrees(orientation);

			// size down using next possible inSampleSize value. subsampling
			// does not return arbitrary sizes
			options.inSampleSize = (int) Math.pow(2,
					(int) (Math.floor(Math.log(maxDimension / maxSize)
							/ Math.log(2.0D))));
			options.inJustDecodeBounds = false;
			// If decoding fails, bitmap is null; the next bitmap call throws, and the catch
			// returns null.
			bitmap = BitmapFactory.decodeFile(path, options);

			// scale down to fit final image and rotate correctly
			matrix = new Matrix();
			// The scale uses the decoded long side. For example, 2000x1500 times 1024/2000 (0.512)
			// becomes 1024x768. For an 800x600 image, 800 / 1024 is 0, the log is negative
			// infinity, inSampleSize becomes 0 and decoding stays at full size, so the image is
			// scaled up by 1.28.
			if (outWidth > outHeight) {
				matrix.postScale(1.0f * targetSize / bitmap.getWidth(),
						1.0f * targetSize / bitmap.getWidth());
			} else {
				matrix.postScale(1.0f * targetSize / bitmap.getHeight(),
						1.0f * targetSize / bitmap.getHeight());
			}
			// Rotation is added after scaling, so the long edge stays 1024 even when width and
			// height are swapped.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	static byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 30 of 100 favours small output over image detail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		return stream.toByteArray();
	}

	@SuppressWarnings("deprecation")
	static String getRealPathFromUri(Activity activity, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
		// closed here.
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty result gives null, the same as a null cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} else {
			return null;
		}
	}

	private static float getRotationDegrees(int orientation) {
		float degrees = 0;
		// Any other EXIF value, including normal, flipped and transposed orientations, leaves the
		// rotation at 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270f;
			break;
		}
		return degrees;
	}

}

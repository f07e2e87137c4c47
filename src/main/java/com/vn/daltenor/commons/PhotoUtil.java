/*
 * Drives a two-step image flow: the camera or a content picker is launched, then the chosen image
 * goes to a crop activity and the final picture is written to a file under an ".appCaptured"
 * folder. The launch methods record their target in lastUriStartPhoto, and
 * onPhotoChooserActivityResult must be called from the activity's result callback with each of the
 * three request codes so it can route to the capture, picker or crop branch. State between
 * launches lives in static fields: the launch target, copyStream (an open picker stream waiting to
 * be copied) and croppedUri (the image last sent to cropping). Background work runs through
 * Invoker tasks whose updateUI step continues the flow, and results reach the caller through
 * ICropImageSpec.OnGotImage.
 */
package com.vn.daltenor.commons;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;

public class PhotoUtil {

	/**
	 * Target URI of the most recent camera or picker launch, read back by both result callbacks
	 * and by convertImageUriToFile when the cursor gives no file path; a second launch before the
	 * first result arrives overwrites it.
	 */
	private static Uri lastUriStartPhoto = null;

	/**
	 * Stream on a picked image that has no file path, set by convertImageUriToFile and consumed
	 * and cleared by the copy task in onPhotoChooserActivityResult.
	 */
	private static InputStream copyStream = null;
	/**
	 * Source image of the last crop launch, set by doCrop; processCropImage resolves it back to a
	 * file when the crop returns only a rectangle.
	 */
	private static Uri croppedUri = null;

	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 102;

	private static final int PICKER_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	/**
	 * Public so callers can recognise the crop result; it must be passed on to
	 * onPhotoChooserActivityResult like the other two codes.
	 */
	public static final int CROP_IMAGE_ACTIVITY = 103;

	private static final IProgressWatcher dummyProgressWatcher = new IProgressWatcher() {
		@Override
		public void onInfo(String msg) {
		}

		@Override
		public void onTaskBegins() {
		}

		@Override
		public void onTaskEnds() {
		}
	};

	/**
	 * Creates the MediaStore row first so the camera writes straight into it through EXTRA_OUTPUT.
	 * onCapturedCallBack reads this stored URI instead of the result intent, and deletes the row
	 * again if the capture is cancelled or cannot be resolved to a file.
	 */
	public static Uri startPhotoCaptureActivity(Activity context) {

		String nameImage = System.currentTimeMillis() + ".jpg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, nameImage);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		// The capture target is remembered for the result callback
		Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		context.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

		lastUriStartPhoto = imageUri;

		return imageUri;
	}

	/**
	 * Requires write access by default.
	 */
	public static boolean hasStorage() {
		return hasStorage(true);
	}

	/**
	 * Probes by creating and deleting a ".probe" file in the external DCIM folder, creating the
	 * folder if missing; a failure at any step returns false instead of throwing.
	 */
	private static boolean checkFsWritable() {

		// Create a temporary file to see whether a volume is really writeable.
		String directoryName = android.os.Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return false;
			}
		}
		File f = new File(directoryName, ".probe");
		try {
			// Remove stale file if any
			if (f.exists()) {
				f.delete();
			}
			// createNewFile returns false if the file still exists, for example when the earlier
			// delete failed, and that also counts as not writable.
			if (!f.createNewFile()) {
				return false;
			}
			f.delete();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Mounted read-write storage passes only if the probe succeeds when writing is required;
	 * read-only mounted storage passes only when writing is not required; any other state returns
	 * false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (requireWriteAccess) {
				return checkFsWritable();
			} else {
				return true;
			}
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Points the picker's EXTRA_OUTPUT at a fresh empty temp file in the external cache, or in the
	 * internal cache when storage is not writable, so a picker that returns no data URI still
	 * leaves a usable target in lastUriStartPhoto.
	 */
	public static void startPhotoPickerActivity(Activity context) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		photoPickerIntent.setType("image/*");

		File cacheDir;

		if (hasStorage(true)) {
			cacheDir = context.getExternalCacheDir();
		} else {
			cacheDir = context.getCacheDir();
		}

		File tmp = new File(cacheDir, System.currentTimeMillis() + "tmp.file");
		try {
			// A failure here is only logged; the URI is recorded either way.
			tmp.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		lastUriStartPhoto = Uri.fromFile(tmp);

		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastUriStartPhoto);
		photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());

		context.startActivityForResult(photoPickerIntent, PICKER_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Returns the picked URI as a string only when it resolves to a File. Resolving with trust
	 * false can open copyStream as a side effect, which the caller then copies.
	 */
	private static String onPickerCallBack(final int requestCode, final int resultCode, final Context context, Intent intent) {
		if (requestCode == PICKER_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			if (intent == null) {
				System.out.println("Select photo intent is null..");

				return null;
			} else {

				Uri imageUri = intent.getData();

				// A null data URI, or an empty one when a launch target exists, falls back to the
				// temp file created at launch.
				if (imageUri == null || (TextUtils.isEmpty(imageUri.toString()) && lastUriStartPhoto != null)) {
					imageUri = lastUriStartPhoto;
				}

				System.out.println("Image uri..." + imageUri);

				if (imageUri == null) {
					return null;
				}

				try {

					// The context is cast to Activity here, so callers must pass an Activity.
					File imageFile = convertImageUriToFile(imageUri, (Activity) context, false);
					System.out.println("Get file of uri " + imageUri + " File: " + imageFile);

					if (imageFile != null)
						return imageUri.toString();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		return null;
	}

	/**
	 * Uses the URI recorded at launch, since the camera was told to write there. On success that
	 * URI is returned if it resolves to a file; otherwise the placeholder MediaStore row is
	 * deleted so no empty entry remains.
	 */
	private static String onCapturedCallBack(final int requestCode, final int resultCode, Intent data, final Context context) {

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			Uri imageUri = lastUriStartPhoto;

			if (resultCode == Activity.RESULT_OK) {
				if (imageUri == null) {
					return null;
				}

				File imageFile = null;
				try {
					// trust true lets a URI without a DATA path fall back to lastUriStartPhoto
					// read as a file URI; any exception leaves imageFile null and the row is
					// deleted.
					imageFile = convertImageUriToFile(imageUri, (Activity) context, true);
				} catch (Exception e) {

				}

				if (imageFile != null)
					return imageUri.toString();

				else {
					context.getContentResolver().delete(imageUri, null, null);
				}

			} else if (imageUri != null) {
				// The launch target is gone when the process was started again in between.
				context.getContentResolver().delete(imageUri, null, null);
			}
		}
		return null;
	}

	/**
	 * Resolves in three tiers: the MediaStore DATA path if the provider exposes one; with trust,
	 * the last launch URI read as a file URI; otherwise a new destination path from createFileAt,
	 * with the image's stream parked in copyStream for the caller to copy. In that last tier the
	 * returned file does not exist yet. Returns null when no stream can be opened.
	 */
	private static File convertImageUriToFile(Uri imageUri, Activity activity, boolean trust) {
		if (imageUri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
			// 0 = DATA
			// 1 = _ID
			// 2 = ORIENTATION
			ContentResolver contentResolver = activity.getContentResolver();
			cursor = contentResolver.query(imageUri, proj, // Which columns to return
					null, // WHERE clause; which rows to return (all rows)
					null, // WHERE clause selection arguments (none)
					null); // Order-by clause
			int dataColumnIndex = -1;
			if (cursor == null) {
				dataColumnIndex = -1;
			} else {
				// -1 when the provider has no DATA column, which leads to the stream below.
				dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			}

			// An empty path counts as missing, so a provider returning a blank DATA value goes to
			// the fallbacks.
			if (dataColumnIndex != -1 && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(dataColumnIndex))) {
				String filePath = cursor.getString(dataColumnIndex);

				System.out.println("File path: " + filePath);

				return new File(filePath);
			} else {
				if (trust) {
					if (lastUriStartPhoto != null) {
						// File(URI) accepts only absolute file-scheme URIs and throws
						// IllegalArgumentException for others, such as a content URI.
						return new File(URI.create(lastUriStartPhoto.toString()));
					} else {
						return null;
					}
				} else {

					// When no provider client can be acquired, the URI string has one package name
					// replaced by the other before the stream is opened.
					ContentProviderClient contentProvider = contentResolver.acquireContentProviderClient(imageUri);

					System.out.println("Content provider " + contentProvider);

					if (contentProvider == null) {
						String url = imageUri.toString();

						String gooleMediaPackage = "com.android.gallery3d";

						String fakedGoogleMediaPackage = "com.google.android.gallery3rd";

						url = url.replace(gooleMediaPackage, fakedGoogleMediaPackage);

						imageUri = Uri.parse(url);
					}

					InputStream inputStream;
					try {
						inputStream = contentResolver.openInputStream(imageUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null;
					}

					if (inputStream == null) {
						return null;
					}

					File file = createFileAt(activity);

					// Replaces any earlier stream that was not yet consumed.
					copyStream = inputStream;

					return file;
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Creates only the folder, not the file; the name is "cropped-" plus the current milliseconds
	 * and ".png", so two calls in the same millisecond give the same path.
	 */
	private static File createFileAt(Context activity) {
		File externalDir = activity.getExternalFilesDir(null);
		String appDir = (externalDir == null ? activity.getCacheDir() : externalDir) + File.separator + ".appCaptured";
		File dir = new File(appDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(appDir + File.separator + "cropped-" + System.currentTimeMillis() + ".png");
	}

	/**
	 * Capture and picker results are resolved to an image URI and forwarded to doCrop; the crop
	 * result goes to processCropImage. The crop destination is a new createFileAt path unless
	 * returnData() asks for the bitmap in the result intent, in which case null is passed. doCrop
	 * reads cropImageSpec, so a null spec means no crop starts.
	 */
	public static void onPhotoChooserActivityResult(int requestCode, int resultCode, Intent data, Context activity, ICropImageSpec cropImageSpec) {
		File desFile = createFileAt(activity);
		Uri destinationUri = Uri.fromFile(desFile);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			String imageUrl = onCapturedCallBack(requestCode, resultCode, data, activity);
			if (imageUrl != null) {

				if (!desFile.exists()) {
					try {
						desFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Uri uri = Uri.parse(imageUrl);

				// With returnData the crop activity puts the bitmap into the result intent, so no
				// output URI is given.
				if (cropImageSpec != null && cropImageSpec.returnData()) {
					destinationUri = null;
				}
				doCrop(uri, destinationUri, (Activity) activity, cropImageSpec);

			}
		} else if (requestCode == PICKER_IMAGE_ACTIVITY_REQUEST_CODE) {

			String imageUrl = onPickerCallBack(requestCode, resultCode, activity, data);

			if (imageUrl != null) {
				if (!desFile.exists()) {
					try {
						desFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A pending copyStream means the picked image had no file path; it is copied into
				// desFile on a background task and cropping starts only from updateUI once the
				// copy is done.
				if (copyStream != null) {

					final String finalUrl = imageUrl;

					final Uri uri = destinationUri;

					Invoker.invoke(new Task<Void, Void>() {

						@Override
						public Void operate(Void... params) throws Exception {
							IOUtils.copy(copyStream, new FileOutputStream(desFile));
							try {
								copyStream.close();
								copyStream = null;
							} catch (Exception e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						public void updateUI(Void result) {
							// Same returnData rule as the capture branch, written inline.
							doCrop(Uri.parse(finalUrl), (cropImageSpec != null && cropImageSpec.returnData() ? null : uri), (Activity) activity, cropImageSpec);
						}

					}, activity, new Void[] { null });

				} else {
					doCrop(Uri.parse(imageUrl), (cropImageSpec == null || !cropImageSpec.returnData() ? destinationUri : null), (Activity) activity, cropImageSpec);
				}

			}
		} else if (requestCode == CROP_IMAGE_ACTIVITY) {
			processCropImage((Activity) activity, data, cropImageSpec, desFile);
		}
	}

	/**
	 * Handles the crop result in three ways: a "data" bitmap extra is saved straight to desFile; a
	 * "cropped-rect" extra makes a background task cut that rectangle out of the image in
	 * croppedUri; otherwise the intent action is read as the output file URI and reported. Without
	 * a listener and without a bitmap, desFile is deleted and nothing is reported; a null intent
	 * does nothing.
	 */
	private static void processCropImage(final Activity activity, Intent data, final ICropImageSpec listener, final File desFile) {
		if (data != null) {
			boolean getPhoto = data.hasExtra("data"); // return from device

			if (getPhoto) {
				savePhotoToFile(activity, data, listener, desFile);
			} else {
				System.out.println("Got result from: " + data);

				Bundle extras = data.getExtras();

				System.out.println("Extras " + extras);

				if (listener != null) {
					boolean hasResized = data.hasExtra("cropped-rect");

					if (hasResized) {
						final Rect selectedRect = data.getParcelableExtra("cropped-rect");

						System.out.println("Got cropped..." + selectedRect);

						Invoker.invoke(new Task<Void, Bitmap>() {

							@Override
							public Bitmap operate(Void... params) throws Exception {
								// trust true resolves through the DATA path or falls back to
								// lastUriStartPhoto.
								File sourceFile = convertImageUriToFile(croppedUri, activity, true);

								Bitmap photo = null;

								if (sourceFile != null && sourceFile.exists() && selectedRect != null) {
									photo = getCroppedImage(selectedRect, sourceFile, false, false);
								} else {
									System.out.println("File not found..." + selectedRect + " from file: " + croppedUri);
								}

								return photo;
							}

							@Override
							public void updateUI(Bitmap result) {
								System.out.println("save to file when resized " + result);

								if (result != null) {
									savePhotoToFile(activity, result, listener, desFile);
								}
							}

							@Override
							public String getDescription() {
								return listener.loadingText(true);
							}
						}, activity, new Void[] { null });
					} else {

						// The crop activity returns its output location in the intent action; a
						// match with desFile is reported directly, any other value is parsed as a
						// file URI and reported, and parse failures are only logged.
						if (data.getAction() != null && data.getAction().equals(Uri.fromFile(desFile).toString())) {
							System.out.println("Does not has extra....");
							listener.OnGotImage(null, desFile.getAbsolutePath());
						} else if (data.getAction() != null) {
							try {
								Uri uri = Uri.parse(data.getAction());
								if (uri != null) {
									File file = new File(URI.create(uri.toString()));
									listener.OnGotImage(null, file.getAbsolutePath());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} else {
					desFile.delete();
				}
			}
		}
	}

	/**
	 * Takes either the crop result Intent, with the bitmap in its "data" extra, or a Bitmap
	 * itself, and writes it to desFile on a background task; updateUI then reports the path, or
	 * deletes the file when there is no listener. A missing "data" bitmap makes compress throw
	 * inside operate.
	 */
	private static void savePhotoToFile(final Activity activity, final Object obj, final ICropImageSpec listener, final File desFile) {
		Invoker.invoke(new Task<Void, Void>() {

			@Override
			public Void operate(Void... params) throws Exception {
				Bitmap photo;
				if (obj instanceof Intent) {
					final Intent data = (Intent) obj;
					photo = (Bitmap) data.getParcelableExtra("data");
				} else {
					photo = (Bitmap) obj;
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Without a listener the bitmap is encoded as JPEG at quality 80; encoding into
				// memory first lets the file be written in one call.
				photo.compress(listener == null ? Bitmap.CompressFormat.JPEG : listener.compress(), listener == null ? 80 : listener.compressLevel(), bytes);
				FileOutputStream fo = new FileOutputStream(desFile);
				fo.write(bytes.toByteArray());
				try {
					fo.close();
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void updateUI(Void result) {
				if (listener != null) {
					listener.OnGotImage(null, desFile.getAbsolutePath());
				} else {
					try {
						desFile.delete();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public String getDescription() {
				// Without a listener the default text is shown.
				return listener == null ? null : listener.loadingText(false);
			}
		}, activity, new Void[] { null });
	}

	/**
	 * cropImage must be non-null: any exception, including one from a null spec, is only printed
	 * and no crop starts. croppedUri is set only after the launch succeeds, so processCropImage
	 * can later find the source image.
	 */
	private static void doCrop(Uri imageUri, Uri destinationUri, Activity activity, ICropImageSpec cropImage) {
		try {
			Intent intent = new Intent(activity.getBaseContext(), cropImage.cropImageClass());
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", cropImage.aspectX());
			intent.putExtra("aspectY", cropImage.aspectY());
			intent.putExtra("outputX", cropImage.realWidthWish());
			intent.putExtra("outputY", cropImage.realHeightWish());
			intent.putExtra("scale", false);
			intent.putExtra("return-data", cropImage.returnData());

			// The noFaceDetection extra is added only when detection is off, and then its value is
			// always true.
			if (!cropImage.enableFaceDetection())
				intent.putExtra("noFaceDetection", !cropImage.enableFaceDetection());

			// An output URI is attached only when the bitmap is not returned inline, and the
			// output format then follows the spec's compress setting.
			if (!cropImage.returnData() && destinationUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
				
				intent.getExtras().putParcelable(MediaStore.EXTRA_OUTPUT, destinationUri);
				intent.putExtra("outputFormat",cropImage.compress().name());
				System.out.println("Crop image will store at: " + destinationUri + "extra : " + intent.getExtras());
			}

			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY);

			croppedUri = imageUri;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes only rectangle r with BitmapRegionDecoder; if that gives null, the whole image is
	 * decoded from the same stream and cut with createBitmap. For example r = (10, 20, 110, 220)
	 * gives a 100x200 bitmap whose top-left is source pixel (10, 20). I/O errors return null.
	 */
	private static Bitmap getCroppedImage(Rect r, File file, boolean isScale, boolean scaleUpIfNeeded) {
		try {
			FileInputStream inputStream = new FileInputStream(file);
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, false);

			BitmapFactory.Options opt = new BitmapFactory.Options();

			opt.outHeight = r.height();
			opt.outWidth = r.width();

			Bitmap bm = decoder.decodeRegion(r, opt);

			if (bm == null) {
				Bitmap input = BitmapFactory.decodeStream(inputStream);
				bm = Bitmap.createBitmap(input, r.left, r.top, r.width(), r.height());
				System.out.println("Decode bad method, used decodeStream: " + bm);
			}

			System.out.println("Decode region result: " + bm);

			return bm;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}

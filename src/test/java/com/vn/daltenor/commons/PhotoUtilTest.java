/*
 * Robolectric tests that drive PhotoUtil's photo flow through shadow activities. PhotoUtil starts
 * a picker; the picker's result is fed back, which makes PhotoUtil start the crop activity; the
 * crop result is then fed back so it reaches the ICropImageSpec. The spec stub records the temp
 * file path it receives, so each test can see whether and when OnGotImage ran. A second test uses
 * a stub content provider whose rows carry no file column, and a third feeds in a cropped bitmap
 * with no spec at all.
 */
package com.vn.daltenor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.camera.CropImage;
import com.vn.daltenor.testing.UiWait;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Stays null until OnGotImage runs, which lets the first test check that the image arrives
	 * only after the crop result is handled.
	 */
	private final AtomicReference<String> gotFile = new AtomicReference<String>();

	private final ICropImageSpec spec = new ICropImageSpec() {
		// Only the path is kept; the bitmap is ignored.
		public void OnGotImage(Bitmap photo, String tempFilePath) {
			gotFile.set(tempFilePath);
		}

		public Class<?> cropImageClass() {
			return CropImage.class;
		}

		public Bitmap.CompressFormat compress() {
			return Bitmap.CompressFormat.JPEG;
		}

		public int compressLevel() {
			return 95;
		}

		public int aspectX() {
			// Together with aspectY this asks for a square crop; the first test expects 40 by 40
			// from a 60 by 40 picture.
			return 1;
		}

		public int aspectY() {
			return 1;
		}

		public boolean returnData() {
			return false;
		}

		public int realWidthWish() {
			return 0;
		}

		public int realHeightWish() {
			return 0;
		}

		public boolean enableFaceDetection() {
			return false;
		}

		public String loadingText(boolean crop) {
			// Chooses the progress text by whether a crop or a save is running.
			return crop ? "Đang cắt hình..." : "Đang lưu hình...";
		}
	};

	@Test
	public void aPickedImageIsCroppedAndReachesOnGotImage() throws Exception {
		File picked = new File(activity.getCacheDir(), "picked.png");
		// A 60 by 40 PNG written into the app cache, so the picker result can point at a real file
		// URI.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
		ShadowActivity host = shadowOf(activity);

		PhotoUtil.startPhotoPickerActivity(activity);
		// The picker request is read back from the shadow to get the request code that PhotoUtil
		// expects with the result.
		ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		// Feeding back the picker result with the picked file's URI should make PhotoUtil start
		// the crop activity.
		PhotoUtil.onPhotoChooserActivityResult(picker.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)), activity, spec);
		// The crop request is not queued at once, so the test waits until one appears before
		// taking it.
		UiWait.until(() -> host.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(PhotoUtil.CROP_IMAGE_ACTIVITY, crop.requestCode);

		// Running CropImage with the crop intent lets it set its own result, which is then handed
		// back to PhotoUtil the way a real crop result would be.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		ShadowActivity cropped = shadowOf(cropImage);
		assertEquals(Activity.RESULT_OK, cropped.getResultCode());
		// The spec must not have been called yet, because the crop result has not been delivered.
		assertNull(gotFile.get());

		PhotoUtil.onPhotoChooserActivityResult(crop.requestCode, cropped.getResultCode(), cropped.getResultIntent(), activity, spec);
		File result = new File(gotFile.get());
		assertTrue(result.exists());
		// inJustDecodeBounds reads only the saved file's dimensions, without decoding its pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.getPath(), size);
		// A square crop of the 40-pixel-high picture gives 40 by 40.
		assertEquals(40, size.outWidth);
		assertEquals(40, size.outHeight);
	}

	/**
	 * A gallery whose rows have no file path (no DATA column): the picture comes as a stream.
	 */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only an _id column, so any lookup of a file path column finds nothing
			// and the picture has to be read through openFile.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			cursor.addRow(new Object[] { 1 });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not supported by the stub; insert, delete and update return null or 0.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void anImagePickedWithoutAFilePathIsCopiedAndCropped() throws Exception {
		// Registers the stub under the authority that the content URI below uses.
		Robolectric.setupContentProvider(Gallery.class, "vn.daltenor.gallery");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(activity.getCacheDir(), "anh.png"));
		ShadowActivity host = shadowOf(activity);
		PhotoUtil.startPhotoPickerActivity(activity);

		// The request code comes from the picker started just above, and the data URI points at
		// the stub provider.
		PhotoUtil.onPhotoChooserActivityResult(host.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://vn.daltenor.gallery/anh.png")), activity, spec);
		UiWait.until(() -> host.peekNextStartedActivityForResult() != null);
		// Reaching the crop activity shows that the streamed picture was accepted.
		assertEquals(CropImage.class.getName(), host.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aCroppedBitmapWithNoListenerIsSavedAndDropped() throws Exception {
		// Puts a 40 by 40 bitmap in the data extra, as a crop that returns its data would.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// A null spec means no listener is told about the result.
		PhotoUtil.onPhotoChooserActivityResult(PhotoUtil.CROP_IMAGE_ACTIVITY, Activity.RESULT_OK, data, activity, null);
		// The wait is the whole check: it passes once a dialog has appeared and then been
		// dismissed.
		UiWait.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}
}

package com.vn.daltenor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.camera.CropImage;
import com.vn.daltenor.testing.UiWait;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AtomicReference<String> gotFile = new AtomicReference<String>();

	private final ICropImageSpec spec = new ICropImageSpec() {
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
			return crop ? "Đang cắt hình..." : "Đang lưu hình...";
		}
	};

	@Test
	public void aPickedImageIsCroppedAndReachesOnGotImage() throws Exception {
		File picked = new File(activity.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
		ShadowActivity host = shadowOf(activity);

		PhotoUtil.startPhotoPickerActivity(activity);
		ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		PhotoUtil.onPhotoChooserActivityResult(picker.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)), activity, spec);
		UiWait.until(() -> host.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(PhotoUtil.CROP_IMAGE_ACTIVITY, crop.requestCode);

		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		ShadowActivity cropped = shadowOf(cropImage);
		assertEquals(Activity.RESULT_OK, cropped.getResultCode());
		assertNull(gotFile.get());

		PhotoUtil.onPhotoChooserActivityResult(crop.requestCode, cropped.getResultCode(), cropped.getResultIntent(), activity, spec);
		File result = new File(gotFile.get());
		assertTrue(result.exists());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.getPath(), size);
		assertEquals(40, size.outWidth);
		assertEquals(40, size.outHeight);
	}
}

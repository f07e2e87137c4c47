package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop screen of the device's camera/gallery app, which no served package has.
 * It takes the intent's picture, crops its centre to aspectX:aspectY, scales it to outputX x
 * outputY when those are set, and answers as that screen does: with return-data, a "data" bitmap
 * extra; otherwise the picture written to the "output" URI in outputFormat, and that URI as the
 * result's action. It has no screen of its own: the user cannot move the crop.
 */
public class CropImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream(intent.getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			Bitmap cropped = crop(source, extras.getInt("aspectX"), extras.getInt("aspectY"));
			int outputX = extras.getInt("outputX");
			int outputY = extras.getInt("outputY");
			if (outputX > 0 && outputY > 0) {
				cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			}

			Uri output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (extras.getBoolean("return-data") || output == null) {
				setResult(RESULT_OK, new Intent("inline-data").putExtra("data", cropped));
			} else {
				String format = extras.getString("outputFormat");
				OutputStream out = getContentResolver().openOutputStream(output);
				try {
					cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
				} finally {
					out.close();
				}
				setResult(RESULT_OK, new Intent(output.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
	}
}

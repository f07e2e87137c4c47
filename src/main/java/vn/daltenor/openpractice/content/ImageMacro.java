/*
 * Shows one image from a stored photo value. createView inflates a layout holding the image view
 * and a change button, and setValue resolves the value to a photo URL and loads it at the size
 * given by setSize. The raw value is kept as currentValue, which getValue returns and which the
 * click handler uses to open a full-screen preview activity. The change button is only exposed
 * through getChangeImage; this class sets no listener on it.
 */
package vn.daltenor.openpractice.content;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vn.daltenor.widget.ImageView;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.ImagePreviewerActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public class ImageMacro extends BaseMacro {
	private Size2D size;

	private LinearLayout parentView;
	private ImageView imageView;
	private Button changeImage;

	protected View createView(final View parent) {
		parentView = (LinearLayout) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.image_macro, null);
		imageView = (ImageView) parentView.findViewById(R.id.macroImageView);
		imageView.setDefaultImageRes(R.drawable.blank_res_canvas);

		changeImage = (Button) parentView.findViewById(R.id.chooseImageMacro);
		imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.blank_res_canvas);

		imageView.setImageLoader(OPClientUtil.getImageLoader(imageView
				.getContext()));
		// Tapping opens the preview only when the value holds text and the context resolves to an
		// activity; otherwise the tap does nothing.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ValidationUtil.containsText(currentValue)) {
					Activity activity = OPClientUtil.getActivity(parent
							.getContext());
					if (activity != null) {
						Intent imageViewIntent = new Intent(parent
								.getContext(), ImagePreviewerActivity.class);
						imageViewIntent.putExtra(
								ImagePreviewerActivity.IMAGE_PREVIEWER_URL, OPClientUtil.getPhotoUrl(currentValue));
						activity.startActivity(imageViewIntent);
					}
				}

			}
		});
		return parentView;
	}

	public Button getChangeImage() {
		return changeImage;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setSize(Size2D size) {
		this.size = size;
	}

	private String currentValue;

	private String url;

	/**
	 * setSize must come first, because size is read here. The raw value is kept for getValue and
	 * the resolved photo URL for display.
	 */
	public void setValue(String url) {

		this.currentValue = url;
		this.url = OPClientUtil
				.getPhotoUrl(url);

		int width = this.size.getWidth();
		int height = this.size.getHeight();
		
		System.out.println("Image macro " + width + ":" + height);

		// Fixes the view to the template size so the image, scaled FIT_XY, fills exactly width by
		// height.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		imageView.setImageSourceFixedSize(this.url, width, height);

	}

	/**
	 * An image has no text form for printing, so this gives null.
	 */
	@Override
	public String getPrintingValue(String additionStyles, MacroInfo macroInfo) {
		return null;
	}

	@Override
	public String getValue() {
		return currentValue;
	}

}

/*
 * Full-screen activity that shows one image, whose URL arrives in the intent extra
 * IMAGE_PREVIEWER_URL, in a zoomable view on a black background. It keeps the base class's
 * single-instance default, so opening a second preview finishes the first.
 */
package vn.daltenor.openpractice;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.widget.imagezoom.ImageViewTouch;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.util.OPClientUtil;

public class ImagePreviewerActivity extends BaseFragmentActivity {

	public static final String IMAGE_PREVIEWER_URL = "image.previewer.url";
	
	String url;
	ImageViewTouch view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.url = getIntent().getStringExtra(IMAGE_PREVIEWER_URL);
		
		// With no text in the extra the activity finishes at once and never sets a content view.
		if (!ValidationUtil.containsText(this.url)) {
			finish();
		} else {
			// The view takes its loader from OPClientUtil rather than from the base class's
			// getImageLoader.
			view = new ImageViewTouch(getCurrentActivity()) {
				@Override
				public IImageLoader getImageLoader() {
					return OPClientUtil.getImageLoader(ImagePreviewerActivity.this.getCurrentActivity());
				}
			};
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setContentView(view);
			
			view.setBackgroundColor(Color.BLACK);
			view.setDefaultImageRes(R.drawable.blank_res_canvas);
			view.setImageSource(this.url);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

/*
 * Extends the platform ImageView so that an IImageLoader can fill it from a url. Each
 * setImageSource call clears the earlier size, url and dimensions, stores the new url and tries a
 * load at the current size. onSizeChanged retries with force once the view has a size. A load
 * records the size in loadedW and loadedH, then hands the view itself to the loader, which reads
 * the url, sizes and default image back through the IImageView methods. When no load can start,
 * the default drawable is shown instead.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.iinterface.IImageView;
import com.vn.daltenor.iinterface.IProgressWatcher;

public class ImageView extends android.widget.ImageView implements IImageView {
  /**
   * Size of the most recent load request. reset sets it to 0, so the next positive size always
   * counts as new.
   */
  int loadedW;
  int loadedH;

  String url; //passed to iimageview as imageSource
  int dimenW;
  int dimenH; //use for display
  int defaultImageRes;
  
  Drawable defaultDrawable;
  
  IImageLoader imageLoader;
  IProgressWatcher watcher;
  
Bitmap loadedBitmap;

public void setImageLoader(IImageLoader imageLoader) {
	this.imageLoader = imageLoader;
}

  public void setDefaultDrawable(Drawable defaultDrawable) {
	this.defaultDrawable = defaultDrawable;
}


public void setDefaultImageRes(int defaultImageRes) {
	this.defaultImageRes = defaultImageRes;
	
	
	// A resource that cannot be resolved is swallowed. defaultDrawable keeps its old value, while
	// defaultImageRes still takes the new id, and that id is what the loader receives.
	try {
		setDefaultDrawable(getContext().getResources().getDrawable(defaultImageRes));
	}
	catch (Exception e) {
		//catch case invalid drawable resource
	}
}

  public ImageView(Context context) {
    super(context);
  }

  public ImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
 
  
  /**
   * Only bitmaps passed here are recorded for getLoadedBitmap. setImageDrawable, which is used for
   * the default image, leaves loadedBitmap unchanged.
   */
  @Override
public void setImageBitmap(Bitmap bm) {
	super.setImageBitmap(bm);
	
	loadedBitmap = bm;
}

  public Bitmap getLoadedBitmap() {
	  return loadedBitmap;
  }

  
  
  
  public void setImageSource(String url, int dimenW, int dimenH) {
    // Set after the reset in setImageSource, which clears them. Its load starts only for a view
    // with a size, which the loader then uses, so the dimensions are read by the later loads.
    setImageSource(url);
    this.dimenW = dimenW;
    this.dimenH = dimenH;
  }
  
  public void setDimenW(int dimenW) {
    this.dimenW = dimenW;
  }

  public void setDimenH(int dimenH) {
    this.dimenH = dimenH;
  }

  public void setImageSource(String url) {
	 reset();

	this.url = url;
	// The call is not forced, so before layout getWidth and getHeight are 0. The default drawable
	// is then shown and the real load waits for onSizeChanged.
	startLoadingImage(getWidth(), getHeight(), false);
  }

  public String getUrl() {
    return url;
  }

  public View getParentView() {
    return null;
  }

  private void reset() {
    loadedW = 0;
    loadedH = 0;
    dimenW = 0;
    dimenH = 0;
    url = null;
  }
  public void setImageSourceFixedSize(String url, int w, int h) {
	  reset();
	this.url = url;
	// Forced, so w and h are recorded and used even when they are zero or unchanged.
	startLoadingImage(w, h, true);
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);

	// Always forced, so every size change starts a load as long as a loader and url are set, even
	// when the size matches the last load.
	startLoadingImage(w, h, true);
}

  public int getLoadedH() {
	return loadedH;
}
  
  public int getLoadedW() {
	return loadedW;
}

  
  public void setWatcher(IProgressWatcher watcher) {
	this.watcher = watcher;
  }
  
  private void startLoadingImage(int w, int h, boolean force) {	  
	  
	  // Example: after setImageSource on a 200x100 view, loadedW is 0, so canLoad is true and
	  // 200x100 is recorded and loaded. A second unforced call at 200x100 finds the same size and
	  // shows the default drawable.
	  boolean canLoad = false;
	  //we only check this case for default behaviour of view (listview....)
	  if (w > 0 && h > 0 && (w != loadedW || h != loadedH) && url != null) {
		 canLoad = true;
	  }
	  
	  if (!force && !canLoad) {
		  System.out.println("Cant start loading url: " + url + " can load: " + canLoad + ", force load: " + force);
		  setImageDrawable(defaultImage());
	  }
	  else {

		loadedW = w; //for dynamic case, this is the actual w, fixed case, w passed
		loadedH = h;
		
		IImageLoader loader = getImageLoader();
		
		// A forced call with no url still records the size but starts no load.
		if (loader != null && url != null) {
			  System.out.println(this +  " Loading " + w + " h: " + h + " watcher: " + watcher);
		  loader.load(this, defaultImageRes, watcher);
		}
	  }
}

  @Override
  public String imageSource() {
    return url;
  }

  @Override
  public int realHeight() {
    return getHeight();
  }

  @Override
  public android.widget.ImageView provide() {
    return this;
  }

  @Override
  public int realWidth() {
    return getWidth();
  }

  @Override
  public int heightDimenResourceId() {
    return dimenH;
  }

  @Override
  public int widthDimenResourceId() {
    return dimenW;
  }

  @Override
  public Drawable defaultImage() {
    return defaultDrawable;
  }

public IImageLoader getImageLoader() {
	return imageLoader;
}

}

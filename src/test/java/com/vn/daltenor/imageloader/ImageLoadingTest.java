/*
 * Robolectric tests of image loading against a local HTTP server that counts requests, so each
 * test can tell a network fetch from a cache hit. The load helper binds an ImageView to a
 * SuperImageLoader, starts a fixed-size load and waits for the watcher's onTaskEnds before
 * returning the view. The tests cover caching to a file named from the URL's hash, clearing one
 * entry or the whole cache, a FileCache write cut off by an I/O error, and a missing image falling
 * back to the default drawable.
 */
package com.vn.daltenor.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;
import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.testing.UiWait;
import com.vn.daltenor.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void serveImages() throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		final byte[] png = Files.readAllBytes(new File("res/drawable/avatar_female.png").toPath());
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Counted before the path check, so misses are counted too.
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
			// A length of -1 sends the headers with no body, which is used for the 404.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found) {
				OutputStream out = exchange.getResponseBody();
				out.write(png);
				out.close();
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private ImageView load(SuperImageLoader loader, String url, int defaultImage) throws Exception {
		final ImageView view = new ImageView(activity);
		// Counts onTaskEnds calls; the helper waits for the first one, which marks the load as
		// finished whether it succeeded or failed.
		final AtomicInteger ended = new AtomicInteger();
		view.setImageLoader(loader);
		view.setDefaultImageRes(defaultImage);
		view.setWatcher(new IProgressWatcher() {
			public void onTaskBegins() {
			}

			public void onTaskEnds() {
				ended.incrementAndGet();
			}

			public void onInfo(String info) {
			}
		});
		// 48 by 48 is the size the first test checks on the loaded bitmap.
		view.setImageSourceFixedSize(url, 48, 48);
		UiWait.until(() -> ended.get() > 0);
		return view;
	}

	@Test
	public void anHttpImageShowsIsCachedAndClearCacheDropsIt() throws Exception {
		SuperImageLoader loader = new SuperImageLoader(activity);
		String url = base + "photo.png";
		// The cache file is named by the decimal string of url.hashCode() plus .cache, inside the
		// loader's external cache directory.
		String key = String.valueOf(url.hashCode());
		File cached = new File(SuperImageLoader.getExternalCacheDir(activity), key + ".cache");

		Bitmap first = load(loader, url, 0).getLoadedBitmap();
		assertNotNull(first);
		assertEquals(48, first.getWidth());
		assertTrue(cached.exists());
		// One request so far, for the first load.
		assertEquals(1, requests.get());

		assertNotNull(load(loader, url, 0).getLoadedBitmap());
		// Still one, because the second load was served from the cache.
		assertEquals(1, requests.get());

		// Clearing one key deletes its file, so the next load goes to the server again and the
		// count becomes 2.
		loader.clearCache(key);
		assertFalse(cached.exists());
		assertNotNull(load(loader, url, 0).getLoadedBitmap());
		assertEquals(2, requests.get());

		// resetCache removes the whole cache, and the reload after it writes the file back.
		loader.resetCache();
		assertFalse(cached.exists());
		assertNotNull(load(loader, url, 0).getLoadedBitmap());
		assertTrue(cached.exists());
	}

	@Test
	public void aCopyCutShortLeavesNothingCached() {
		// A FileCache over its own cache subdirectory, separate from the loader's.
		FileCache cache = new FileCache(new File(activity.getCacheDir(), "hinh"));
		cache.put("anh", new InputStream() {
			private int sent = 0;

			public int read() throws IOException {
				// Gives 100 bytes, then fails on the 101st read, like a dropped connection.
				if (sent++ < 100) {
					return 1;
				}
				throw new IOException("Mất kết nối");
			}
		});
		// After the failed copy, the key must not return a partial file.
		assertNull(cache.get("anh"));
	}

	@Test
	public void aFailedLoadShowsTheDefaultImage() throws Exception {
		ImageView view = load(new SuperImageLoader(activity), base + "missing.png", R.drawable.avatar_male);

		// A single request, so the 404 is not retried.
		assertEquals(1, requests.get());
		// The drawable shown must be built from the default resource set on the view.
		assertEquals(R.drawable.avatar_male, shadowOf((BitmapDrawable) view.getDrawable()).getCreatedFromResId());
	}
}

package com.cyvarix.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread, keeps them in memory and in the cache
 * folder, and shows them in the ImageView that still asks for them (whose tag
 * is the image's URL).
 */
public class ImageLoader {
	// Icons and thumbnails are decoded down to about this size.
	private static final int SMALL_IMAGE_SIZE = 100;

	/**
	 * There is one loader for the process. Its cache folder comes from the context of the first
	 * call.
	 */
	private static ImageLoader mInstance;

	private final Map<String, Bitmap> mMemoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private final File mCacheDir;
	/**
	 * At most two images load at once, and further requests wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		mCacheDir = new File(Globals.getBaseCacheDir(context), "images");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context);
		}
		return mInstance;
	}

	/**
	 * Shows the image of url in imageView: the placeholder (unless -1) until
	 * it is loaded, decoded small for icons and thumbnails, at full size
	 * otherwise.
	 */
	public void DisplayImage(final String url, Context context,
			final ImageView imageView, final boolean small, int placeholderResId) {
		// A null URL skips the cache and the download, leaving only the placeholder.
		Bitmap bitmap = url == null ? null : mMemoryCache.get(cacheKey(url, small));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (placeholderResId != -1) {
			imageView.setImageResource(placeholderResId);
		}
		if (url == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url, small);
				mHandler.post(new Runnable() {
					public void run() {
						// The view may have been reused for another URL while this one loaded. The
						// tag check keeps a late image from landing in the wrong view.
						if (loaded != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the image of url into the cache folder in the background.
	 */
	public void loadPhotoInCache(final String url) {
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					getFile(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clearCache() {
		mMemoryCache.clear();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	// A small and a full-size decode of one image are kept apart.
	private static String cacheKey(String url, boolean small) {
		return small ? "small:" + url : url;
	}

	private File getFile(String url) throws IOException {
		// The file is named by the URL's hash code, so two URLs with equal hashes share one file.
		File f = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			mCacheDir.mkdirs();
			// The download goes to a temporary file that is renamed at the end. A partly written
			// file never sits under the final name, and a failed one is deleted.
			File tmp = File.createTempFile("img", null, mCacheDir);
			try (InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(tmp)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				tmp.delete();
				throw e;
			}
			tmp.renameTo(f);
		}
		return f;
	}

	private Bitmap getBitmap(String url, boolean small) {
		try {
			String path = getFile(url).getPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (small) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int scale = 1;
				// The scale doubles while both halved sides stay at least 100. For 800x600: 2
				// gives 400x300 and 4 gives 200x150, but 8 would give 100x75, so the scale is 4.
				while (options.outWidth / (scale * 2) >= SMALL_IMAGE_SIZE
						&& options.outHeight / (scale * 2) >= SMALL_IMAGE_SIZE) {
					scale *= 2;
				}
				// Fresh options are needed, because inJustDecodeBounds left set would make the
				// decode return no bitmap.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode isn't cached, so it is tried again the next time.
			if (bitmap != null) {
				mMemoryCache.put(cacheKey(url, small), bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

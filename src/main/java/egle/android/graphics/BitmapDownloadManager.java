/*
 * A singleton that delivers bitmaps for URLs to consumers. It checks, in order, an in-memory map
 * of weak references, then a file cache directory, then a download through BitmapDownloadTask.
 * Requests for a URL that is already downloading join that task: consumers collect in the task's
 * userInfo list and are all called when the listener fires. After that, the task is dropped from
 * the in-flight map. A cleanup AsyncTask deletes old cache files, and while it runs the
 * cacheDirLocked flag makes lookups skip the file cache and turns away further cleanups.
 */
package egle.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BitmapDownloadManager {
	private static final String TAG = "BitmapDownloadManager";
	private static final boolean DEBUG = false;
	
	private static class SingletonHolder {
		public static final BitmapDownloadManager INSTANCE = new BitmapDownloadManager();
	}
	
	public interface BitmapConsumer {
		public void onBitmapAvailable(URL url, Bitmap bitmap);
	}
	public interface OnBitmapCacheDirCleanListener {
		public void onBitmapCacheDirCleanFinished(int deleteCount);
	}

	/**
	 * The cache directory is set up lazily here. If the context is null or the directory cannot be
	 * made, cacheDir stays null and the next call tries again.
	 */
	public static BitmapDownloadManager getInstance(Context context) {
		if (SingletonHolder.INSTANCE.cacheDir == null) {
			SingletonHolder.INSTANCE.initCacheDir(context);
		}
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Five minutes in milliseconds (300000). Cleanup never deletes files modified within this
	 * window.
	 */
	private static final long REMOVE_FILES_MODIFIED_BEFORE_LIMIT = 5 * 60 * 1000;
	
	private File cacheDir = null;
	private boolean cacheDirLocked = false;
	
	/**
	 * URL to bitmap; entries whose bitmap has been collected read as misses until
	 * discardUnusedCacheKeys removes them.
	 */
	private HashMap<URL, WeakReference<Bitmap>> cache = new HashMap<URL, WeakReference<Bitmap>>();
	/**
	 * Downloads in flight, one per URL; lets duplicate requests share a single task.
	 */
	private HashMap<URL, BitmapDownloadTask> tasks = new HashMap<URL, BitmapDownloadTask>();
	
	
	BitmapDownloadListener bitmapDownloadListener = new BitmapDownloadListener();
	
	
	@SuppressWarnings("unchecked")
	private class BitmapDownloadListener implements BitmapDownloadTask.OnBitmapDownloadListener {

		@Override
		public void onBitmapDownload(BitmapDownloadTask downloader, Bitmap bitmap) {
			// Only tasks created with a cache file add to the memory map.
			if (downloader.getFile() != null)
				cache.put(downloader.getUrl(), new WeakReference<Bitmap>(bitmap));
			
			List<BitmapConsumer> consumers = (List<BitmapConsumer>)downloader.userInfo;

			// Lets the next request for this URL start a fresh download, e.g. after a failed one,
			// also when a consumer makes it from its callback below.
			tasks.remove(downloader.getUrl());

			for (BitmapConsumer consumer : consumers) {
				consumer.onBitmapAvailable(downloader.getUrl(), bitmap);
			}
		}
		
		
	}
	
	private class RemoveCachedFilesAsyncTask extends AsyncTask<Void, Void, Void> {
		OnBitmapCacheDirCleanListener onBitmapCacheDirCleanListener;
		int deleteCount = 0;
		long deleteBeforeTime;
		boolean anotherTaskIsRunning = false;
		
		
		public RemoveCachedFilesAsyncTask(long deleteBeforeTime, OnBitmapCacheDirCleanListener onBitmapCacheDirCleanListener) {
			this.deleteBeforeTime = deleteBeforeTime;
			this.onBitmapCacheDirCleanListener = onBitmapCacheDirCleanListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Second guard: if a cleanup already holds the lock, this one marks itself to do
			// nothing in the background.
			if (cacheDirLocked == false) {
				cacheDirLocked = true;
			} else {
				anotherTaskIsRunning = true;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (anotherTaskIsRunning) return null;
			
			if (cacheDir == null) return null;
			
			File[] files = cacheDir.listFiles();
			if (files == null) return null;
			
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				// requestBitmap refreshes lastModified on each file hit, so recently used files
				// survive this cutoff.
				if (file.lastModified() < deleteBeforeTime) {
					if (file.delete() == true) {
						deleteCount++;
					}
				}
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (onBitmapCacheDirCleanListener != null) onBitmapCacheDirCleanListener.onBitmapCacheDirCleanFinished(deleteCount);
			
			cacheDirLocked = false;
		}
	}
	
	
	
	private BitmapDownloadManager() {}
	
	public void discardUnusedCacheKeys() {
		Iterator iterator = cache.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry)iterator.next();
			WeakReference<Bitmap> weakReference = (WeakReference)pairs.getValue();
			Bitmap bitmap = weakReference.get();

			if (bitmap == null) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * The cutoff is clamped to 0 from below and to now minus five minutes from above. For example,
	 * now = 1,000,000,000 and lastModified = now gives 999,700,000. If a cleanup is running, the
	 * listener gets 0 at once.
	 */
	public void removeCachedFilesUnmodifiedSince(long lastModified, OnBitmapCacheDirCleanListener onBitmapCacheDirCleanListener) {
		if (cacheDir == null) {
			return;
		}
		
		if (lastModified < 0) {
			lastModified = 0;
		}

		long now = System.currentTimeMillis();
		
		if (lastModified > (now - REMOVE_FILES_MODIFIED_BEFORE_LIMIT)) {
			lastModified = now - REMOVE_FILES_MODIFIED_BEFORE_LIMIT;
		}
		
		if (cacheDirLocked) {
			if (onBitmapCacheDirCleanListener != null) onBitmapCacheDirCleanListener.onBitmapCacheDirCleanFinished(0);
		} else {
			new RemoveCachedFilesAsyncTask(lastModified, onBitmapCacheDirCleanListener).execute();
		}
	}
	
	/**
	 * Now requests a cached bitmap from our cache and downloads it if it was not found in cache.
	 * 
	 */
	public boolean requestBitmap(URL url, HashMap<String, String> requestProperties, boolean useCache, BitmapConsumer consumer) {
		// Returns false only for null arguments. true means the consumer was served synchronously
		// or will be called when the download finishes.
		if (consumer == null || url == null) return false;
		
		// Cache file the download is written to; stays null if the file cache is not used
		File file = null;
		
		if (useCache == true) {
			{ // Check if we have a WeakReference to the bitmap in the cache:
				WeakReference<Bitmap> weakReference = cache.get(url);
				Bitmap bitmap = null;

				if (weakReference != null) {
					bitmap = weakReference.get();
				}

				if (bitmap != null) { // Use cache
					consumer.onBitmapAvailable(url, bitmap);
					return true;
				}
			}
			
			
			// The file cache is used only if the directory exists and no cleanup is running.
			// Otherwise file stays null and the download is not saved.
			if (cacheDir != null && cacheDirLocked == false) {

				// Check if file exists in cache:
				file = new File(cacheDir, Integer.toString(url.hashCode()));

				if (file.exists()) { // Use cache
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					
					if (bitmap != null) {
						// Touching the file keeps it from being deleted by the next cleanup.
						file.setLastModified(System.currentTimeMillis());
						
						cache.put(url, new WeakReference<Bitmap>(bitmap));
						
						consumer.onBitmapAvailable(url, bitmap);
						return true;
					} else {
						file.delete(); // ist ein fehlerhaftes bild, wir löschen es und führen einen internetzugriff durch
					}
				}
			}
		}

		{ // Download bitmap:
			BitmapDownloadTask task = tasks.get(url);
			
			// The new consumer joins the existing task without regard to useCache or
			// requestProperties.
			if (task != null) {
				@SuppressWarnings("unchecked")
				List<BitmapConsumer> consumers = (List<BitmapConsumer>)task.userInfo;
				consumers.add(consumer);
				return true;
			}


			List<BitmapConsumer> consumers = new ArrayList<BitmapConsumer>();
			consumers.add(consumer);

			// With a non-null file, the task writes the response there before decoding.
			task = new BitmapDownloadTask(url, file, requestProperties, bitmapDownloadListener);
			task.userInfo = consumers;

			tasks.put(url, task);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// Soll parallel abgespeichert werden, nicht einzeln

			return true;
		}
	}

	/**
	 * Same as the four-argument form without extra request headers.
	 */
	public boolean requestBitmap(URL url, boolean useCache, BitmapConsumer consumer) {
		return requestBitmap(url, null, useCache, consumer);
	}
	
	
	private void initCacheDir(Context context) {
		if (context == null) return;
		
		// mkdirs' result is ignored; the isDirectory check below decides whether the file cache is
		// usable.
		cacheDir = new File(context.getCacheDir(), "BitmapDownloadManager");
		cacheDir.mkdirs();
		
		if (cacheDir.isDirectory() == false) {
			cacheDir = null;
		}
	}
}

/*
 * A lazily created singleton shows images by file name. DisplayImage decodes an existing file
 * under "images" at once; otherwise it downloads the file on a two-thread pool and posts the
 * decode back to the main thread. download writes to a unique part file and renames it into place,
 * so a reader never sees a half-written image. Files to share are copied to a "shared" folder in
 * external app storage, and the clear methods empty the folders without removing them.
 */
package com.belvinor.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belvinor.util.ALCUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs into ImageViews, keeping each as a named file in the app's storage so that it is
 * loaded once. Files handed to other apps (share attachments) are copied to external storage.
 */
public class ImageLoader {
	private static final String LOGID = ImageLoader.class.getSimpleName();
	private static ImageLoader instance;

	/**
	 * Two worker threads, so at most two downloads run at once; the rest wait in a queue in
	 * submission order.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * ImageViews must be touched on the main thread, so download results are posted back through
	 * this handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int stubId = -1;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	File getImageDirectory() {
		File dir = new File(ALCUtils.getContext().getFilesDir(), "images");
		dir.mkdirs();
		return dir;
	}

	private File getSDCardDirectory() {
		File dir = new File(ALCUtils.getContext().getExternalFilesDir(null), "shared");
		dir.mkdirs();
		return dir;
	}

	/** The drawable shown while an image loads or when it fails; -1 shows none. */
	public void setDefaultStub(int id) {
		stubId = id;
	}

	/**
	 * Shows the image named imageName: from its file when it was loaded before, else downloaded from url on a
	 * background thread and kept. The listener hears of the loaded bitmap or of the failure.
	 */
	public void DisplayImage(final String url, Activity activity, final ImageView imageView, String imageName,
			final SimpleImageLoadingListener listener) {
		// No name yet, e.g. the header of a screen restored after process death, before its theme is back.
		if (imageName == null) {
			listener.onLoadingFailed();
			return;
		}
		final File file = new File(getImageDirectory(), imageName);
		// Copies the stub now, so a later setDefaultStub by another caller does not change what
		// this load shows.
		final int stub = stubId;
		// A file that is already kept is decoded on the calling thread, and the listener hears
		// before DisplayImage returns.
		if (file.isFile()) {
			show(file, imageView, stub, listener);
			return;
		}
		if (stub != -1) {
			imageView.setImageResource(stub);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The download runs on the worker thread, off the main thread, because it blocks
				// on the network for up to the timeouts.
				final boolean loaded = download(url, file);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded) {
							show(file, imageView, stub, listener);
						} else {
							listener.onLoadingFailed();
						}
					}
				});
			}
		});
	}

	private void show(File file, ImageView imageView, int stub, SimpleImageLoadingListener listener) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// decodeFile returns null for content it cannot decode. The stub and the failure callback
		// follow, and the file is not deleted here, so later calls decode it again.
		if (bitmap == null) {
			if (stub != -1) {
				imageView.setImageResource(stub);
			}
			listener.onLoadingFailed();
		} else {
			imageView.setImageBitmap(bitmap);
			listener.onLoadingComplete(bitmap);
		}
	}

	/** Saves what url serves as file; false when it can't be had. */
	public boolean download(String url, File file) {
		if (url == null || url.length() == 0) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 seconds each to connect and to wait for data, so a stalled server ends as
			// an IOException and a false result.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// A part file of its own, so two loads of the same image at once do not write into one another.
			File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Success is the result of the rename; on Linux it replaces an existing file of that
			// name in one step.
			return part.renameTo(file);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Unable to load " + url + ": " + e);
			return false;
		}
	}

	public boolean isFileExists(String imageName) {
		return new File(getImageDirectory(), imageName).isFile();
	}

	/** The path of the kept image file. */
	public String getBitmapLocation(String url, String imageName) {
		// The path depends on imageName alone, and the file need not exist; isFileExists tells
		// whether it does.
		return new File(getImageDirectory(), imageName).getAbsolutePath();
	}

	/** Copies the image to external storage, where other apps can read it; its new path, or null. */
	public String moveFileToSDCard(String imagePath) {
		File source = new File(imagePath);
		// Keeps the file name, so copying the same image again overwrites the earlier copy.
		File target = new File(getSDCardDirectory(), source.getName());
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return target.getAbsolutePath();
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Unable to copy " + imagePath + ": " + e);
			return null;
		}
	}

	/** Deletes the copies made for other apps. */
	public void clearSDCardFiles() {
		deleteFiles(getSDCardDirectory());
	}

	/** Deletes every image and cache file of the app. */
	public void clearCompleteApplicationData() {
		deleteFiles(getImageDirectory());
		// Also empties FileLoader's cache folder; the favourites file lies outside both folders
		// and survives.
		deleteFiles(FileLoader.getCacheDirectory());
		clearSDCardFiles();
	}

	private static void deleteFiles(File dir) {
		// listFiles is null when the folder can't be read, and then nothing is deleted.
		// File.delete removes plain files and empty folders but not a folder that still has
		// contents.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}
}

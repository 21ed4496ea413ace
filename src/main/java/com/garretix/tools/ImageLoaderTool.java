package com.garretix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片加载 (Universal Image Loader). Remote images are "host + id + suffix", the host being
 * sysConfig.image, else IMAGE_URL. display() tags the view with the uri it loads, so listeners
 * can tell whether a finished load still belongs to the view.
 */
public class ImageLoaderTool {

	/** Image host used when no sys/config is loaded; SysConfigTool keeps it set to the last one. */
	public static String IMAGE_URL = "";

	public static void initImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			// a new application instance in the same process (tests): rebuild on its context
			loader.destroy();
		}
		DisplayImageOptions defaults = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaults)
				.build();
		loader.init(config);
	}

	/**
	 * Shows the image id with the size suffix ("_tiny", "_middle", "_large"); defRes while
	 * loading, on failure, and for an empty id.
	 */
	public static void display(ImageView imageView, String id, int defRes, String suffix,
			ImageLoadingListener listener) {
		if (imageView == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (TextUtils.isEmpty(id)) {
			imageView.setTag(null);
			if (loader.isInited()) {
				loader.cancelDisplayTask(imageView);
			}
			imageView.setImageResource(defRes);
			return;
		}
		String uri = getHost() + id + (suffix == null ? "" : suffix);
		imageView.setTag(uri);
		loader.displayImage(uri, imageView, getOptions(defRes), listener);
	}

	/**
	 * Shows a local image; uri carries its scheme ("file://..."). cacheInMemory keeps the
	 * decoded bitmap in the memory cache.
	 */
	public static void displayLocalImg(ImageView imageView, String uri, int defRes, boolean cacheInMemory) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(uri);
		if (TextUtils.isEmpty(uri)) {
			ImageLoader loader = ImageLoader.getInstance();
			if (loader.isInited()) {
				loader.cancelDisplayTask(imageView);
			}
			imageView.setImageResource(defRes);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defRes)
				.showImageForEmptyUri(defRes)
				.showImageOnFail(defRes)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/** 清除图片缓存 (memory and disk) */
	public static void delete() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
			loader.clearDiskCache();
		}
	}

	private static String getHost() {
		if (SysConfigTool.sysConfig != null && !TextUtils.isEmpty(SysConfigTool.sysConfig.getImage())) {
			return SysConfigTool.sysConfig.getImage();
		}
		return IMAGE_URL == null ? "" : IMAGE_URL;
	}

	private static DisplayImageOptions getOptions(int defRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defRes)
				.showImageForEmptyUri(defRes)
				.showImageOnFail(defRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}

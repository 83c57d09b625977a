package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.os.StatFs;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class IPTVGlideModule extends AppGlideModule {

	/**
	 * One fiftieth of the filesystem holding the cache, clamped to 15–250 MiB. E.g. 8 GiB gives
	 * about 164 MiB, and 32 GiB (655 MiB) is cut to 250 MiB.
	 */
	private static long getDiskCacheSize(Context context) {
		final long MIN_SIZE = 15 * 1024 * 1024;
		final long MAX_SIZE = 250 * 1024 * 1024;
		final long DEF_PART = 50; //default cache part of device internal memory
		long size = MIN_SIZE;
		File cacheDir = new File(context.getCacheDir(), "glImagesCache");
		try {
			// StatFs throws IllegalArgumentException when the path cannot be read; the minimum
			// size is then kept. The folder's parent is measured: Glide makes the folder later.
			StatFs stat = new StatFs(cacheDir.getParent());
			size = (stat.getBlockCountLong() * stat.getBlockSizeLong()) / DEF_PART;
		} catch (IllegalArgumentException ignore) {
			//storage stats unavailable, keep the minimum size
		}
		return Math.max(Math.min(size, MAX_SIZE), MIN_SIZE);
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		long diskCacheSize = getDiskCacheSize(context);
		// Same directory name as the one measured in getDiskCacheSize.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glImagesCache", diskCacheSize));
		builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
	}
}

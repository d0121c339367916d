package com.belvadex.funcontrol.image;

import android.net.http.HttpResponseCache;

import java.io.IOException;

/**
 * Image cache helper. Picasso keeps the downloaded movie images in the installed
 * HttpResponseCache (cacheDir/picasso-cache).
 */
public class Utils {

	/**
	 * Deletes that cache with its files. This also uninstalls it, so until the app restarts
	 * images are fetched without a disk cache.
	 */
	public void removeCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			try {
				cache.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

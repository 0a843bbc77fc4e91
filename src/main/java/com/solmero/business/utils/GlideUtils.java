/*
 * Downloads an image on a new thread for each call, decodes it, and posts the bitmap to the view's
 * thread.
 */
package com.solmero.business.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solmero.log.MobLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the main thread and sets it on the view.
 */
public class GlideUtils {

	public static void displayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// setImageBitmap must run on the UI thread, so View.post queues it there;
					// decodeStream returns null for undecodable data, and that null is then set on
					// the view.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure, network or decoding, is only logged, and the view keeps its old
					// image.
					MobLog.error("GlideUtils", "load " + url + " failed: " + e);
				}
			}
		}).start();
	}
}

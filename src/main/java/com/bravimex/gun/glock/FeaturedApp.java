/*
 * Reads the featured-app feed on a background thread, picks the first entry for a different app on
 * the same platform, downloads its PNG, and hands the image and link back to the calling thread.
 * There the image goes into the given ImageView, and tapping it opens the entry's link. The
 * Handler in showFeaturedApp binds to the looper of the thread that calls it, so that thread needs
 * a looper, normally the main one. The view and the context are touched only on that thread.
 */
package com.bravimex.gun.glock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Shows another of the studio's apps from its featured-app feed, and opens its store page when
 * tapped.
 *
 * The feed is featurePrefix + "list.txt", a line per app and platform: the app's market id, the
 * platform ("1", "2" or "3", as current_platform) and the app's link there. Each app's image is
 * featurePrefix + its market id + ".png".
 */
public class FeaturedApp {

	private Context context;
	private ImageView imageView;
	private String featurePrefix;
	private String apeMarketId;
	private String platform;

	public FeaturedApp(Context context, ImageView imageView, String featurePrefix, String apeMarketId, String platform) {
		this.context = context;
		this.imageView = imageView;
		this.featurePrefix = featurePrefix;
		this.apeMarketId = apeMarketId;
		this.platform = platform;
	}

	/**
	 * Reads the feed off the main thread and shows the first app that is not this one and has a
	 * link for this platform. Without a feed or such an app the view stays empty.
	 */
	public void showFeaturedApp() {
		// Created before the thread starts so that it binds to the caller's looper; posting to it
		// keeps every view change off the worker thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(featurePrefix + "list.txt").openStream(), "UTF-8"));
					String line;
					try {
						while ((line = reader.readLine()) != null) {
							String[] app = line.trim().split("\\s+");
							// An entry is skipped if it is this app or if its platform string does
							// not match exactly; a line with more or fewer than three fields is
							// skipped too.
							if (app.length == 3 && !app[0].equals(apeMarketId) && app[1].equals(platform)) {
								InputStream in = new URL(featurePrefix + app[0] + ".png").openStream();
								final Bitmap image = BitmapFactory.decodeStream(in);
								in.close();
								final String link = app[2];
								handler.post(new Runnable() {
									public void run() {
										show(image, link);
									}
								});
								// Stops at the first match; the finally below still closes the
								// feed reader.
								return;
							}
						}
					} finally {
						reader.close();
					}
				} catch (IOException e) {
					// No feed: nothing is featured
				}
			}
		}).start();
	}

	private void show(Bitmap image, final String link) {
		imageView.setImageBitmap(image);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The link is used as written in the feed, so a market: link opens the store app
				// directly.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
	}
}

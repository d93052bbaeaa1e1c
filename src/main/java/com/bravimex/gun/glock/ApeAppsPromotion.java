/*
 * Builds the two addresses the app promotes itself with: where the featured-app feed is read from,
 * which a system property can override, and this app's store page, chosen by the current_platform
 * string resource.
 */
package com.bravimex.gun.glock;

import android.content.Context;

/**
 * Where this app is promoted from: its store page for sharing, and the studio's featured-app feed.
 */
public class ApeAppsPromotion {

	/**
	 * Used only to read string resources in getShareURL.
	 */
	private Context context;

	public ApeAppsPromotion(Context context) {
		this.context = context;
	}

	/**
	 * The address the featured-app feed is read from: the studio's market, unless the system
	 * property featured.prefix points it elsewhere.
	 */
	public String getFeaturePrefix() {
		return System.getProperty("featured.prefix", "http://market.examplestudio.example/featured/");
	}

	/**
	 * This app's page in the store that current_platform names.
	 */
	public String getShareURL() {
		// Both values are string resources, so each build picks its store without code changes.
		String platform = context.getString(R.string.current_platform);
		String marketPackage = context.getString(R.string.android_market_package);
		// Own app market
		if (platform.contentEquals("1")) {
			// Only the own market is keyed by ape_market_id; the other two stores are keyed by the
			// package name.
			return "http://market.examplestudio.example/app/" + context.getString(R.string.ape_market_id);
		}
		// Amazon
		if (platform.contentEquals("3")) {
			return "http://www.amazon.com/gp/mas/dl/android?p=" + marketPackage;
		}
		// Google Play
		return "https://play.google.com/store/apps/details?id=" + marketPackage;
	}
}

// Stand-in for MobFox's ad SDK (com.adsdk.sdk), which can't be had here: a banner view that, having no
// ad server to ask, tells its listener noAdFound() once it is in place.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;

import com.adsdk.sdk.AdListener;

public class AdView extends View {

	/**
	 * All five arguments are ignored here, while MobFox's real banner uses them to request its
	 * ads.
	 */
	public AdView(Context context, String requestURL, String publisherId, boolean includeLocation, boolean animation) {
		super(context);
	}

	public void setAdListener(final AdListener listener) {
		// Runs once the view is attached to a window, after the caller has added it to its layout.
		post(new Runnable() {
			public void run() {
				listener.noAdFound();
			}
		});
	}
}

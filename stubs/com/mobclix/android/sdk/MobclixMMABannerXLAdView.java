// Stand-in for Mobclix's ad SDK, which can't be had here: the 320x50 banner.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}

// Stand-in for Mobclix's ad SDK, which can't be had here: a plain banner that shows where the ad would be.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobclixAdView extends TextView {

	public MobclixAdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		float density = context.getResources().getDisplayMetrics().density;
		setMinWidth((int) (320 * density));
		setMinHeight((int) (50 * density));
	}
}

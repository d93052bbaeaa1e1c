// Stand-in for MobFox's ad SDK (com.adsdk.sdk), which can't be had here: what a banner tells its listener.
package com.adsdk.sdk;

public interface AdListener {

	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}

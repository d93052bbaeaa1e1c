// Stand-in for MobFox's ad SDK (com.adsdk.sdk), which can't be had here: the ad that a listener is told about.
package com.adsdk.sdk;

public class Ad {
}

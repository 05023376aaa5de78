/*
 * Lets an https page in the WebView load http resources, a setting that only exists from API 21
 * on.
 */
package com.google.android.material.transition.platform;

import android.webkit.WebSettings;

/** WebView settings that need API 21: HbbTV pages mix https and http content. */
public final class WebSettingsHelper {

    public static void applyApi21(WebSettings settings) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}

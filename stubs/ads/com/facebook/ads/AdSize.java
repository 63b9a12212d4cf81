/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}

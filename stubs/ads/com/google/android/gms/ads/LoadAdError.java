/*
 * Stand-in for Google Mobile Ads (not served, and ad services are not rebuilt here): only the
 * members the app calls. A load answers later on the main thread: loaded for a non-empty unit id,
 * failed for a null or empty one.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
}

// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils), written from its callers in the app:
// LoginActivity only declares a field of this type and calls no member of it.
package com.lidroid.xutils;

/**
 * Empty, unlike xUtils, where it loads and caches bitmaps.
 */
public class BitmapUtils {
}

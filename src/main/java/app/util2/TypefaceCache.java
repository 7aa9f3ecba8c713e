/*
 * Creates typefaces, caching asset fonts under their full "asset:"-prefixed name so each file is
 * read once; other family names go to Typeface.create on every call. Any failure while loading an
 * asset returns the default typeface, which is not cached, so the next call tries again.
 */
package app.util2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

  private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
  
  public static Typeface loadTypeface(Context mContext, String requestedFontFamily, int requestedStyle) {
  	if (requestedFontFamily != null && requestedFontFamily.startsWith("asset:")) {
  		try {
				Typeface typeface;
				synchronized (typefaceCache) {
					if (!typefaceCache.containsKey(requestedFontFamily)) {
						typeface = Typeface.createFromAsset(mContext.getAssets(),
							requestedFontFamily.substring("asset:".length()));
						typefaceCache.put(requestedFontFamily, typeface);
					}
					return typefaceCache.get(requestedFontFamily);
				}
			} catch (Exception ignored) { 
				return Typeface.DEFAULT;
			}
		}
		
		return Typeface.create(requestedFontFamily, requestedStyle);
  }
}

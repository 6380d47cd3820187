/*
 * Stand-in for a helper beside Picasso 2.5.2 that no registry serves: it empties Picasso's memory
 * cache, which only code in Picasso's package can reach.
 */
package com.squareup.picasso;

public final class PicassoTools {
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}

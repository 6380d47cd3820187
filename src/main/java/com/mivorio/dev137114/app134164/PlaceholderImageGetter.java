/*
 * Replaces every image in Html.fromHtml text with the adapter's shared transparent drawable,
 * whatever its source.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class PlaceholderImageGetter implements Html.ImageGetter {

	@Override
	public final Drawable getDrawable(String source) {
		return EntryListAdapter.emptyDrawable;
	}
	
}

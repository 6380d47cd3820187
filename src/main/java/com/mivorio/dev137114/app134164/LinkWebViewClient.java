/*
 * Drives an RSSContentFragment's WebView. Page start and finish set the fragment's pageLoading
 * flag and show or hide its progress. Every URL load is intercepted: tel links open the dialer,
 * and mailto, geo and market links open an ACTION_VIEW intent. Other links that come from a tapped
 * element go to ExternalLinkOpener unless they are asset URLs, and loads with no hit-test target
 * stay in the WebView. Failing to start an activity falls back to loading the URL in place.
 */
package com.mivorio.dev137114.app134164;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {
	
	final RSSContentFragment fragment;
	
	private LinkWebViewClient(final RSSContentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * The byte argument is ignored; it only gives this package-visible constructor a signature
	 * distinct from the private one.
	 */
	LinkWebViewClient(final RSSContentFragment fragment, byte marker) {
		this(fragment);
	}
	
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		fragment.pageLoading = false;
		fragment.hideProgress();
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.pageLoading = true;
		fragment.showProgress();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				view.loadUrl(url);
			}
		} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				view.loadUrl(url);
			}
		} else {
			boolean isUserAction;
			WebView.HitTestResult hitTestResult = view.getHitTestResult();
			// UNKNOWN_TYPE means no tapped element, e.g. a redirect or script navigation, and
			// those stay in the WebView.
			isUserAction = hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
			if (isUserAction) {
				// User asked to load page
				try {
					if (!URLUtil.isAssetUrl(url)) {
						try {
							ExternalLinkOpener.openLink(view.getContext(), url);
						} catch (ActivityNotFoundException e) {
							view.loadUrl(url);
						}
					} else {
						view.loadUrl(url);
					}
				} catch (Exception e) {
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
		}
		
		// Always true: every branch loads or hands off the URL itself, so the WebView never does
		// its own default load.
		return true;
	}
}

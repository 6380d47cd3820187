/*
 * Handles WebView storage quota requests and location prompts for the Facebook13230 activity, and
 * grants location only when that activity's geolocationEnabled flag is set.
 */
package com.mivorio.dev137114.app134164;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class FacebookChromeClient extends WebChromeClient {
    final Facebook13230 activity;
    FacebookChromeClient(Facebook13230 activity) {
        this.activity = activity;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String dbname, long quota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size whatever the current quota is, so an estimate of 5 MB
        // raises the quota to 10 MB.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.activity.geolocationEnabled) {
            // Allows the origin without retaining the choice; when the flag is off, the callback
            // is never invoked.
            callback.invoke(origin, true, false);
        }
    }
}

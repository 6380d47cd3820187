/*
 * Click listener that passes its fixed URL to the About15608 screen's openLink each time the bound
 * view is tapped.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class AboutLinkListener implements View.OnClickListener {
    final About15608 about;
    final String url;

    AboutLinkListener(About15608 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        this.about.openLink(this.url);
    }
}

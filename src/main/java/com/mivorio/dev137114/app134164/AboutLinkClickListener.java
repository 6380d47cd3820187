/*
 * Click listener that passes the URL given at construction to the about screen's openLink each
 * time the attached view is clicked.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {
  final About15608 aboutScreen;
  final String url;

  AboutLinkClickListener(About15608 aboutScreen, String url) {
    this.aboutScreen = aboutScreen;
    this.url = url;
  }

  @Override
  public final void onClick(View v) {
    aboutScreen.openLink(url);
  }
}

/*
 * Click handler that asks its About15608 owner to open the URL fixed at construction.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class LinkClickListener implements View.OnClickListener
{
  final String url;
  final About15608 owner;
  
  LinkClickListener(About15608 owner, String url)
  {
    this.url = url;
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View v)
  {
    this.owner.openLink(this.url);
  }
}

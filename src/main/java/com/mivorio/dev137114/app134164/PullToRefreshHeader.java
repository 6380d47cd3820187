/*
 * Header view for pull-to-refresh lists that shows an arrow, a text label and a progress spinner,
 * and switches among pull, release and refreshing looks. showPullState shows the arrow and hides
 * the spinner. showReleaseState turns the arrow by 180 degrees and showRefreshingState swaps the
 * arrow for the spinner. resetToPullState turns the arrow back. The rotations keep their end
 * angle, so the arrow stays flipped after a release until resetToPullState plays the reverse turn.
 * The three labels can be replaced at any time.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PullToRefreshHeader extends FrameLayout {
  private final TextView labelView;
  private final ImageView arrowView;
  private final ProgressBar progressView;
  private final Animation rotateUpAnimation;
  private final Animation rotateDownAnimation;
  private String releaseLabel;
  private String pullLabel;
  private String refreshingLabel;

  public PullToRefreshHeader(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
    super(context);
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // Because the header itself is passed as the parent, inflate attaches the layout to it and
    // returns this header, so the three child views are looked up inside it.
    ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.pull_to_refresh_header, this);
    labelView = (TextView) rootView.findViewById(R.id.pull_to_refresh_text);
    arrowView = (ImageView) rootView.findViewById(R.id.pull_to_refresh_image);
    progressView = (ProgressBar) rootView.findViewById(R.id.pull_to_refresh_progress);
    LinearInterpolator linearInterpolator = new LinearInterpolator();
    // Turns the arrow from 0 to -180 degrees in 150 ms at steady speed. Fill-after keeps it at
    // -180 once the animation ends.
    rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
    rotateUpAnimation.setInterpolator(linearInterpolator);
    rotateUpAnimation.setDuration(150L);
    rotateUpAnimation.setFillAfter(true);
    // The reverse turn, from -180 back to 0, is the same length, so a release followed by a reset
    // leaves the arrow where it started.
    rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
    rotateDownAnimation.setInterpolator(linearInterpolator);
    rotateDownAnimation.setDuration(150L);
    rotateDownAnimation.setFillAfter(true);
    this.releaseLabel = releaseLabel;
    this.pullLabel = pullLabel;
    this.refreshingLabel = refreshingLabel;
    // Mode 2 gets the up arrow. Every other value, including unknown ones, gets the down arrow.
    switch (mode) {
      case 2:
        this.arrowView.setImageResource(R.drawable.pulltorefresh_up_arrow);
        break;
      default:
        this.arrowView.setImageResource(R.drawable.pulltorefresh_down_arrow);
        break;
    }
  }

  public final void setTextColor(int color) {
    labelView.setTextColor(color);
  }

  public final void showPullState() {
    labelView.setText(pullLabel);
    // The arrow's rotation is not cleared here. After a release state it can still show the
    // flipped angle until resetToPullState runs.
    arrowView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
  }

  public final void showReleaseState() {
    labelView.setText(releaseLabel);
    // Clearing first stops any turn still running, so the up turn always starts from a fresh
    // animation.
    arrowView.clearAnimation();
    arrowView.startAnimation(rotateUpAnimation);
  }

  public final void showRefreshingState() {
    labelView.setText(refreshingLabel);
    // The kept rotation is dropped before hiding. INVISIBLE, unlike GONE, keeps the arrow's layout
    // space while the spinner shows.
    arrowView.clearAnimation();
    arrowView.setVisibility(View.INVISIBLE);
    progressView.setVisibility(View.VISIBLE);
  }

  public final void resetToPullState() {
    labelView.setText(pullLabel);
    arrowView.clearAnimation();
    arrowView.startAnimation(rotateDownAnimation);
  }

  /**
   * The label setters only store the text. It appears on the next state call that writes that
   * label.
   */
  public final void setPullLabel(String pullLabel) {
    this.pullLabel = pullLabel;
  }

  public final void setRefreshingLabel(String refreshingLabel) {
    this.refreshingLabel = refreshingLabel;
  }

  public final void setReleaseLabel(String releaseLabel) {
    this.releaseLabel = releaseLabel;
  }
}

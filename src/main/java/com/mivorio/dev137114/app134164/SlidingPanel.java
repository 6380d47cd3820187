/*
 * A LinearLayout panel docked to the bottom of a RelativeLayout parent that slides up into view
 * when opened and down out of view when closed. setOpen acts only when asked for the other state.
 * The slide distance is the panel's height, and the duration comes from the SlidingPanel styleable
 * attribute. SavedState parcels one int after the superclass state.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;

	private Animation slideAnimation = null;

	Animation.AnimationListener animationListener = new AnimationEndListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		// Index 0 of the styleable; 300 ms when the attribute is unset.
		duration = a.getInt(0, 300);

		a.recycle();

		slideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	public final void setOpen(boolean open, boolean animate) {
		if (open != isOpen) {
			Rect rect = new Rect();
			// A panel that is not on screen is hidden at once instead of being animated.
			boolean visible = getLocalVisibleRect(rect);

			isOpen = open;

			AnimationSet set = new AnimationSet(true);

			Animation animation = null;

			if (isOpen) {
        // Replacing the layout params requires a RelativeLayout parent; the panel spans the full
        // width and sits on the parent's bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(lp);

				setVisibility(View.VISIBLE);
				if (animate)
					animation = new TranslateAnimation(0, 0, getHeight(), 0);
			} else {
				if (animate && visible) {
					animation = new TranslateAnimation(0, 0, 0, getHeight());
					// The animated close leaves the panel VISIBLE in this method;
					// animationListener is told when the slide ends.
					animation.setAnimationListener(animationListener);
					// The fade plays together with the slide in the same set and shares its
					// duration.
					set.addAnimation(slideAnimation);
				} else {
					setVisibility(View.GONE);
				}
			}

			if (animate && animation != null) {
				set.addAnimation(animation);

				set.setDuration(duration);

				// A factor of 1.0 gives a quadratic ease-in.
				set.setInterpolator(new AccelerateInterpolator(1.0f));

				startAnimation(set);
			}
		}
	}

	static class SavedState extends BaseSavedState {
	    int savedValue;

	    SavedState(Parcel source) {
	      super(source);
	      savedValue = source.readInt();
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	      super.writeToParcel(dest, flags);
	      // Written after the superclass data, matching the read order in the Parcel constructor.
	      dest.writeInt(savedValue);
	    }

	    // Required field that makes Parcelables from a Parcel
	    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}

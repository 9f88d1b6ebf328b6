/*
 * Animates a view inside a LinearLayout sliding open or shut by moving its bottom margin on each
 * frame, while the inherited scale animation runs on the y axis only. The constructors set the
 * duration, read the view's layout params and turn a height and a y scale range into start and end
 * margins. applyTransformation then interpolates between those margins and asks the parent to lay
 * out again. restoreLayout puts the start margin back and shows the view, and setHideOnEnd makes
 * the last frame reset the margin and hide the view.
 */
package de.rennotia.android.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

final class ExpandCollapseAnimation extends ScaleAnimation {
	private View view;
	private LinearLayout.LayoutParams layoutParams;
	private int startMargin;
	private int endMargin;
	private boolean hideOnEnd = false;

	ExpandCollapseAnimation(final float fromX, final float toX, final float fromY, final float toY, final int expandOrContract, final View v) { // Scale values are ignored, only y needs to be flexible
		
		super(1,1, fromY, toY);
		initialize(v, 500);
		v.getHeight();
		// Measures at the parent's exact width with no height limit, so the measured height is the
		// full content height even while the view is collapsed; the view must already have a
		// ViewGroup parent.
		v.measure(View.MeasureSpec.makeMeasureSpec(((ViewGroup)v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(((ViewGroup)v.getParent()).getHeight(), View.MeasureSpec.UNSPECIFIED));
		computeMargins(v.getMeasuredHeight(), fromY, toY);
	}
	
	/**
	 * Shrinks a view by changing its bottom margin, allowing
	 * an animated hide. Hiding is controlled by the hideOnEnd setting and activated after finishing the transform.
	 */
	ExpandCollapseAnimation(final float fromX, final float toX, final float fromY, final float toY, final int expandOrContract, final View v, int viewHeight) { // Scale values are ignored, only y needs to be flexible
		// Always scales y from 1 to 0 over one second; the passed scale values are not used, and
		// the height comes from the caller instead of a measure pass.
		super(1,1, 1, 0);
		initialize(v, 1000);
		computeMargins(viewHeight, 1, 0);
	}
	
	private void initialize(View v, int duration) {
		setDuration(duration);
		setFillAfter(true);
		setFillBefore(true);
		view = v;
		// The view's params must be LinearLayout.LayoutParams or this cast throws; the same object
		// is edited in place on every frame.
		layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
	}
	
	private void computeMargins(int viewHeight, float fromY, float toY) {
		if(layoutParams != null) {
			final int bottomMargin = 0;
			
			// Each margin is the scaled height minus the full height: for height 200, scale 0
			// gives -200, which pulls the content up out of sight, and scale 1 gives 0, so
			// collapsing from 1 to 0 runs from 0 to -200.
			startMargin = (int) (viewHeight*fromY) + bottomMargin - viewHeight;
			endMargin = (int) (viewHeight*toY) + bottomMargin - viewHeight;
		}
		
	}
	
	@Override
	protected final void applyTransformation(final float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if(interpolatedTime < 1) {
			// Linear between the two margins: halfway through a run from 0 to -200 the margin is
			// -100.
			final int newMargin = startMargin + (int )((endMargin-startMargin)*interpolatedTime);
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, newMargin);
			view.getParent().requestLayout();
		} else {
			if(hideOnEnd) {
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, startMargin);
				view.setVisibility(View.GONE);
			}
		}
	}
	
	void setHideOnEnd(boolean hide) {
		hideOnEnd = true;
	}
	
	void restoreLayout(boolean viewVisible) {
		layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, startMargin);
		view.getParent().requestLayout();
		view.setVisibility(View.VISIBLE);
	}
}

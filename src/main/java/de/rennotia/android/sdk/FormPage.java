/*
 * Holds one page of the form: its title, index, page type, its FormSection list and a view
 * container that shows them. setVisibleAnimated shows or hides that container, either at once or
 * with a fade combined with an expand or collapse animation. When a hide animation ends, every
 * section is made visible again without animation, so the page shows all its sections the next
 * time it appears. The container is transient and must be supplied through setContainer before any
 * visibility change, including after deserialization.
 */
package de.rennotia.android.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a page of the rating form, made up of form sections.
 * 
 */
public final class FormPage implements Serializable {
	private static final long serialVersionUID = 1393469423257624822L;
	
	/**
	 * Not serialized, so it is null after deserialization until setContainer is called again.
	 */
	private transient ViewGroup container;

	/**
	 * Starts false; it is the state that setVisibleAnimated compares against when deciding whether
	 * to animate.
	 */
	private boolean visible = false;

	String title;

	ArrayList<FormSection> sections;

	int index;
	
	/**
	 * Describes types of form pages.
	 */
	public static enum FormPageType {
		DYNAMIC, MAIN, PERSONAL_INFO, FURTHER
	};

	/**
	 * Pages keep DYNAMIC unless setPageType assigns another type.
	 */
	private FormPageType pageType = FormPageType.DYNAMIC;

	FormPage() {
	}

	/**
	 * With animate true, an animation runs only when the requested state differs from the stored
	 * one; a request for the current state starts nothing but still writes the flag.
	 */
	final void setVisibleAnimated(boolean visible, boolean animate) {
		if (animate) {
			if (!visible && this.visible) {
				AnimationSet alphaExpand = new AnimationSet(true);
				alphaExpand.setDuration(500);
				final AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
				alphaOut.setDuration(300);
				alphaExpand.addAnimation(alphaOut);

				// The container's current height is passed as the collapse starting point, so the
				// page must already be laid out for the collapse to begin at its real height.
				int measuredHeight = container.getHeight();
				final ExpandCollapseAnimation expandCollapseAnim = new ExpandCollapseAnimation(
						1, 1, 1, 0, 1000, container, measuredHeight);
				expandCollapseAnim.setDuration(500);
				// After the collapse ends the container is hidden instead of staying at zero
				// height.
				expandCollapseAnim.setHideOnEnd(true);
				alphaExpand.addAnimation(expandCollapseAnim);
				alphaExpand.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {};
					
					@Override
					public void onAnimationRepeat(Animation animation) {};
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Each section is reset without animation, which also clears any show or
						// hide request still pending on it.
						for(int i=0;i<sections.size();i++){
							sections.get(i).setVisibleAnimated(true, false);
						}
					};
					
				});
				container.startAnimation(alphaExpand);
			} else if (visible && !this.visible) {
				AnimationSet alphaExpand = new AnimationSet(false);
				alphaExpand.setDuration(500);
				final AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
				alphaIn.setDuration(300);
				alphaExpand.addAnimation(alphaIn);

				final ExpandCollapseAnimation expandCollapseAnim = new ExpandCollapseAnimation(
						1, 1, 0, 1, 500, container);
				// restoreLayout is passed true for the expansion, the same setting FormSection
				// uses when it expands a section.
				expandCollapseAnim.restoreLayout(true);
				alphaExpand.addAnimation(expandCollapseAnim);
				container.startAnimation(alphaExpand);
			}
		} else {
			// GONE rather than INVISIBLE, so a hidden page takes no room in the layout.
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// The flag changes as soon as an animation starts, so a second call made while it runs
		// compares against the new state.
		this.visible = visible;
	}
	
	/**
	 * Returns the stored visible flag; requireComplete does not change the result.
	 */
	public final boolean isVisible(boolean requireComplete){
		return (visible ? true : (visible ? true : false));
	}
	
	private boolean getVisible(){
		return visible;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * dynamic, main, personal_info, further.
	 */
	public final FormPageType getPageType() {
		return this.pageType;
	}

	public final void setPageType(FormPageType pageType) {
		this.pageType = pageType;
	}

	/**
	 * sections of this page
	 */
	public final ArrayList<FormSection> getSections() {
		return this.sections;
	}

	private void setSections(ArrayList<FormSection> sections) {
		this.sections = sections;
	}

	private int getIndex() {
		return this.index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	private ViewGroup getContainer() {
		return this.container;
	}

	public final void setContainer(ViewGroup container) {
		this.container = container;
	}
}

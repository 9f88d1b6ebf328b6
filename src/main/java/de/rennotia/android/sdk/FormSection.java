/*
 * One section of the form, with its fields, hint, type and a transient view container. Animated
 * visibility changes happen in two steps. setVisibleAnimated with animate true only records a show
 * or hide request, and only when that request would change the state. startPendingAnimation then
 * runs the expand or collapse, while completeAnimation applies a pending hide at once and drops a
 * pending show. A call with animate false applies the change immediately and cancels any pending
 * request. Sections are equal when their ids match.
 */
package de.rennotia.android.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a section of a rating form. Internal SDK representation to
 * accommodate a flexible form creation process.
 * 
 */
public final class FormSection implements Serializable {
	private static final long serialVersionUID = -2873730848372225095L;

	/**
	 * Enumerates possible section types.
	 */
	public static enum SectionType {
		/** Main comment form section */
		MAIN_COMMENT,
		/** Main rating form section */
		MAIN_RATING,
		/** Personal data section */
		PERSONAL_EMAIL
	}

	/**
	 * Not serialized; setContainer must be called before any visibility method, because each of
	 * them uses the container.
	 */
	private transient ViewGroup container;

	/**
	 * At most one request flag is true at a time: an animated call sets showRequested only while
	 * hidden and hideRequested only while visible, and every other path clears both.
	 */
	private boolean visible = false, hideRequested = false,
			showRequested = false;

	String elementType;
	String description;
	int id;

	SectionType type;
	boolean required;
	String hint;
	ArrayList<FormOption> fields;
	private FormOption defaultField;
	private ArrayList<FormOption> visibleFields;
	private int columns;

	/**
	 * Always returns null; callers get the outcome through getVisible and the pending request
	 * flags.
	 */
	final ExpandCollapseAnimation setVisibleAnimated(boolean visible,
			boolean animate) {
		if (animate) {
			// The visible flag is left unchanged here; it changes only when startPendingAnimation
			// or completeAnimation acts on the request.
			if (visible && !this.visible) {
				showRequested = true;
			} else if (!visible && this.visible) {
				hideRequested = true;
			}
		} else {
			showRequested = false;
			hideRequested = false;

			// Any animation still attached is removed before the visibility is set, so it cannot
			// keep acting on the view after this change.
			container.clearAnimation();
			container.setAnimation(null);
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
			this.visible = visible;
		}
		return null;
	}

	/**
	 * Finishes a pending visibility change without animating it.
	 */
	public final void completeAnimation() {
		// A pending hide is applied without animation, while a pending show is dropped and the
		// section stays hidden.
		if (hideRequested) {
			container.clearAnimation();
			container.setAnimation(null);
			visible = false;
			container.setVisibility(View.GONE);
		}
		hideRequested = false;
		showRequested = false;
	}

	public final void startPendingAnimation() {
		// visible is set before the animation starts, so getVisible already reports the target
		// state while the section is still expanding or collapsing.
		if (showRequested) {
			visible = true;
			container.clearAnimation();
			container.setAnimation(null);

			final ExpandCollapseAnimation expandCollapseAnim = new ExpandCollapseAnimation(
					1, 1, 0, 1, 500, container);
			expandCollapseAnim.restoreLayout(true);
			container.setAnimation(expandCollapseAnim);
			expandCollapseAnim.start();
		} else if (hideRequested) {
			visible = false;
			container.clearAnimation();
			container.setAnimation(null);

			final ExpandCollapseAnimation expandCollapseAnim = new ExpandCollapseAnimation(
					1, 1, 1, 0, 500, container);
			// When the collapse ends the container is hidden, matching the GONE state set by the
			// non-animated paths.
			expandCollapseAnim.setHideOnEnd(true);
			container.startAnimation(expandCollapseAnim);
		}
		// Requests are cleared in every branch, so a second call without a new request does
		// nothing.
		showRequested = false;
		hideRequested = false;
	}

	public final boolean getVisible() {
		return this.visible;
	}

	/**
	 * Only id is compared; the argument is cast to FormSection before the comparison.
	 */
	@Override
	public final boolean equals(Object object) {
		FormSection s = (FormSection) object;

		return (id == s.id);
	}

	public final String getElementType() {
		return this.elementType;
	}

	private void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public final String getDescription() {
		return this.description;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	public final int getId() {
		return this.id;
	}

	private void setId(int id) {
		this.id = id;
	}

	public final SectionType getType() {
		return this.type;
	}

	private void setType(SectionType type) {
		this.type = type;
	}

	public final boolean getRequired() {
		return this.required;
	}

	public final void setRequired(boolean required) {
		this.required = required;
	}

	public final String getHint() {
		return this.hint;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final ArrayList<FormOption> getFields() {
		return this.fields;
	}

	private void setFields(ArrayList<FormOption> fields) {
		this.fields = fields;
	}

	public final FormOption getDefaultField() {
		return this.defaultField;
	}

	public final void setDefaultField(FormOption defaultField) {
		this.defaultField = defaultField;
	}

	public final ArrayList<FormOption> getVisibleFields() {
		return this.visibleFields;
	}

	public final void setVisibleFields(ArrayList<FormOption> visibleFields) {
		this.visibleFields = visibleFields;
	}

	public final int getColumns() {
		return this.columns;
	}

	public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final ViewGroup getContainer() {
		return this.container;
	}

	public final void setContainer(ViewGroup container) {
		this.container = container;
	}
}

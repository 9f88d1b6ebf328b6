package de.rennotia.android.sdk;

import java.io.Serializable;

/**
 * Represents a general data field in a section of the rating form. This is used
 * internally for all available form fields in a rating form, except main rating
 * fields.
 * 
 */
final class FormOption implements Serializable {
	private static final long serialVersionUID = -3522692289442406109L;
	String label;
	int optionId;
	boolean selected;

	@Override
	public final boolean equals(Object object) {
		FormOption f = (FormOption) object;

		return (optionId == f.optionId);
	}

	/**
	 * Text to represent this form option.
	 */
	public final String getLabel() {
		return this.label;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Numeric identifier for this option.
	 */
	public final int getOptionId() {
		return this.optionId;
	}

	public final void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	/**
	 * Whether this option is selected for input.
	 */
	public final boolean getSelected() {
		return this.selected;
	}

	private void setSelected(boolean selected) {
		this.selected = selected;
	}
}

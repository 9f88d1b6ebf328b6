package de.rennotia.android.sdk;

import java.io.Serializable;

/**
 * A form section that a condition acts on: shown or made mandatory while the condition holds.
 */
final class ChoiceOption implements Serializable {
	private static final long serialVersionUID = 4125097318826155073L;

	static enum ChoiceType {
		SHOW, REQUIRED
	}

	/** id of the section */
	int id;

	ChoiceType type;
}

package de.rennotia.android.sdk;

import java.io.Serializable;

/**
 * Class to respresent a section comparison condition. This can be used to judge
 * whether a section needs to be displayed or not from the data in another part
 * of the form.
 * 
 */
final class ComparisonRule implements Serializable {
	private static final long serialVersionUID = -2527050978938558082L;

	/**
	 * {@code enum} to represent comparison operators used in conditions. Note
	 * that this only implements "equal", "smaller" and "greater". These
	 * operators are to be intepreted p operator R, where p is a field that one
	 * section depends on and R is a constant for that option.
	 */
	public static enum ComparisonOperator {
		/** selected options are equal to options specified */
		EQUAL,
		/** selected field values are all smaller than the one after operator */
		SMALLER,
		/** selected field values are all greater than the one after operator */
		BIGGER
	}

	int sectionId;

	int optionId;
	ComparisonOperator operator;
	int value;
	ChoiceOption[] options;

	int[] selectedIds;

	private boolean parseComparison(String comparison) {
		if (comparison.equals("equal")) {
			operator = ComparisonOperator.EQUAL;
		} else if (comparison.equals("smaller")) {
			operator = ComparisonOperator.SMALLER;
		} else if (comparison.equals("greater")) {
			operator = ComparisonOperator.BIGGER;
		} else {
			return false;
		}
		return true;
	}

	public final int getSectionId() {
		return this.sectionId;
	}

	private void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public final int getOptionId() {
		return this.optionId;
	}

	private void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public final ComparisonOperator getOperator() {
		return this.operator;
	}

	private void setOperator(ComparisonOperator operator) {
		this.operator = operator;
	}

	public final int getValue() {
		return this.value;
	}

	private void setValue(int value) {
		this.value = value;
	}

	public final ChoiceOption[] getOptions() {
		return this.options;
	}

	private void setOptions(ChoiceOption[] options) {
		this.options = options;
	}

	private int[] getSelectedIds() {
		return this.selectedIds;
	}

	private void setSelectedIds(int[] selectedIds) {
		this.selectedIds = selectedIds;
	}

}

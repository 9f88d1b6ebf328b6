/*
 * Orders OffersDataModel items by ascending sortLvl2; compare returns exactly -1, 0 or 1, with 0
 * for equal levels.
 */
package de.rennemex.mlfbase.features.offers.comparator;

import de.rennemex.mlfbase.features.offers.OffersDataModel;

import java.util.Comparator;

public class Group2Comparator implements Comparator<OffersDataModel> {

	
	@Override
	public int compare(OffersDataModel lhs, OffersDataModel rhs) {
		
		return lhs.sortLvl2 == rhs.sortLvl2 ? 0 : lhs.sortLvl2 < rhs.sortLvl2 ? -1 : 1;
	}
}

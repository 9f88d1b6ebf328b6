/*
 * Orders OffersDataModel items by ascending sortLvl1; compare returns exactly -1, 0 or 1, with 0
 * for equal levels.
 */
package de.rennemex.mlfbase.features.offers.comparator;

import de.rennemex.mlfbase.features.offers.OffersDataModel;

import java.util.Comparator;

public class Group1Comparator implements Comparator<OffersDataModel> {

	
	@Override
	public int compare(OffersDataModel lhs, OffersDataModel rhs) {
		
		return lhs.sortLvl1 == rhs.sortLvl1 ? 0 : lhs.sortLvl1 < rhs.sortLvl1 ? -1 : 1;
	}
}

/*
 * A ListView whose constructors each style it from the App module of PEConfigReader. It sets the
 * divider's color and height and a background that shows one color while pressed and another
 * otherwise.
 */
package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class ACKListView extends ListView {
	public ACKListView(Context context) {
		super(context);
		updateSelector();
	}
	
	public ACKListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSelector();
	}
	
	public ACKListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateSelector();
	}
	private void updateSelector() {
		this.setDivider( new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemSeperatorColor")));
		this.setDividerHeight(PEConfigReader.getModule(Feature.App).getInt("ListItemSeperatorHeight"));
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable picks the first entry that matches, and the empty state set matches
		// everything, so the pressed entry must be added first.
		drawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("BackgroundColorSelected")));
		drawable.addState(new int[] {},
				new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("BackgroundColor")));
		this.setBackground(drawable);
	}
	
}

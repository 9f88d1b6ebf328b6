/*
 * Lists modules as table rows from PEConfigReader: the first-level modules with table icons when
 * no submodule name is given, otherwise that submodule's items. getCount, getView and getTag
 * choose the list with the same null check, so a position means the same module in each. Each row
 * shows the module's title, an optional icon loaded through ImageLoader from a drawable resource,
 * and a tinted accessory arrow. Clicking a row finds the module's type, asks AppRouter for its
 * screen, and starts it with the module name attached.
 */
package de.rennemex.mlfbase.features.generic.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class NavigationTableAdapter extends BaseAdapter {
	/**
	 * Null selects the top-level module list; otherwise it names the submodule whose items are
	 * listed.
	 */
	String subModuleName;
	/**
	 * Refers to the arrow of the most recently inflated row and is reassigned for each new row.
	 */
	public ImageView arrowImage;

	public NavigationTableAdapter(String subModuleInternalName) {
		subModuleName=subModuleInternalName;
		
	}

	@Override
	public int getCount() {
		if(subModuleName==null) return PEConfigReader.firstLevelModulesWithTableIcons.size();
		return PEConfigReader.getSubModuleItems(subModuleName).size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// The arrow tint is applied only when a row is inflated; recycled rows keep the tint they
		// already have.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getInstance()).inflate(
					R.layout.fragment_dashboard_table_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.fragment_dashboard_table_image);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.fragment_dashboard_table_text);

			arrowImage = (ImageView) convertView.findViewById(R.id.image1);
			arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App)
					.getColorAsInt("ListItemAccessoryColor"),
					PorterDuff.Mode.MULTIPLY);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, so recycled rows get the text colour too.
		App.getInstance().processTableItemsTextColor(convertView);
		String featureName = (subModuleName==null)?PEConfigReader.firstLevelModulesWithTableIcons.get(position):PEConfigReader.getSubModuleItems(subModuleName).get(position);
		viewHolder.textView.setText(PEConfigReader
				.getModuleByString(featureName).getString("Title"));
		
		// Top-level rows always show icons. Inside a submodule, its IconsEnabled flag (default
		// true) hides the icon on every row.
		boolean iconEnabled = (subModuleName!=null)?PEConfigReader
				.getModuleByString(subModuleName).getBoolOrDefault("IconsEnabled", true):true;
		if(!iconEnabled){
			viewHolder.imageView.setVisibility(View.GONE);
		}else{
			// A final copy so the anonymous loading listener can reach this row's views.
			final ViewHolder listenerHolder=viewHolder;
			String drawableName = PEConfigReader.getModuleByString(featureName)
					.getString("Icon");
			if (drawableName != "") {
				try {
					ImageLoader.getInstance().displayImage(
							"drawable://"
									+ App.getInstance()
											.getResources()
											.getIdentifier(
													drawableName,
													"drawable",
													App.getInstance()
															.getPackageName()),
							viewHolder.imageView,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// Hides the icon but keeps its space, so row text stays
									// aligned with rows that have icons.
									listenerHolder.imageView
											.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Explicitly shown again, because a recycled row may have been
									// hidden by an earlier failed load.
									listenerHolder.imageView
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} catch (Exception e) {
					viewHolder.imageView
							.setVisibility(View.INVISIBLE);
				}

			} else {
				viewHolder.imageView
						.setVisibility(View.INVISIBLE);
			}
		}
		// Replaced on every bind so that a recycled view opens the module at its current position,
		// not the one it was created for.
		convertView.setOnClickListener(getOnclickListener(position));
		return convertView;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	private View.OnClickListener getOnclickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Feature featureKey=null;
				// Looks up the module type by name; the first match wins. With no match, or no
				// screen routed for the type, the click does nothing.
				for(PEConfigReader.ACKFeaturePair pair:PEConfigReader.allModules){
					// The name is looked up when the click happens, against the current module
					// lists.
					if(pair.FeatureName.equals(getTag(position))){
						featureKey=pair.FeatureType;
						break;
					}
				}

				// A type without a route (AppRouter gives null) opens nothing.
				Activity target = (featureKey!=null)?AppRouter.getActivityClassByFeatureKey(featureKey):null;
				if(target!=null){
				// AppRouter returns an Activity object; only its class is used to build the
				// intent.
				Intent i = new Intent(App.getInstance(), target.getClass());
				i.putExtra("CALLER_FEATURENAME", NavigationTableAdapter.this.getTag(position));

			
				// The start goes through the application context rather than an activity, so
				// Android requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getInstance().startActivity(i);
				}
				
			}
		};
	}
	/**
	 * Returns the module name at the position, chosen from the same list as getCount and getView.
	 */
	public String getTag(int position){
		return (subModuleName==null)? PEConfigReader.firstLevelModulesWithTableIcons
				.get(position):PEConfigReader.getSubModuleItems(subModuleName)
				.get(position);
	}

}

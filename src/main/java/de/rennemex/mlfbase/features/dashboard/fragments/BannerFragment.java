/*
 * Builds the dashboard banner as a ViewFlipper that cycles through banner items read from a cached
 * JSON record. onCreateView must run first: it picks the feature name (kiosk-prefixed when kiosk
 * mode is on), sets the flip timing and animations, and sizes the flipper from the default banner
 * image. initialize then rebuilds the items: it queries the cache, reads the "articles" array, and
 * inflates one view per entry with image, icon, two texts, colours and a click target. LoadImage
 * fetches remote images and shows each view only once its bitmap arrives.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ACKColorUtility;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.List;

public class BannerFragment extends BaseFragment{

	/**
	 * Lazily created by getInstance, so every call after the first returns the same fragment
	 * object.
	 */
	private static BannerFragment instance;

	public ViewFlipper viewFlipper;
    
    /**
     * Key for both the cache query and the expiry cleanup in initialize; the kiosk prefix is only
     * applied in onCreateView, so calling initialize earlier would use the unprefixed name.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    public static BannerFragment getInstance() {
        if (instance == null) {
            instance = new BannerFragment();
        }
        return instance;
    }

	public BannerFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (App.getInstance().kioskModeActive) {
            dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());
        }
        View v = inflater.inflate(R.layout.fragment_banner_flipper, container, false);

		viewFlipper = (ViewFlipper) v.findViewById(R.id.fragment_banner_viewflipper);
		// setFlipInterval takes milliseconds, so the configured duration is treated as seconds,
		// e.g. 2.5 becomes 2500 ms; the cast truncates any fraction of a millisecond.
		viewFlipper.setFlipInterval((int)(DashboardConfig.getBannerDuration()*1000));
        
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_out));
        
        // Runs before initialize so that the flipper's layout width is already set from the
        // default image, since initialize uses that width to request banner images.
        setDefaultImageAsBackgrouund();

		return v;
	}

	public void setDefaultImageAsBackgrouund() {
        
        Drawable drawable = DrawableUtil.getDrawable(DashboardConfig.getBannerDefaultImage());
        
        // With no default drawable the flipper keeps the size given by its layout.
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            
            bitmap = DrawableUtil.getResizedBitmap(bitmap, App.getInstance().DisplayWidth);
            
            try {
                DrawableUtil.setImageFromBitmap(viewFlipper, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Sizing the flipper to the resized bitmap makes later banner images, which are
            // requested and enlarged to this same width, fill the same area.
            viewFlipper.getLayoutParams().width = bitmap.getWidth();
            viewFlipper.getLayoutParams().height = bitmap.getHeight();
        }
        
    }

	/**
	 * Returns true only when a cached banner record was parsed and its items were added.
	 * viewFlipper is used before the try block, so onCreateView must have run or this call throws.
	 */
	public boolean initialize() {
        
        CacheModel model = null;
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //remove all existing banner items first, if there are any
        viewFlipper.removeAllViews();
        
		try {
			List<CacheModel> models = dao.queryBuilder().where(CacheModelDao.Properties.Category.eq("AppBanner"))
			        .where(CacheModelDao.Properties.FeatureName.eq(dashboardFeatureName)).list();

            if (models != null) {
                // If the query returns an empty list, get(0) throws; the catch below handles it
                // and the method returns false with the flipper left empty.
                model = models.get(0);
            }

            if (model != null && model.getValue() != null) {
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(model.getValue()).getAsJsonObject();

				// A record without an "articles" member also ends in the catch and returns false.
				JsonArray items = obj.get("articles").getAsJsonArray();
				
				// The loop and the later flip decision both use the array returned here, not the
				// raw cached one.
				items = JsonUtils.cleanUpExpiredItems(items, dashboardFeatureName, "BannerValidFromField", "BannerValidUntilField");

				for (JsonElement item : items) {

					String imageUrl = "";
					String iconUrl = "";
                    String 
							clickFeatureName = "", 
							text1 = "", 
							text2 = "", 
							backColorString = "", 
							fontColorString = "";

					String imageService = DashboardConfig.getBannerBannerImageService();

					JsonObject json = item.getAsJsonObject();

					View flipperViewItem = null;

					// Inflated with a null parent because viewFlipper.addView attaches each item
					// at the end of the loop.
					flipperViewItem = inflater.inflate(R.layout.fragment_banner_flipper_item, null);

                    // Each text falls back to its configured default when the entry lacks the
                    // field, so an item's texts are empty only when the default is empty too.
                    if (json.has(DashboardConfig.getBannerText1Field())) {
                        text1 = json.get(DashboardConfig.getBannerText1Field()).getAsString();
                    } else {
                        text1 = DashboardConfig.getBannerDefaultText1();
                    }

                    if (json.has(DashboardConfig.getBannerText2Field())) {
                        text2 = json.get(DashboardConfig.getBannerText2Field()).getAsString();
                    } else {
                        text2 = DashboardConfig.getBannerDefaultText2();
                    }

                    // Images are requested from the image service only when one is configured;
                    // otherwise imageUrl stays empty and the default image branch below is used.
                    if (!TextUtils.isEmpty(imageService) && json.has(DashboardConfig.getBannerImageField())) {
                        String imageField = json.get(DashboardConfig.getBannerImageField()).getAsString();
                        imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(imageService, imageField, viewFlipper.getLayoutParams().width, viewFlipper.getLayoutParams().width);
                    }

                    if (!TextUtils.isEmpty(imageService) && json.has(DashboardConfig.getBannerIconField())) {
                        String imageField = json.get(DashboardConfig.getBannerIconField()).getAsString();
                        // Icons are always requested at a fixed 150 by 150 from the image service.
                        iconUrl = PEModulesUrlHelper.getImageUrlForPEImageService(imageService, imageField, 150, 150);
                    }

					// init image
					ImageView imageView = (ImageView) flipperViewItem.findViewById(R.id.banner_flipper_image);

                    if (!TextUtils.isEmpty(imageUrl)) {
                        LoadImage(imageView, imageUrl, viewFlipper.getLayoutParams().width);
                    } else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultImage())){
                        ImageLoader.getInstance().displayImage("drawable://" + DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultImage()), imageView);
                    }

					// init icon
					ImageView iconView = (ImageView) flipperViewItem.findViewById(R.id.banner_flipper_icon);

                    if (!TextUtils.isEmpty(iconUrl)) {
                        // A width of 0 tells LoadImage never to enlarge the icon.
                        LoadImage(iconView, iconUrl, 0);
                    } else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon())) {
                        ImageLoader.getInstance().displayImage("drawable://" + DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultIcon()), iconView);
                    }

                    // The icon is sized in density-scaled units, e.g. with a scale of 2.0 it
                    // becomes 100 by 100 pixels whatever size was loaded.
                    iconView.getLayoutParams().width = (int) (50 * App.getInstance().scale);
                    iconView.getLayoutParams().height = (int) (50 * App.getInstance().scale);
                    
					String featureField = DashboardConfig.getBannerFeatureField();

                    if (!TextUtils.isEmpty(featureField) && json.has(featureField)) {
                        clickFeatureName = json.get(featureField).getAsString();
                    }

                    // Copied into a final local so the anonymous click listener can capture it.
                    final String featureName = clickFeatureName;

					OnClickListener clickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
                            
                            // An item with no feature field does nothing when clicked.
                            if (!TextUtils.isEmpty(featureName)) {
                                AccessControlHelper access = new AccessControlHelper();
                                access.startActivityWithCheckedAccess(getActivity(), featureName);
                            }
						}
					};

					// If there is neither Text1 nor Text2 then hide the container
					View textContainer = flipperViewItem.findViewById(R.id.banner_flipper_textbox_container);
                    
                    if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
                        textContainer.setVisibility(View.GONE);
                    }
                    
					flipperViewItem.setOnClickListener(clickListener);
					// The text box gets the same listener so taps on it also open the feature.
					textContainer.setOnClickListener(clickListener);

                    if (json.has(DashboardConfig.getBannerBackColorField())) {
                        backColorString = json.get(DashboardConfig.getBannerBackColorField()).getAsString();
                    }

					if (json.has(DashboardConfig.getBannerFontColorField())) {
						fontColorString = json.get(DashboardConfig.getBannerFontColorField()).getAsString();
					}

					int backColor = 0;
					int fontColor = 0;

					if (TextUtils.isEmpty(backColorString)) {
						// The default back colour is parsed from an RGBA string, while the default
						// font colour below is already an int and is used as is.
						backColor = ACKColorUtility.processColorFromRGBAString(DashboardConfig.getBannerDefaultBackColor());
					} else {
						backColor = ACKColorUtility.processColorFromRGBAString(backColorString);
					}
					
					if (!TextUtils.isEmpty(fontColorString)) {
						fontColor = ACKColorUtility.processColorFromRGBAString(fontColorString);
					} else {
						fontColor = DashboardConfig.getBannerDefaultFontColor();
					}
					
					// init text
					TextView textView1 = (TextView) flipperViewItem.findViewById(R.id.banner_flipper_text1);

					if (!TextUtils.isEmpty(text1)) {
						textView1.setText(text1);
						textView1.setTextColor(fontColor);
					}

					// init text
					TextView textView2 = (TextView) flipperViewItem.findViewById(R.id.banner_flipper_text2);

					if (!TextUtils.isEmpty(text2)) {
						textView2.setText(text2);
						textView2.setTextColor(fontColor);
					}

					// The translucent background is applied only when the box shows text or an
					// icon, either loaded or default.
					if (!TextUtils.isEmpty(text1) || !TextUtils.isEmpty(text2) || !TextUtils.isEmpty(iconUrl) || !TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon())) {
						flipperViewItem.findViewById(R.id.banner_flipper_textbox_container).setBackgroundColor(backColor);						
						flipperViewItem.findViewById(R.id.banner_flipper_textbox_container).setAlpha(0.9f);
					}

					viewFlipper.addView(flipperViewItem);
				}
				
				// The count is taken after cleanup, so a single remaining item, or none, stays
				// still instead of flipping.
				if(items == null || items.size() <= 1) {
					viewFlipper.stopFlipping();
				} else {
					viewFlipper.startFlipping();
				}

                return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        return false;
	}

	// Load an image from url and set it to the passed ImageView
	// If a width greater than 0 is passed, a loaded bitmap narrower
	// than that width is resized to it before it is set to the view
	private void LoadImage(final ImageView imageView, String url, final int width) {

		// Do nothing if ImageView is null or Url is empty
		if (imageView == null || TextUtils.isEmpty(url))
			return;

		// Set Visibility to GONE until image is loaded
		imageView.setVisibility(View.GONE);

		// onLoadingFailed and onLoadingCancelled are empty, so a view whose image never loads
		// stays GONE.
		PEImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				if (loadedImage != null) {

					imageView.setVisibility(View.VISIBLE);

					// Enlarge bitmap to the given width if it is narrower
					if (width > 0 && loadedImage.getWidth() < width) {

						// For example, with a width of 1080 a 720-pixel-wide bitmap is enlarged to
						// 1080, while a bitmap already 1080 or wider is left as the loader
						// displayed it.
						Bitmap image = DrawableUtil.getResizedBitmap(loadedImage, width);

						try {
							DrawableUtil.setImageFromBitmap(view, image);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}

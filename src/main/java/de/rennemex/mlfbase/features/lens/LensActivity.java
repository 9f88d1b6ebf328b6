package de.rennemex.mlfbase.features.lens;

import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.widgets.ZoomCameraPreview;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows a live camera preview. The camera opens only after camera permission is granted, and it is
 * released in onPause and onDestroy.
 */
public class LensActivity extends BaseActivity{
	
	public static int zoomFactor = 0;    	// default value

	private Camera camera;
	private ZoomCameraPreview mPreview;

	// Keep a handle to the feature-name
	private String featureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lens);

		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		
	    PermissionListener permissionlistener = new PermissionListener() {
	        @Override
	        public void onPermissionGranted() {
				continueLoading();
	        }

	        @Override
	        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				Toast.makeText(LensActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
				finish();
	        }
	    };
		// Loading continues only from the grant callback. If permission is denied, a toast is
		// shown and the activity finishes.
		PermissionUtils.checkCameraPermission(this, permissionlistener);
	}

	/**
	 * getCameraInstance may return null, and that null is handed to the preview unchanged.
	 */
	private void continueLoading() {
		// Create an instance of Camera
		camera = getCameraInstance();
		// Create our Preview view and set it as the content of our activity.
		mPreview = new ZoomCameraPreview(this, camera);
		final FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("Title"));
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("Title"));
	}
	
	/**
	 * Both onPause and onDestroy call this. Setting camera to null makes the second call do
	 * nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			// The preview callback is cleared before release so no frame callback targets the
			// released camera.
			camera.setPreviewCallback(null);
			camera.release(); // release the camera for other applications
			camera = null;
		}
	}

	/** A safe way to get an instance of the Camera object. */
	private static Camera getCameraInstance() {
		Camera c = null;

		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onResume() {

		// After onPause has released the camera, it is opened again here and handed to a new
		// preview in place of the one holding the released camera. A null result leaves camera
		// null.
		if (camera == null) {
			camera = getCameraInstance();

			if (camera != null) {
				try {
					camera.reconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mPreview != null) {
					FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
					preview.removeView(mPreview);
					mPreview = new ZoomCameraPreview(this, camera);
					preview.addView(mPreview);
				}
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {

		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		releaseCamera();
		super.onDestroy();
	}
}

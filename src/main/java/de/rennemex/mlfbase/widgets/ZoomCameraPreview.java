/*
 * Shows a live camera preview on a SurfaceView and drives the camera's zoom from the SeekBar with
 * id R.id.seekBar in the host activity's layout, so the context must be an Activity that already
 * holds that bar. The constructor sets the starting zoom, applies orientation and starts the
 * preview. surfaceCreated attaches the surface and starts the preview. surfaceChanged stops the
 * preview, sizes the bar, wires its listener and restarts. The zoom is shared through the static
 * LensActivity.zoomFactor, where 0 means unset and selects half the camera's maximum.
 */
package de.rennemex.mlfbase.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.lens.LensActivity;

@SuppressWarnings("deprecation")
public class ZoomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String CAMERA_PARAM_ORIENTATION = "orientation";
	private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	private static final String CAMERA_PARAM_PORTRAIT = "portrait";
	
	private SurfaceHolder mHolder;

	private Camera mCamera;
	private SeekBar seekBar;
	private Activity mActivity;
	private boolean hasAutoFocus = false;
	private boolean isPreviewRunning = false;
	
	public ZoomCameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		mActivity = (Activity) context;
		seekBar = (SeekBar) mActivity.findViewById(R.id.seekBar);

		// Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
		mHolder = getHolder();		
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		hasAutoFocus = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		
		Camera.Parameters cameraParams = mCamera.getParameters();
		boolean isZoomEnabled = cameraParams.isZoomSupported();
        
		// Example: with zoomFactor 0 and a max zoom of 30, zoom starts at 15 and 15 is stored, so
		// later previews reuse it.
		if (LensActivity.zoomFactor == 0) {
			cameraParams.setZoom(cameraParams.getMaxZoom() / 2);		
			LensActivity.zoomFactor = cameraParams.getMaxZoom() / 2;
		} else {
			cameraParams.setZoom(LensActivity.zoomFactor);
		}
		// surfaceChanged later replaces this range with the camera's max zoom.
		if (!isZoomEnabled) {
			seekBar.setMax(10);
		}
        // The true flag only matters below Froyo; newer versions take orientation from the display
        // rotation.
        configureCameraParameters(cameraParams, true);
        mCamera.stopPreview();
        mCamera.startPreview();
        isPreviewRunning = true;
	}
	

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        previewCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isPreviewRunning = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	// Nothing can be attached until the holder has a surface.
    	if (mHolder.getSurface() == null) {
    	  // preview surface does not exist
    	  return;
    	}
    
    	// stop preview before making changes
    	try {
    	  mCamera.stopPreview();	
    	} catch (Exception e){
    	  // ignore: tried to stop a non-existent preview
    	}
    
        // Bar steps map one to one onto camera zoom steps, from 0 to the camera's max zoom.
        seekBar.setMax(mCamera.getParameters().getMaxZoom());

        if (LensActivity.zoomFactor == 0) {
          seekBar.setProgress(mCamera.getParameters().getMaxZoom() / 2);
          LensActivity.zoomFactor = seekBar.getProgress();
        } else {
          seekBar.setProgress(LensActivity.zoomFactor);  
        }
    
        // The listener is set after the initial setProgress, so that first value does not pass
        // through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

              try {

              // Parameters are fetched fresh on each change, then zoom and orientation are applied
              // together; failures are only logged.
              Camera.Parameters parameters = mCamera.getParameters();
              boolean isPortrait = isPortrait();

              parameters.setZoom(seekBar.getProgress());
              
              LensActivity.zoomFactor = seekBar.getProgress();

              configureCameraParameters(parameters, isPortrait);

              } catch (Exception e){
              Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
              }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Focus runs once, when the user releases the bar, and only if the device reports
              // the autofocus feature; the callback result is ignored.
              try {
                if (hasAutoFocus) {
                  mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean completed, Camera cam) {
                    }
                  });
                }
              } catch (Exception e){
                Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
              }
            }
      });
    
	  // Reattaches the holder and restarts the preview that was stopped above.
	  try {
	    mCamera.setPreviewDisplay(mHolder);
	    mCamera.startPreview();
	  } catch (Exception e){
	     android.util.Log.d("de.rennemex.mlf", "Error starting camera preview: " + e.getMessage());
	  }
	}

    /**
     * Called from surfaceCreated; on error the exception is logged and isPreviewRunning keeps its
     * value.
     */
    void previewCamera() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            isPreviewRunning = true;
        }
        catch(Exception e) {
            Log.d("de.rennemex.mlf", "Cannot start preview", e);        	
        }
    }

    void configureCameraParameters(Camera.Parameters cameraParams, boolean isPortrait) {
      int currentapiVersion = android.os.Build.VERSION.SDK_INT;
      // Below Froyo, orientation goes in as a raw parameter set to the opposite of the current
      // orientation; later versions use setDisplayOrientation.
      if (currentapiVersion < android.os.Build.VERSION_CODES.FROYO){
      if (isPortrait) {
        // This is an undocumented although widely known feature
        cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
      } else {
        // This is an undocumented although widely known feature
        cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_PORTRAIT);
      }
      } else {    
        Display display = (mActivity).getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Example: ROTATION_0 gives 90 and ROTATION_90 gives 0; the preset 90 covers any value the
        // switch does not list.
        int degrees = 90;
        switch (rotation) {
          case Surface.ROTATION_0: degrees = 90; break;
          case Surface.ROTATION_90: degrees = 0; break;
          case Surface.ROTATION_180: degrees = 270; break;
          case Surface.ROTATION_270: degrees = 180; break;
        }
        mCamera.setDisplayOrientation(degrees);
        
       }
      // Runs on both branches, so the zoom and any raw orientation value are applied in one call.
      mCamera.setParameters(cameraParams);
    }

    boolean isPortrait() {
        return (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}

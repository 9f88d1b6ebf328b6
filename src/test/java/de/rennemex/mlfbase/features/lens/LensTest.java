/*
 * Tests that the lens screen's zoom bar sets the camera zoom, before and after a pause and resume.
 * A shadow for every SurfaceView hands out one holder per view, and the test fires surfaceChanged
 * on it when it chooses. The test grants camera permission and builds the activity. It then writes
 * zoom limits into the camera parameters and shows the preview, which sizes the zoom bar. Moving
 * the bar must change the zoom, first on the activity's camera and then, after resume, on the
 * camera the preview view holds.
 */
package de.rennemex.mlfbase.features.lens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;

/**
 * Installs the shadow below for every SurfaceView built in these tests, including the one the
 * activity puts into its preview frame.
 */
@Config(shadows = LensTest.ShadowSurfaceViewWithSurface.class)
public class LensTest extends StandInTest {

    /** A preview whose surface exists once shown, as on a device. */
    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * Each shadow, and so each SurfaceView, keeps this one holder, so the activity and show()
         * see the same callbacks; getSurface builds a new Surface on every call.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        static void show(Object view) {
            // The view must be a SurfaceView under this shadow, or the cast throws; only callbacks
            // registered before this call are reached.
            SurfaceHolder holder = ((ShadowSurfaceViewWithSurface) Shadow.extract(view)).holder;
            for (SurfaceHolder.Callback callback : ((FakeSurfaceHolder) holder).getCallbacks())
                callback.surfaceChanged(holder, 0, 480, 640);
        }
    }

    @Test
    public void zoomBarSetsTheCameraZoomAlsoAfterPauseAndResume() {
        startApp(false);
        // A static field; it is set to 0 so the test starts from no stored zoom, whatever ran
        // before.
        LensActivity.zoomFactor = 0;
        // Granted before setup, so the activity runs with camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LensActivity.class).putExtra("CALLER_FEATURENAME", "Lens");
        ActivityController<LensActivity> controller = Robolectric.buildActivity(LensActivity.class, intent).setup();
        FrameLayout preview = controller.get().findViewById(R.id.camera_preview);
        SeekBar zoomBar = controller.get().findViewById(R.id.seekBar);
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        // These values must be in place before the surface is shown, because showing it is what
        // gives the zoom bar its maximum (30 below).
        camera.getParameters().set("max-zoom", 30);
        camera.getParameters().set("zoom-supported", "true");

        // Child 0 of the preview frame is the SurfaceView; firing surfaceChanged on it lets the
        // activity read the zoom limits.
        ShadowSurfaceViewWithSurface.show(preview.getChildAt(0));
        assertEquals(30, zoomBar.getMax());
        // Progress maps one to one onto the zoom index: progress 20 gives zoom 20.
        zoomBar.setProgress(20);
        assertEquals(20, camera.getParameters().getZoom());

        // the camera is released while paused; the preview shown afterwards drives the new one
        controller.pause().resume();
        // After resume the zoom is checked on the camera that the preview view holds in its
        // mCamera field, and that camera must still be open.
        Camera current = ReflectionHelpers.getField(preview.getChildAt(0), "mCamera");
        assertFalse(shadowOf(current).isReleased());
        ShadowSurfaceViewWithSurface.show(preview.getChildAt(0));
        // The bar keeps progress 20 across pause and resume, and a new value of 25 reaches the
        // current camera.
        assertEquals(20, zoomBar.getProgress());
        zoomBar.setProgress(25);
        assertEquals(25, current.getParameters().getZoom());
    }
}

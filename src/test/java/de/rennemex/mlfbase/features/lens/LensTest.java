package de.rennemex.mlfbase.features.lens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.widgets.ZoomCameraPreview;

public class LensTest extends StandInTest {

    @Test
    public void explore() throws Exception {
        startApp(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LensActivity.class).putExtra("CALLER_FEATURENAME", "Lens");
        ActivityController<LensActivity> c = Robolectric.buildActivity(LensActivity.class, intent).setup();
        FrameLayout frame = c.get().findViewById(R.id.camera_preview);
        ZoomCameraPreview p = (ZoomCameraPreview) frame.getChildAt(0);
        Camera cam = ReflectionHelpers.getField(c.get(), "camera");
        Camera.Parameters params = cam.getParameters();
        System.out.println("same params " + (params == cam.getParameters()) + " surface " + shadowOf(p).getFakeSurfaceHolder().getSurface());
        params.set("max-zoom", 30); params.set("zoom-supported", "true");
        shadowOf(p).getFakeSurfaceHolder().emitSurfaceChanged(0, 100, 100);
        SeekBar bar = c.get().findViewById(R.id.seekBar);
        System.out.println("max " + bar.getMax() + " progress " + bar.getProgress() + " zoom " + cam.getParameters().getZoom());
        bar.setProgress(20);
        System.out.println("zoom " + cam.getParameters().getZoom() + " factor " + LensActivity.zoomFactor);
        c.pause().resume();
        Camera cam2 = ReflectionHelpers.getField(c.get(), "camera");
        ZoomCameraPreview p2 = (ZoomCameraPreview) frame.getChildAt(0);
        System.out.println("new cam " + (cam2 != cam) + " released " + shadowOf(cam).isReleased() + " new preview " + (p2 != p) + " children " + frame.getChildCount());
        shadowOf(p2).getFakeSurfaceHolder().emitSurfaceChanged(0, 100, 100);
        bar.setProgress(5);
        System.out.println("zoom2 " + cam2.getParameters().getZoom());
    }
}

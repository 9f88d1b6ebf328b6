package de.rennemex.mlfbase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test (surefire's default includes leave it out of
 * `mvn test`; `mvn -B -ntp test -Dtest=StartApp` runs it): starts the app as Android does, inside
 * Robolectric, against the backend stand-in; waits until the dashboard shows with its banner;
 * prints the texts on the screen and writes the screen to target/start-dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        final Activity screen = launch();
        final View root = screen.getWindow().getDecorView();
        // The banner's images arrive from the stand-in's image service after the screen shows.
        waitFor(() -> root.findViewById(R.id.banner_flipper_image) != null
                && root.findViewById(R.id.banner_flipper_image).isShown());

        System.out.println("Screen in front: " + screen.getClass().getName() + ", showing:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-dashboard.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

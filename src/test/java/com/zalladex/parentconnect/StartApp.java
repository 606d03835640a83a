/*
 * Finds the launcher activity through the package manager's launch intent, builds it and then the
 * activity it starts, each from the class named in its intent, and walks the second screen's view
 * tree. Nothing is asserted: the test fails only if a step throws, for example when the splash
 * screen starts no activity.
 */
package com.zalladex.parentconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, under Robolectric: fires the launcher intent, follows
 * the splash screen to the screen it routes to, prints that screen's name and texts and saves a
 * picture of it to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = open(next);
        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers set a 360×640 dp screen at xhdpi, 2 px per dp, so 720×1280 px. The bitmap
        // takes whatever size the decor view was laid out to, and creation fails if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs main-looper work posted during setup, so a start the activity posted is recorded
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void printTexts(View v) {
        // isShown requires the view and all its ancestors to be visible, and getGlobalVisibleRect
        // is false when the view is clipped entirely off screen, so only texts a user could see
        // are printed.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}

/*
 * Resolves the launcher activity through the package manager just as the system would, and builds
 * it by class name through a full setup. It then idles the main looper and dumps the visible texts
 * and a screenshot of the decor view. Native graphics mode makes the drawing produce real pixels
 * rather than empty output.
 */
package com.qualafen.muslime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the web service stand-in, launches the manifest's
 * launcher activity in Robolectric, prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Also starts the local server and sets its base URL property before any app code reads
        // it.
        TestSupport.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match, and throws when the manifest declares no launcher activity for
        // this package.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Gives the intent an explicit component, so the activity receives the intent it would get
        // from a launcher tap.
        launcher.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + info.activityInfo.name + "; on screen:");
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
        // Uses the decor view's size after setup laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream throws if the
        // target directory does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }
}

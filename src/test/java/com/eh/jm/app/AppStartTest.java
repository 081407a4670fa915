/*
 * Checks two start paths of the app. A fresh install launched through AppTestSupport lands on
 * WelcomeActivity. A databases directory replaced by a plain file makes MainActivity show its
 * database-failure toast and finish. screenshot draws the window's decor view into a bitmap and
 * writes it as a PNG named after the activity class. The failure test removes its file and closes
 * the shared DBAdapter at the end, so no file is left where the directory belongs and no adapter
 * stays open.
 */
package com.eh.jm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start: the launcher's MainActivity in the JMApplication process. Run alone it is the
 * README's start command: it prints the screen reached and writes its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void freshInstallOpensWelcome() throws Exception {
        Activity screen = AppTestSupport.launchApp();

        assertTrue(screen instanceof WelcomeActivity);
        List<String> texts = AppTestSupport.visibleTexts(screen.getWindow().getDecorView());
        // Reading the label from resources shows that the welcome layout is on screen, not just
        // that the welcome class was reached.
        assertTrue(texts.contains(screen.getString(R.string.WelcomeSignIn)));
        // The three printed lines give the screen's class, its visible texts and the absolute path
        // of the PNG.
        System.out.println("Showing: " + screen.getClass().getName());
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot: " + screenshot(screen));
    }

    @Test
    public void databaseFailureShowsToastAndFinishes() throws Exception {
        AppTestSupport.resetApp();
        // getDatabasePath returns a file inside the databases directory whatever the name. The
        // name "x" only serves to reach its parent directory.
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
        deleteAll(databases);
        // With the tree deleted, an empty regular file now sits at the directory's path, so no
        // database can be created there.
        new FileOutputStream(databases).close();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isFinishing is polled through waitFor rather than checked once, so the toast is read
        // only after the activity has begun to finish.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });

        assertEquals(main.getString(R.string.fail_to_create_database), ShadowToast.getTextOfLatestToast());
        databases.delete();
        DBAdapter.closeDBAdapter();
    }

    /**
     * Deletes depth-first, children before parent, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file or a missing path, and that ends the
     * recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out reports a width or height of 0, which createBitmap
        // rejects, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and each run overwrites the
        // file for the same activity class.
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsoluteFile();
    }
}

/*
 * Launches the app to the main screen against the stub server and waits for the four entry
 * pictures. It then prints every on-screen text with a SCREEN prefix and saves the drawn window as
 * a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.xk.span.zutuan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.xk.span.zutuan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host run (not part of the test suite): launcher to main screen against the stub server,
 * prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void run() throws Exception {
        MainActivity main = AppRun.start();
        for (int id : new int[] {R.id.enter1, R.id.enter2, R.id.enter3, R.id.enter4}) {
            // Either drawable type means the placeholder has been replaced.
            final ImageView entry = (ImageView) main.findViewById(id);
            // Glide puts the picture in place of the pic_loading placeholder (a plain BitmapDrawable), fading it in.
            AppRun.waitFor("the entry picture", () -> entry.getDrawable() instanceof GlideDrawable
                    || entry.getDrawable() instanceof TransitionDrawable);
        }
        // Lets 500 ms of frames run, so the fade-ins finish before the texts and picture are
        // taken.
        AppRun.frames(main, 500);
        View root = main.getWindow().getDecorView();
        for (String text : AppRun.texts(root)) {
            System.out.println("SCREEN " + text);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // PNG is lossless, so the quality value is ignored; try-with-resources closes the file
        // even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT target/start.png");
    }
}

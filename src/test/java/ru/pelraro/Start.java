package ru.pelraro;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.ui.SlideStackActivity;

/**
 * Starts the program in its host, Robolectric: the application of the manifest is created and
 * runs its initializers; then a new user signs in a made-up account: the launcher opens the login
 * screen, which signs in through the browser at the sign-in stand-in (the browser's part played by
 * following the stand-in's redirect back into the app), and the launcher opens the account's main
 * screen on the mail API stand-in. Pictures of the screen, with the folder drawer closed and open, are saved
 * to target/main-screen.png and target/main-screen-drawer.png. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAccountService.class)
public class Start {
    @Test
    public void start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MailApplication);
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());

        MainScreenTest.fillMailbox();
        SlideStackActivity activity = LoginScreenTest.signInAsNewUser();
        MainScreenTest.awaitFolders(activity, 4);
        save(activity.getWindow().getDecorView(), "target/main-screen.png");
        activity.toggleFoldersDrawer();
        MainScreenTest.settle(activity);
        save(activity.getWindow().getDecorView(), "target/main-screen-drawer.png");
    }

    private static void save(View root, String path) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}

package ru.pelraro;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.ads.AdLoader;
import com.my.target.nativeads.NativeAppwallAd;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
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
        registerAds();
        SlideStackActivity activity = LoginScreenTest.signInAsNewUser();
        MainScreenTest.awaitFolders(activity, 4);
        save(activity.getWindow().getDecorView(), "target/main-screen.png");
        activity.toggleFoldersDrawer();
        MainScreenTest.settle(activity);
        save(activity.getWindow().getDecorView(), "target/main-screen-drawer.png");
    }

    /** Made-up ads: two Google native ads among the list's messages and an app on the drawer's app-wall. */
    private static void registerAds() throws Exception {
        AdLoader.registerAppInstallAd("start-app", "Notes", "Your notes on every device", "Install", null, null, 4.5, "Play Store");
        AdLoader.registerContentAd("start-content", "Shoes", "The autumn sale is on", "Shop now", null, null, "Shoe shop");
        NativeAppwallAd.register(1, "Cloud", "Keep your files safe");
        JSONArray banners = new JSONArray();
        for (String adUnit : new String[]{"start-app", "start-content"}) {
            banners.put(new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("type", "GOOGLE").put("placement_id", adUnit))));
        }
        TestMailApplication.server().getStore().setAds("MAILLIST", new JSONObject().put("banners", new JSONObject().put("items", banners)
                .put("settings", new JSONObject().put("first_position", 1).put("interval", 2).put("letter_injection_min", 1))));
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

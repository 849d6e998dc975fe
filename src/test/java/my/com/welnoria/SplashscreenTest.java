package my.com.welnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashscreenTest extends AppHarness {

    // The colours of the server's images (stubs/server/standin) and of the bundled ones
    static final int SERVER_MOBILE = 0xFF00838F, SERVER_TABLET = 0xFFF9A825, SERVER_TABLET_VERTICAL = 0xFFAD1457;
    static final int BUNDLED_MOBILE = 0xFF2E7D32, BUNDLED_TABLET = 0xFFEF6C00, BUNDLED_TABLET_VERTICAL = 0xFF6A1B9A;

    ActivityController<Splashscreen> controller;

    void launchSplash() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage("my.com.welnoria");
        assertEquals(Splashscreen.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(Splashscreen.class, launcher).setup();
    }

    /** Turns the device, as Android does, to "+land" or "+port". */
    void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
    }

    /** The centre colour of the splash image once it is the expected one, or when waiting ends. */
    int shown(final int expected) throws InterruptedException {
        waitFor(() -> centreColour() == expected);
        return centreColour();
    }

    int centreColour() {
        Drawable drawable = ((ImageView) controller.get().findViewById(R.id.splash_screen)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void showsTheServersMobileImageThenOpensTheShopPage() throws Exception {
        launchSplash();
        assertEquals(SERVER_MOBILE, shown(SERVER_MOBILE));

        idleFor(5);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(controller.get().isFinishing());
        MainActivity main = launch(next);
        assertEquals(MainActivity.webUrl, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void rotationLoadsTheImageOfTheNewOrientation() throws Exception {
        launchSplash();
        shown(SERVER_MOBILE);
        Splashscreen splash = controller.get();

        rotate("+land");
        assertSame(splash, controller.get());
        assertEquals(SERVER_TABLET, shown(SERVER_TABLET));

        rotate("+port");
        assertEquals(SERVER_MOBILE, shown(SERVER_MOBILE));
    }

    @Test
    public void offlineShowsTheBundledSplashWithoutAnyRequestAndRotatesToTheBundledOne() throws Exception {
        setOnline(false);
        launchSplash();
        assertEquals(BUNDLED_MOBILE, shown(BUNDLED_MOBILE));
        assertTrue(server.requests.isEmpty());

        rotate("+land");
        assertEquals(BUNDLED_TABLET, shown(BUNDLED_TABLET));
    }

    @Test
    public void answerWithoutSplashShowsTheBundledSplash() throws Exception {
        server.data.getJSONObject("splash").remove("19433");
        launchSplash();
        assertEquals(BUNDLED_MOBILE, shown(BUNDLED_MOBILE));
    }

    @Test
    public void answerWithoutTheMobileImageShowsTheBundledOne() throws Exception {
        server.data.getJSONObject("splash").getJSONObject("19433").remove("mobile");
        launchSplash();
        assertEquals(BUNDLED_MOBILE, shown(BUNDLED_MOBILE));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheVerticalTabletImage() throws Exception {
        launchSplash();
        assertEquals(SERVER_TABLET_VERTICAL, shown(SERVER_TABLET_VERTICAL));
    }

    @Test
    public void backCancelsTheCountdown() throws Exception {
        launchSplash();
        controller.get().onBackPressed();
        idleFor(6);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}

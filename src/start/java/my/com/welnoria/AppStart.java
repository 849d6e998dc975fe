/*
 * The app's start here, where Robolectric is its host. It does the host's part and no more: starts
 * the stand-in server of stubs/ and points the JVM's HTTP proxy setting at it, gives the device an
 * ANDROID_ID, launches the manifest's launcher activity as Android does, lets the splash's 5 s pass,
 * then prints which activity shows and the URL its page loaded, and saves target/main-screen.png.
 * It is not a test: mvn test-compile exec:exec@start runs it (README).
 */
package my.com.welnoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    static final String DEVICE_ID = "4f1c2a9e7b3d5a60";

    public static void main(String[] args) throws Exception {
        CompanyServer server = new CompanyServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("my.com.welnoria");
        Activity splash = AppHarness.launch(launch);
        for (int i = 0; i < 55; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Activity shown = AppHarness.launch(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) shown.findViewById(R.id.webView);
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());

        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}

package my.com.welnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotnetworkTest extends AppHarness {

    MainActivity main;

    /** Starts the main screen offline and opens the Notnetwork screen it asks for. */
    Notnetwork openFromMainScreen() throws Exception {
        setOnline(false);
        main = launch(new Intent(context(), MainActivity.class));
        return launch(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    @Test
    public void mainScreenOfflineCarriesOnWhenRetryFindsTheNetwork() throws Exception {
        Notnetwork notnetwork = openFromMainScreen();
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());

        setOnline(true);
        notnetwork.findViewById(R.id.button_rf).performClick();
        assertTrue(notnetwork.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notnetwork).getResultCode());

        returnResult(main, notnetwork);
        assertEquals(MainActivity.webUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void showsTheSavedNumberDialsAndSwipeReturnsWhenTheNetworkIsBack() throws Exception {
        context().getSharedPreferences("phone_mode", Context.MODE_PRIVATE).edit().putString("phone_number", "+60355551234").commit();
        Notnetwork notnetwork = openFromMainScreen();
        TextView number = (TextView) notnetwork.findViewById(R.id.text_call);
        assertEquals("+60355551234", number.getText().toString());

        number.performClick();
        Intent dial = shadowOf(notnetwork).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60355551234", dial.getDataString());

        notnetwork.onRefresh();
        idleFor(5);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(notnetwork.isFinishing());

        setOnline(true);
        notnetwork.onRefresh();
        idleFor(5);
        assertTrue(notnetwork.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notnetwork).getResultCode());
    }

    @Test
    public void blankSavedNumberShowsTheDefault() throws Exception {
        context().getSharedPreferences("phone_mode", Context.MODE_PRIVATE).edit().putString("phone_number", "  ").commit();
        Notnetwork notnetwork = openFromMainScreen();
        assertEquals("+60300000000", ((TextView) notnetwork.findViewById(R.id.text_call)).getText().toString());
    }

    @Test
    public void retryWhileOfflineToastsAndStays() throws Exception {
        Notnetwork notnetwork = openFromMainScreen();
        notnetwork.findViewById(R.id.button_rf).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(notnetwork.isFinishing());
    }
}

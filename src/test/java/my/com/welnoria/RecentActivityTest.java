package my.com.welnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class RecentActivityTest extends AppHarness {

    MainActivity main;
    RecentActivity recent;

    /** Opens Recent Activities from the main screen's menu item and waits for both pages to load. */
    void openFromMainScreen() throws Exception {
        main = launch(new Intent(context(), MainActivity.class));
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals("Recent Activities", menu.getItem(0).getTitle());
        main.onOptionsItemSelected(menu.getItem(0));
        recent = launch(shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor(() -> loaded(0) && loaded(1));
    }

    /** The pager's fragment at that position, under the tag FragmentPagerAdapter gives it. */
    Fragment fragment(int position) {
        return recent.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.bookmark_pager + ":" + position);
    }

    View page(int position) {
        return fragment(position).getView();
    }

    boolean loaded(int position) {
        return page(position).findViewById(R.id.progressBar_loading).getVisibility() == View.GONE
                && (rows(position).getChildCount() > 0 || message(position).getVisibility() == View.VISIBLE);
    }

    RecyclerView rows(int position) {
        return (RecyclerView) page(position).findViewById(R.id.recyclerView_record);
    }

    TextView message(int position) {
        return (TextView) page(position).findViewById(R.id.textView_no_record);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsActionBarAndTabsInStepWithThePager() throws Exception {
        openFromMainScreen();
        Intent opened = recent.getIntent();
        assertEquals("19433", opened.getStringExtra("company_id"));
        assertEquals(DEVICE_WITH_RECORDS, opened.getStringExtra("decrypted"));
        assertEquals("#C62828", opened.getStringExtra("theme_color"));
        ActionBar actionBar = recent.getSupportActionBar();
        assertEquals("Recent Activities", actionBar.getTitle());
        assertEquals("Inquiries", actionBar.getSubtitle());

        FragmentTabHost tabs = (FragmentTabHost) recent.findViewById(R.id.tabhost_bottom);
        View inquiries = shadowOf(shadowOf(tabs).getSpecByTag("Inquiries")).getIndicatorAsView();
        View history = shadowOf(shadowOf(tabs).getSpecByTag("Search History")).getIndicatorAsView();
        assertEquals("Inquiries", text(inquiries, R.id.tab_textview));
        assertEquals("Search History", text(history, R.id.tab_textview));
        assertEquals(R.drawable.state_inquiry, shadowOf(inquiries.findViewById(R.id.tab_imageview).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.state_history, shadowOf(history.findViewById(R.id.tab_imageview).getBackground()).getCreatedFromResId());

        ViewPager pager = (ViewPager) recent.findViewById(R.id.bookmark_pager);
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals("Search", actionBar.getSubtitle());
        tabs.setCurrentTab(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Inquiries", actionBar.getSubtitle());

        recent.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(recent.isFinishing());
    }

    @Test
    public void listsTheDevicesInquiries() throws Exception {
        openFromMainScreen();
        RecyclerView inquiries = rows(0);
        assertEquals(2, inquiries.getChildCount());
        assertEquals("POST http://apps.noodleshop.example/menu/recent_activity.php?company_id=19433&jky=" + DEVICE_WITH_RECORDS, server.requests.get(0));

        View first = inquiries.getChildAt(0);
        assertEquals("Bulk order of egg noodles", text(first, R.id.textView_subject));
        assertEquals("Aina Rahman", text(first, R.id.textView_name));
        assertEquals("Kedai Mee Aina", text(first, R.id.textView_company_name));
        assertEquals("aina@mail.example (+60312345678)", text(first, R.id.textView_email));
        assertEquals("2026-12-01 10:15", text(first, R.id.textView_date));
        assertEquals(recent.getString(R.string.fa_user), text(first, R.id.textView_icon_name));
        assertNotNull(((TextView) first.findViewById(R.id.textView_icon_email)).getTypeface());
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_company).getVisibility());

        // An inquiry without company hides its company row
        assertEquals(View.GONE, inquiries.getChildAt(1).findViewById(R.id.layout_company).getVisibility());
    }

    @Test
    public void searchHistoryRowOfTypeProductEndsWithItsSearchLoadedInTheMainScreen() throws Exception {
        openFromMainScreen();
        RecyclerView histories = rows(1);
        assertEquals(2, histories.getChildCount());
        View product = histories.getChildAt(0);
        assertEquals("laksa", text(product, R.id.textView_keyword));
        assertEquals(recent.getString(R.string.fa_time) + " 2026-12-10 09:02", text(product, R.id.textView_search_date));
        assertEquals(recent.getString(R.string.fa_type) + " product", text(product, R.id.textView_type));

        product.performClick();
        assertTrue(recent.isFinishing());
        returnResult(main, recent);
        assertEquals("http://m.shop.example/index.php?ws=search&kw=laksa", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void searchHistoryRowOfAnotherTypeReturnsTheTimelineSearch() throws Exception {
        openFromMainScreen();
        rows(1).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        assertEquals("http://m.shop.example/index.php?ws=timelinebysearch&search=halal%20%26%20vegan", shadowOf(recent).getResultIntent().getStringExtra("search_url"));
    }

    @Test
    public void deviceWithoutRecordsShowsNoHistory() throws Exception {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_WITHOUT_RECORDS);
        openFromMainScreen();
        assertEquals("No inquiry history", message(0).getText().toString());
        assertEquals("No search history", message(1).getText().toString());

        // A swipe that finds the lists still empty leaves a way to refresh again
        ((InquiryFragment) fragment(0)).onRefresh();
        ((HistoryFragment) fragment(1)).onRefresh();
        idleFor(3);
        waitFor(() -> loaded(0) && loaded(1));
        for (int position = 0; position < 2; position++) {
            assertEquals(View.VISIBLE, message(position).getVisibility());
            assertEquals(View.VISIBLE, page(position).findViewById(R.id.button_refresh).getVisibility());
        }
    }

    @Test
    public void failedRequestShowsRefreshAndBothWaysLoadAgain() throws Exception {
        serverAnswers(false);
        openFromMainScreen();
        for (int position = 0; position < 2; position++) {
            assertEquals("Please check Internet Connection", message(position).getText().toString());
            assertEquals(View.VISIBLE, page(position).findViewById(R.id.button_refresh).getVisibility());
        }

        serverAnswers(true);
        page(0).findViewById(R.id.button_refresh).performClick();
        ((HistoryFragment) fragment(1)).onRefresh();
        idleFor(3);
        waitFor(() -> rows(0).getChildCount() == 2 && rows(1).getChildCount() == 2);
        assertEquals(2, rows(0).getChildCount());
        assertEquals(2, rows(1).getChildCount());
        assertEquals(View.GONE, message(0).getVisibility());
    }
}

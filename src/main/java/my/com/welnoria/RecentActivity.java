/*
 * Shows two pages, inquiries and search history, in a ViewPager that is kept in step with a bottom
 * FragmentTabHost. Selecting a tab moves the pager, and swiping the pager selects the tab and
 * updates the action bar subtitle. The company id, the decrypted id and the theme colour come from
 * the launching intent. The two ids are passed to each page fragment as arguments. When
 * HistoryFragment reports a chosen keyword through OnSendingKeyword, a search URL is returned to
 * the caller as the result and the activity finishes.
 */
package my.com.welnoria;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class RecentActivity extends AppCompatActivity implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener,HistoryFragment.OnSendingKeyword{

    FragmentTabHost tabhost_bottom;
    ViewPager bookmark_pager;
    LayoutInflater layoutInflater;
    FragmentManager fragmentManager;


    ImageView mImageView;
    TextView mTextView;

    ActionBar actionBar;

    /**
     * These are parallel arrays indexed by tab position. The tab loop iterates titleArray.length
     * and indexes the other two arrays with the same index, so they must be at least as long as
     * titleArray.
     */
    Class fragmentClass[]={InquiryFragment.class,HistoryFragment.class};
    int iconArray[]={R.drawable.state_inquiry,R.drawable.state_history};
    String titleArray[]={"Inquiries","Search History"};

    /**
     * Set once in onCreate from intent extras and read later by the adapter when it creates each
     * fragment.
     */
    String com_id,theme_color,decrypted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity);

        // Assumes the intent carries extras; with none, getExtras returns null and the next line
        // throws.
        Bundle bundle=getIntent().getExtras();
        com_id=bundle.getString("company_id");
        decrypted=bundle.getString("decrypted");
        theme_color=bundle.getString("theme_color");

        actionBar=getSupportActionBar();
        if(actionBar !=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("Recent Activities");
            actionBar.setSubtitle("Inquiries");
            // theme_color must be a string Color.parseColor accepts (for example "#RRGGBB");
            // otherwise it throws IllegalArgumentException.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme_color)));
        }

        tabhost_bottom=(FragmentTabHost) findViewById(R.id.tabhost_bottom);
        bookmark_pager=(ViewPager) findViewById(R.id.bookmark_pager);

        layoutInflater=LayoutInflater.from(this);
        fragmentManager=getSupportFragmentManager();
        // setup must run before any addTab call.
        tabhost_bottom.setup(this,fragmentManager);
        tabhost_bottom.setOnTabChangedListener(this);

        for(int i=0;i<titleArray.length;i++){
            TabHost.TabSpec tabSpec= tabhost_bottom.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            // The tab host registers fragment classes, but the visible pages come from
            // MyFragmentAdapter; tabs here mainly act as selectors.
            tabhost_bottom.addTab(tabSpec,fragmentClass[i],null);
            tabhost_bottom.setTag(i);
        }

        bookmark_pager.setAdapter(new MyFragmentAdapter(fragmentManager));
        bookmark_pager.addOnPageChangeListener(this);
        // With a limit of 2, both pages stay alive while the user swipes between them.
        bookmark_pager.setOffscreenPageLimit(2);
    }

    @Override
    public void onTabChanged(String s) {
        // Tabs and pages share indexes, so the tab index maps directly to a pager item.
        int position= tabhost_bottom.getCurrentTab();
        bookmark_pager.setCurrentItem(position);
    }

    private View getTabItemView(int i) {
        // Inflated without a parent; the view becomes the tab's indicator.
        View view=layoutInflater.inflate(R.layout.tab_content,null);
        mImageView=(ImageView) view.findViewById(R.id.tab_imageview);
        mTextView=(TextView) view.findViewById(R.id.tab_textview);
        mImageView.setBackgroundResource(iconArray[i]);
        mTextView.setText(titleArray[i]);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        TabWidget widget= tabhost_bottom.getTabWidget();
        // Descendant focus is blocked while the tab switches, so changing tabs during a swipe does
        // not move focus onto the tab widgets. The old setting is restored afterwards.
        int oldFocusability=widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabhost_bottom.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);

        // Position 0 is inquiries and 1 is search history, matching the subtitle shown.
        if(position==0){
            bookmark_pager.setCurrentItem(0);
            actionBar.setSubtitle("Inquiries");
        }else if(position==1){
            bookmark_pager.setCurrentItem(1);
            actionBar.setSubtitle("Search");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        FragmentManager fragManager;

        MyFragmentAdapter(FragmentManager fm){
            super(fm);
            this.fragManager=fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment with the same two arguments: "com_id" and
            // "decrypted_id". With getCount returning 2, only positions 0 and 1 are requested.
            Fragment frag=null;
            switch(position){
                case 0:
                    frag=new InquiryFragment();
                    Bundle bundleInfoInquiry=new Bundle();
                    bundleInfoInquiry.putString("com_id", com_id);
                    bundleInfoInquiry.putString("decrypted_id",decrypted);
                    frag.setArguments(bundleInfoInquiry);

                    break;
                case 1:
                    frag=new HistoryFragment();
                    Bundle bundleInfo=new Bundle();
                    bundleInfo.putString("com_id", com_id);
                    bundleInfo.putString("decrypted_id",decrypted);
                    frag.setArguments(bundleInfo);
                    break;
                default:
                    frag=new InquiryFragment();
                    Bundle bundleInfoI=new Bundle();
                    bundleInfoI.putString("com_id", com_id);
                    bundleInfoI.putString("decrypted_id",decrypted);
                    frag.setArguments(bundleInfoI);
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /*=========interface click on search record==========*/
    @Override
    public void IntentKeyword(String keyword, int type) {
        // A type of 1 selects the keyword-search endpoint, and any other value selects the
        // timeline search. The keyword is URL-encoded and appended, and the URL goes back to the
        // caller under "search_url".
        Intent intentResult = new Intent();
        if(type==1) intentResult.putExtra("search_url","http://m.shop.example/index.php?ws=search&kw="+Uri.encode(keyword));
        else intentResult.putExtra("search_url","http://m.shop.example/index.php?ws=timelinebysearch&search="+Uri.encode(keyword));
        setResult(RESULT_OK, intentResult);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity without setting a result; other items go to the
        // default handling.
        boolean result = false;
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

/*
 * Shown when there is no connection: the user can recheck connectivity by pressing a button or by
 * swiping to refresh. The check uses CheckNetworkStatus, and on success the activity returns
 * RESULT_OK with an empty intent and finishes, so the caller can carry on. Otherwise a toast
 * reports that there is still no connection. The screen also shows a contact number read from
 * preferences, and tapping it opens the dialer.
 */
package my.com.welnoria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Notnetwork extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    /**
     * Shown, and dialled, when no usable saved number exists.
     */
    private String companyNumber = "+60300000000";

    private SwipeRefreshLayout swipe_Ref;
    private TextView text_call;
    private Button button_rf;

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);

        actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        text_call=(TextView) findViewById(R.id.text_call);
        text_call.setOnClickListener(this);
        // The saved number is shown only when the key exists and its value
        // is non-null and non-blank; every other case falls back to companyNumber.
        SharedPreferences phoneSave=getSharedPreferences("phone_mode",MODE_PRIVATE);
        if(phoneSave.contains("phone_number")){
            String phone_line=phoneSave.getString("phone_number",null);
            if(phone_line!=null){
                if(phone_line.trim().isEmpty() || phone_line.trim().equals("")) text_call.setText(companyNumber);
                else text_call.setText(phone_line);
            }
            else text_call.setText(companyNumber);
        }
        else text_call.setText(companyNumber);

        button_rf=(Button) findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);

        swipe_Ref=(SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.MAGENTA, Color.RED);
    }

    @Override
    public void onRefresh() {

        // The spinner stays visible for 5000 ms before connectivity is checked. The Handler is
        // bound to the calling (UI) thread, so the Runnable may touch views.
        swipe_Ref.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipe_Ref.setRefreshing(false);
                // The spinner is already stopped at this point, so on failure the user can simply
                // swipe again.
                if(CheckNetworkStatus.isNetworkAvailable(Notnetwork.this)){
                    Intent intentRestart = new Intent();
                    setResult(RESULT_OK, intentRestart);
                    finish();
                }
                else
                    Toast.makeText(Notnetwork.this, "No Internet Connection", Toast.LENGTH_SHORT).show();


            }
        }, 5000L);
    }

    @Override
    public void onClick(View v) {

        /*=================button_rf===========================*/
        if(v==button_rf){

            // Same success path as onRefresh, but checked at once with no delay.
            if(CheckNetworkStatus.isNetworkAvailable(this)){
                Intent intentRestart = new Intent();
                setResult(RESULT_OK, intentRestart);
                finish();
            }
            else
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        /*==========text_call============*/
        else if(v==text_call){
            // Dials the number shown in text_call. ACTION_DIAL only pre-fills the dialer and places
            // no call.
            Intent intent_call=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+text_call.getText()));
            startActivity(intent_call);
        }
    }
}

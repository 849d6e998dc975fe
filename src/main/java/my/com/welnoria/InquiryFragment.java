/*
 * Shows a company's inquiries in a swipe-refreshable list with no row click handling. onCreateView
 * reads com_id and decrypted_id from the arguments and starts GetInquiryTask. The task fetches
 * over HTTP in the background, decrypts the body with MCrypt and parses the inquiries array into
 * maps in inquiryList. PopulateInquiryList then binds that list through InquiryAdapter, creating
 * the adapter on the first load only. The swipe gesture, after a 3 second delay, and the refresh
 * button both rerun the task with the same ids, and each run clears inquiryList before refilling
 * it.
 */
package my.com.welnoria;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    Context context;
    ProgressBar progressBar_loading;
    RecyclerView recyclerView_record;
    SwipeRefreshLayout swipeRefreshLayout;
    Button btnRefresh;
    TextView textView_no_record;
    LinearLayoutManager llManager;
    /**
     * Set from the fragment arguments and reused for every refetch.
     */
    Bundle bundle; String com_id_string; String device_id_string;
    InquiryAdapter inAdapter;
    ArrayList<HashMap<String, String>> inquiryList;
    SimpleDividerItemDecoration sdiDecoration;


    public InquiryFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the bookmark_fragment layout, so the view ids looked up below must exist in it.
        View view = inflater.inflate(R.layout.bookmark_fragment, container, false);

        progressBar_loading = (ProgressBar) view.findViewById(R.id.progressBar_loading);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView_record = (RecyclerView) view.findViewById(R.id.recyclerView_record);
        textView_no_record = (TextView) view.findViewById(R.id.textView_no_record);
        btnRefresh = (Button) view.findViewById(R.id.button_refresh);

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView_record.setLayoutManager(llManager);
        // The RecyclerView's own size does not depend on its contents.
        recyclerView_record.setHasFixedSize(true);

        /** Initialize */
        sdiDecoration = new SimpleDividerItemDecoration(context);
        recyclerView_record.addItemDecoration(sdiDecoration);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, // Refresh Button Colour
                Color.RED, Color.RED, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Handed to the adapter by reference on the first load, so later loads only clear and
        // refill it.
        inquiryList = new ArrayList<>();
        bundle = getArguments();

        if (bundle != null) {
            com_id_string = bundle.getString("com_id");
            device_id_string = bundle.getString("decrypted_id");

            // When offline at start no task runs; the refresh button becomes the way to retry.
            if (CheckNetworkStatus.isNetworkAvailable(context.getApplicationContext())) {
                new GetInquiryTask().execute(com_id_string, device_id_string);

            } else {
                textView_no_record.setText("Please check Internet Connection");
                textView_no_record.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }

        btnRefresh.setOnClickListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner is shown for a fixed 3000 ms, timed by a Handler on the UI thread, before
        // the refetch starts, whatever the network does.
        swipeRefreshLayout.setRefreshing(true);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

                // The list is hidden until PopulateInquiryList shows it, so a failed or empty
                // refetch leaves only the message.
                if (swipeRefreshLayout.getVisibility() == View.VISIBLE) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

                RefreshView();
            }
        }, 3000);
    }

    @Override /** This event trigger is for Refresh Button when no result found */
    public void onClick(View view) {
        // Offline here only shows a toast, leaving the message and button visible for another try.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            textView_no_record.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            new GetInquiryTask().execute(com_id_string, device_id_string);

        } else {
            Toast.makeText(context, "Internet connection slow or disconnected", Toast.LENGTH_SHORT).show();
        }
    }

    /** When user swipe down to refresh, the swipeListener will execute method below */
    void RefreshView() {
        // When online, the message and button are hidden before fetching; when offline, they are
        // shown instead of a toast.
        if (CheckNetworkStatus.isNetworkAvailable(context)) { // Check Internet Connection
            textView_no_record.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            new GetInquiryTask().execute(com_id_string, device_id_string);

        } else {
            textView_no_record.setText("Please check Internet Connection");
            textView_no_record.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * c_list is only used to create the adapter. Later calls just notify, relying on the adapter
     * still holding inquiryList.
     */
    void PopulateInquiryList(ArrayList<HashMap<String, String>> c_list) {
        /** Populate list after done loading complete */
        if (inAdapter != null) {
            inAdapter.notifyDataSetChanged();
        } else {
            inAdapter = new InquiryAdapter(context, c_list);
            recyclerView_record.setAdapter(inAdapter);
        }

        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private class GetInquiryTask extends AsyncTask<String, String, String> {
        /**
         * Kept as fields so the finally block can close what was opened before any failure.
         */
        HttpURLConnection urlConnection; BufferedReader reader;

        @Override protected void onPreExecute() {
            super.onPreExecute();

            progressBar_loading.setVisibility(View.VISIBLE);

            // Clears old rows and notifies at once so the RecyclerView never reads a stale count
            // during the fetch.
            if (inAdapter != null) { // remove earlier record
                if (inquiryList != null && inquiryList.size() > 0) {
                    inquiryList.clear();
                }
                inAdapter.notifyDataSetChanged();
            }
        }

        @Override protected String doInBackground(String... args) {
            try {

                /** Grab URL and append parameters */
                String company_id = args[0]; String decrypted_device_id = args[1];
                // Arguments are read by position, company id first and device id second, and
                // become the query parameters.
                URL url = new URL ("http://apps.noodleshop.example/menu/recent_activity.php?company_id="+company_id+"&jky="+decrypted_device_id);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST"); urlConnection.setDoInput (true); urlConnection.setDoOutput (true);
                InputStream inputStream = urlConnection.getInputStream ();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuffer = new StringBuilder();
                String line;

                // readLine strips line breaks, so the lines are joined with nothing between them
                // before decryption.
                while ((line = reader.readLine()) !=null) {
                    stringBuffer.append(line);
                }

                // Status 400 and above already make getInputStream throw into the catch; other
                // non-200 codes reach the check below.
                int httpResult =urlConnection.getResponseCode();
                /** While received successfully code return 200 */
                if (httpResult == HttpURLConnection.HTTP_OK) {
                    return stringBuffer.toString();

                } else {
                    // This and the catch both return text starting with Exception, the prefix
                    // onPostExecute uses to choose the error path.
                    return "Exception";
                }

            } catch(Exception e){
                return "Exception: " + e.getMessage(); // return error response
            } finally {
                // Runs on every exit path, after the return value is computed.
                if (urlConnection != null) urlConnection.disconnect();
                try { if (reader != null) reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        @Override protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar_loading.setVisibility(View.GONE);

            if (!response.startsWith("Exception")) {
                MCrypt mcrypt = new MCrypt();
                try {
                    // The decrypted bytes become text through the platform default charset before
                    // JSON parsing.
                    String initialInquiry = new String(mcrypt.decrypt(response));
                    JSONObject object_full = new JSONObject(initialInquiry);
                    // A missing inquiries key throws JSONException, which the catch below turns
                    // into the connection message.
                    JSONArray records = object_full.getJSONArray("inquiries");

                    if (records.length() > 0) {
                        textView_no_record.setVisibility(View.GONE);

                        for (int i =0; i < records.length(); i ++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject each_object = records.getJSONObject(i);

                            // Each record must have all six fields. One missing field throws,
                            // leaving earlier rows in inquiryList without PopulateInquiryList
                            // being called.
                            String date = each_object.getString("date"); map.put("date", date);
                            String name = each_object.getString("name"); map.put("name", name);
                            String company_name = each_object.getString("company"); map.put("company", company_name);
                            String email = each_object.getString("email"); map.put("email", email);
                            String contact = each_object.getString("contact"); map.put("contact", contact);
                            String inquiry_subject = each_object.getString("subject"); map.put("subject", inquiry_subject);

                            inquiryList.add(map); // populate hashmap list
                        } PopulateInquiryList(inquiryList);

                    } else {
                        // An empty array means a successful response with nothing to show.
                        textView_no_record.setText("No inquiry history");
                        textView_no_record.setVisibility(View.VISIBLE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Concatenating with an empty string lets a null exception message be logged
                    // as the text null.
                    Log.i("error", ""+e.getMessage());
                    textView_no_record.setText("Please check Internet Connection");
                    textView_no_record.setVisibility(View.VISIBLE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }

            } else {
                textView_no_record.setText("Please check Internet Connection");
                textView_no_record.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

}

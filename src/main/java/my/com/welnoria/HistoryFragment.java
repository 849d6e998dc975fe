/*
 * Shows a user's search history in a swipe-refreshable list and passes a tapped keyword back to
 * the host activity. onCreateView reads com_id and decrypted_id from the arguments and starts
 * GetSearchTask. The task fetches over HTTP in the background, decrypts the body with MCrypt and
 * parses the search_histories array into maps in historyList. PopulateList then binds that list,
 * creating the adapter on the first load only. The swipe gesture, after a 3 second delay, and the
 * refresh button both rerun the task with the same two ids, and each run clears historyList before
 * refilling it.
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

public class HistoryFragment extends Fragment implements SearchRecordAdapter.OnSearchRecordClick, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    Context context;
    ProgressBar progressBar_loading;
    RecyclerView recyclerView_record;
    SwipeRefreshLayout swipeRefreshLayout;
    Button btnRefresh;
    TextView textView_no_record;
    LinearLayoutManager llManager;
    SearchRecordAdapter srAdapter;
    /**
     * Filled from the fragment arguments in onCreateView and reused by every later fetch.
     */
    Bundle bundle; String com_id_string; String device_id_string;
    ArrayList<HashMap<String, String>> historyList;
    /**
     * Stays null when the host activity does not implement the interface, since the failed cast is
     * only logged.
     */
    OnSendingKeyword onSendingKeyword;
    interface OnSendingKeyword {
        /**
         * typesubmit is 1 for a product search and 0 for any other type.
         */
        void IntentKeyword(String keyword, int typesubmit);
    }
    SimpleDividerItemDecoration sdiDecoration;

    public HistoryFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // Casts the host activity, not the context argument, to the callback interface.
            onSendingKeyword = (OnSendingKeyword) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmark_fragment, container, false);

        progressBar_loading = (ProgressBar) view.findViewById(R.id.progressBar_loading);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView_record = (RecyclerView) view.findViewById(R.id.recyclerView_record);
        textView_no_record = (TextView) view.findViewById(R.id.textView_no_record);
        btnRefresh = (Button) view.findViewById(R.id.button_refresh);

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView_record.setLayoutManager(llManager);
        // Declares that adapter changes do not change the RecyclerView's own size.
        recyclerView_record.setHasFixedSize(true);

        /** Initialize */
        sdiDecoration = new SimpleDividerItemDecoration(context);
        recyclerView_record.addItemDecoration(sdiDecoration);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, // Refresh Button Colour
                Color.RED, Color.RED, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Created here and later handed to the adapter by reference, so clearing and refilling it
        // changes what the list shows.
        historyList = new ArrayList<>();

        bundle = getArguments();

        if (bundle != null) {
            com_id_string = bundle.getString("com_id");
            device_id_string = bundle.getString("decrypted_id");

            // When offline at start no task runs; the message and refresh button let the user
            // retry through onClick.
            if (CheckNetworkStatus.isNetworkAvailable(context.getApplicationContext())) {
                new GetSearchTask().execute(com_id_string, device_id_string);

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
    public void OnRecordClickListener(View view, int position) {
        /** Function for UI listItem click current position */
        TextView txtViewKeyWord = (TextView) view.findViewById(R.id.textView_keyword);
        // A 9-character type text whose last seven characters read product sends 1, any other text
        // sends 0. A text shorter than two characters makes subSequence throw
        // IndexOutOfBoundsException.
        TextView textView_type = (TextView) view.findViewById(R.id.textView_type);

        /** Type text is compared after its first two characters */
        if (textView_type.getText().toString().subSequence(2, textView_type.getText().length()).equals("product")) {
            onSendingKeyword.IntentKeyword(txtViewKeyWord.getText().toString(), 1);
        } else {
            onSendingKeyword.IntentKeyword(txtViewKeyWord.getText().toString(), 0);
        }

    }

    @Override
    public void onRefresh() {
        // The Handler is created on the UI thread, so the delayed block runs there 3000 ms later,
        // whatever the network does.
        swipeRefreshLayout.setRefreshing(true);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               swipeRefreshLayout.setRefreshing(false);

                // The list stays hidden until PopulateList shows it again, so a failed or empty
                // refetch leaves only the message visible.
                if (swipeRefreshLayout.getVisibility() == View.VISIBLE) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

                OnRefreshView();
            }
        }, 3000);
    }

    @Override /** This event trigger is for Refresh Button when no result found */
    public void onClick(View view) {
        // Unlike the swipe path, being offline here only shows a toast and leaves the message and
        // button in place.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            textView_no_record.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            new GetSearchTask().execute(com_id_string, device_id_string);

        } else {
            Toast.makeText(context, "Internet connection slow or disconnected", Toast.LENGTH_SHORT).show();
        }
    }

    /** When user swipe down to refresh, the swipeListener will execute method below */
    void OnRefreshView() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) { // Check Internet Connection
            textView_no_record.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            new GetSearchTask().execute(com_id_string, device_id_string);

        } else {
            textView_no_record.setText("Please check Internet Connection");
            textView_no_record.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * c_list is used only when the adapter is first created. Later calls just notify, relying on
     * the adapter still holding the same historyList that the task refilled.
     */
    void PopulateList(ArrayList<HashMap<String, String>> c_list) {
        /** Populate list after done loading complete */
        if (srAdapter != null) {
            srAdapter.notifyDataSetChanged();
        } else {
            srAdapter = new SearchRecordAdapter(context, c_list);
            recyclerView_record.setAdapter(srAdapter);
            // The click listener is registered once, together with the adapter.
            srAdapter.OnRecordClickEvent(this);

        }

        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private class GetSearchTask extends AsyncTask<String, String, String> {
        /**
         * Per-task fields so the finally block can close whatever was opened before a failure.
         */
        HttpURLConnection urlConnection; BufferedReader reader;

        @Override protected void onPreExecute() {
            super.onPreExecute();

            progressBar_loading.setVisibility(View.VISIBLE);

            // Clearing only matters once an adapter holds the list; notifying right after keeps
            // the RecyclerView from reading a stale item count.
            if (srAdapter != null) { // remove earlier record
                if (historyList != null && historyList.size() > 0) {
                    historyList.clear();
                }
                srAdapter.notifyDataSetChanged();
            }
        }

        @Override protected String doInBackground(String... args) {
            try {

                /** Grab URL and append parameters */
                String company_id = args[0]; String decrypted_device_id = args[1];
                // The task arguments are read by position, company id first and device id second,
                // and become the query parameters.
                URL url = new URL ("http://apps.noodleshop.example/menu/recent_activity.php?company_id="+company_id+"&jky="+decrypted_device_id);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST"); urlConnection.setDoInput (true); urlConnection.setDoOutput (true);
                InputStream inputStream = urlConnection.getInputStream ();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuffer = new StringBuilder();
                String line;

                // readLine drops line breaks, so a body of two lines ab and cd becomes abcd before
                // decryption.
                while ((line = reader.readLine()) !=null) {
                    stringBuffer.append(line);
                }

                // Status 400 and above already make getInputStream throw into the catch; other
                // non-200 codes reach this check.
                int httpResult =urlConnection.getResponseCode();
                /** While received successfully code return 200 */
                if (httpResult == HttpURLConnection.HTTP_OK) {
                    return stringBuffer.toString();

                } else {
                    // Both failure paths return text starting with Exception, the prefix
                    // onPostExecute checks. A real body starting with that word would be treated
                    // as a failure too.
                    return "Exception";
                }

            } catch(Exception e){
                return "Exception: " + e.getMessage(); // return error response
            } finally {
                // Runs after the return value is computed, so the connection and reader are
                // released on success and failure alike.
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
                    // new String uses the platform default charset to turn the decrypted bytes
                    // into JSON text.
                    String initialHistory = new String(mcrypt.decrypt(response));
                    JSONObject object_full = new JSONObject(initialHistory);
                    // A missing search_histories key throws JSONException and falls into the catch
                    // below, which shows the connection message.
                    JSONArray records = object_full.getJSONArray("search_histories");

                    if (records.length() > 0) {
                        textView_no_record.setVisibility(View.GONE);

                        for (int i =0; i < records.length(); i ++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject each_object = records.getJSONObject(i);

                            // Each record needs all three fields. A missing one throws, so earlier
                            // records stay in historyList but PopulateList is not called.
                            String keywords = each_object.getString("keywords");
                            String search_type = each_object.getString("search_type");
                            String date_search = each_object.getString("date_search");

                            /** Store into hashmap */
                            map.put("keywords", keywords);
                            // search_type and date_search are stored under the shorter keys type
                            // and date.
                            map.put("type", search_type);
                            map.put("date", date_search);

                            historyList.add(map); // populate hashmap list
                        } PopulateList(historyList);

                    } else {
                        // An empty array is a successful response with no rows, shown with its own
                        // message.
                        textView_no_record.setText("No search history");
                        textView_no_record.setVisibility(View.VISIBLE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.i("error", e.getMessage());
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

/*
 * Shows a list of news alerts fetched with one POST when the screen is created. initViews binds
 * the views and then starts the load itself, so onCreate only sets the layout and calls initViews.
 * The reply code picks what is shown. Code 1 fills newsItems and sets a NewsAdapter. Codes 2 and
 * 10 show the no-data label. Codes 101 and 102 show the server message as a toast. Network
 * failures surface through the error listener's toast.
 */
package com.torbedex.ActivityNew;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torbedex.R;
import com.torbedex.adapter.NewsAdapter;
import com.torbedex.base.ApiUrls;
import com.torbedex.model.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    ImageView backButton;
    TextView toolTitle,noDataText;
    RecyclerView newsList;
    /**
     * Created once in initViews and cleared before each refill, so the adapter only ever holds the
     * entries of the latest code-1 reply.
     */
    ArrayList<KeyValue> newsItems;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);


        initViews();




    }

    private void initViews() {
        // The list must exist before loadNotifications runs, because the code-1 branch clears and
        // refills it.
        newsItems=new ArrayList<KeyValue>();
        newsList=(RecyclerView)findViewById(R.id.rcv_news);
        newsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);

        toolTitle=(TextView)findViewById(R.id.tool_title);
        toolTitle.setText(getResources().getString(R.string.alert));


        backButton=(ImageView)findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noDataText=(TextView)findViewById(R.id.nodata);


        // Called last, because the reply handlers touch newsList, noDataText and progressDialog,
        // which are all set just above.
        loadNotifications();
    }

    /**
     * The dialog is shown first and closed by whichever reply branch or error path runs.
     */
    private void loadNotifications() {
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.newsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Visibility is reset on every reply before the code is read, so an
                            // earlier no-data state does not carry over. Codes 2 and 10 then
                            // change it again.
                            noDataText.setVisibility(View.GONE);
                            newsList.setVisibility(View.VISIBLE);
                            JSONObject obj = new JSONObject(response);

                            // The reply needs both "code" and "message". A missing key throws and
                            // ends in the catch block.
                            String code=obj.getString("code");
                            String message=obj.getString("message");

                            if (code.equals("1")){
                                // Clearing first stops a second load from appending to the old
                                // entries.
                                newsItems.clear();
                                JSONArray array = obj.getJSONArray("list");
                                for (int i=0;i<array.length();i++){
                                    KeyValue news=new KeyValue();
                                    JSONObject inner=array.getJSONObject(i);
                                    // Each entry needs "id" and "news". The id goes into first and
                                    // the alert text into second.
                                    news.setFirst(inner.getString("id"));
                                    news.setSecond(inner.getString("news"));
                                    newsItems.add(news);
                                }
                                // The adapter is built with the application context and the shared
                                // newsItems list.
                                NewsAdapter adapter=new NewsAdapter(getApplicationContext(),newsItems);
                                newsList.setAdapter(adapter);
                                progressDialog.dismiss();
                            } else if (code.equals("2")){
                                // Code 2 hides the list and shows the no-data label.
                                progressDialog.dismiss();
                                newsList.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            } else if (code.equals("101")){
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            } else if (code.equals("102")){
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            } else if (code.equals("10")){
                                progressDialog.dismiss();
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is only logged. The dialog is dismissed so the screen
                            // does not stay blocked.
                            progressDialog.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "please connect to internet connection and try again later!!", Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The same "My" preferences file as the other screens. A missing user_id is sent
                // as "".
                String prefsName="My";
                SharedPreferences preferences=getSharedPreferences(prefsName, MODE_PRIVATE);
                String user_id= preferences.getString("user_id", "");
                params.put("user_id",user_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The fixed Token header from ApiUrls identifies the app to the server.
                params.put("Token",ApiUrls.headerToken);
                return params;
            }

        };
        Volley.newRequestQueue(getApplicationContext()).add(postRequest);

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Shows, for one app chosen by the launching Intent, how many click, download and impression tasks
 * exist and how many remain, fetched with a POST request. initViews reads the app id and name from
 * the Intent and builds the views and progress dialog. loadTaskDetails then sends the request, and
 * its reply handler writes into those same fields. The reload button runs the same request again,
 * and each code-1 reply overwrites all six counts. A code-102 reply wipes the stored preferences
 * and sends the user to the login screen.
 */
package com.torbedex.ActivityNew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.torbedex.Other.LoginActivity;
import com.torbedex.R;
import com.torbedex.base.ApiUrls;
import com.torbedex.base.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskDetails extends AppCompatActivity {
    SharedPreferences preferences;
 /**
  * Name of the SharedPreferences file that holds user_id. The 102 branch clears this same file, so
  * a later read of user_id falls back to its default "".
  */
 String prefsName="My";
    ProgressDialog progressDialog;
ImageView backButton,reloadButton;
 TextView toolTitle, clickTaskText ,  clickRemainingText, impressionTaskText,
     impressionRemainingText, downloadTaskText, downloadRemainingText;
/**
 * The six count fields hold raw strings from the latest code-1 reply. appId and appName are copied
 * from the Intent extras in initViews.
 */
String clickTotalCount,clickRemainCount,downloadTotalCount,downloadRemainCount,impressionTotalCount,impressionRemainCount,appId,appName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_details);
        // Must come before loadTaskDetails, because that method shows progressDialog and its
        // request sends appId, and both are set in initViews.
        initViews();
        loadTaskDetails();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Reload sends a fresh request without resetting anything first. The views keep their old
        // counts until a code-1 reply replaces them.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTaskDetails();

            }
        });
    }

    /**
     * With a network, this shows the dialog and queues a POST whose listener fills the six count
     * views. Without one, it only shows a toast and sends nothing.
     */
    private void loadTaskDetails() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {

            progressDialog.show();

            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.taskDetailsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);

                                // getString throws JSONException when a key is absent, so a reply
                                // missing "code" or "Message" (capital M here) goes straight to
                                // the catch block.
                                String code=obj.getString("code");
                                String message=obj.getString("Message");

                                if (code.equals("1")) {


                                    // All six keys are read before any view is touched. If one is
                                    // missing, the exception fires and none of the counts on
                                    // screen change.
                                    clickTotalCount = obj.getString("click_total_count");
                                    clickRemainCount = obj.getString("click_remain_count");
                                    downloadTotalCount = obj.getString("download_total_count");
                                    downloadRemainCount = obj.getString("download_remain_count");
                                    impressionTotalCount = obj.getString("impression_total_count");
                                    impressionRemainCount = obj.getString("impression_remain_count");


                                    // Android's getString turns a JSON null into the text "null".
                                    // Both that text and an empty value display as 0. For example,
                                    // click_total_count null shows "0", while "25" shows "25". The
                                    // five blocks below apply the same rule.
                                    if (clickTotalCount.equals("null")){
                                        clickTaskText.setText("0");
                                    } else if (clickTotalCount.equals("")){
                                        clickTaskText.setText("0");
                                    } else {
                                        clickTaskText.setText(clickTotalCount);
                                    }

                                    if (clickRemainCount.equals("null")){
                                        clickRemainingText.setText("0");
                                    } else if (clickRemainCount.equals("")){
                                        clickRemainingText.setText("0");
                                    } else {
                                        clickRemainingText.setText(clickRemainCount);
                                    }

                                    if (downloadTotalCount.equals("null")){
                                        downloadTaskText.setText("0");
                                    } else if (downloadTotalCount.equals("")){
                                        downloadTaskText.setText("0");
                                    } else {
                                        downloadTaskText.setText(downloadTotalCount);
                                    }

                                    if (downloadRemainCount.equals("null")){
                                        downloadRemainingText.setText("0");
                                    } else if (downloadRemainCount.equals("")){
                                        downloadRemainingText.setText("0");
                                    } else {
                                        downloadRemainingText.setText(downloadRemainCount);
                                    }

                                    if (impressionTotalCount.equals("null")){
                                        impressionTaskText.setText("0");
                                    } else if (impressionTotalCount.equals("")){
                                        impressionTaskText.setText("0");
                                    } else {
                                        impressionTaskText.setText(impressionTotalCount);
                                    }

                                    if (impressionRemainCount.equals("null")){
                                        impressionRemainingText.setText("0");
                                    } else if (impressionRemainCount.equals("")){
                                        impressionRemainingText.setText("0");
                                    } else {
                                        impressionRemainingText.setText(impressionRemainCount);
                                    }


                                    // The dialog closes only after all six views have been set.
                                    progressDialog.dismiss();
                                }



                                else if(code.equals("102")){

                                    // Code 102: the dialog is closed, every entry in the "My"
                                    // preferences file is erased, and LoginActivity is opened.
                                    progressDialog.dismiss();
                                    SharedPreferences preferences =getSharedPreferences(prefsName, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    // commit writes synchronously, so the cleared values are
                                    // stored before the login screen starts and reads them.
                                    editor.commit();

                                    Intent intent = new Intent(MyTaskDetails.this,LoginActivity.class);
                                    // finishAffinity then closes this activity and those below it
                                    // with the same affinity, so pressing back from login does not
                                    // return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finishAffinity();
                                    // The toast uses the application context, so it can still
                                    // appear after the activity has finished.
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                } else if (code.equals("101")){
                                    // Code 101 only shows the server message and leaves the
                                    // previous counts on screen.
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends here. The exception text is
                                // shown and the dialog is dismissed so the screen is not left
                                // blocked.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, such as a timeout or an error status, gets the
                            // same connectivity message.
                            Toast.makeText(getApplicationContext(), "please connect to internet connection and try again later!!", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }

                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    preferences =getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
                    String user_id= preferences.getString("user_id", "");

                    params.put("appid", appId);
                    params.put("user_id", user_id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The fixed Token header from ApiUrls goes with every request. Which user is
                    // asking is carried in the body as user_id.
                    params.put("Token",ApiUrls.headerToken);
                    return params;
                }

            };
            // Each call creates a new request queue, so every reload runs on a queue of its own.
            Volley.newRequestQueue(getApplicationContext()).add(postRequest);

        }
        else{
            Toast toast = Toast.makeText(getApplicationContext(), "Please connect to internet connection and try again", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Creates the loading dialog, binds every view, loads the back and reload icons through
     * Picasso, and reads the app id and name from the Intent.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(MyTaskDetails.this);
        progressDialog.setMessage("Loading task");

        backButton = (ImageView) findViewById(R.id.img_back);
        reloadButton = (ImageView) findViewById(R.id.img_reload);
        clickRemainingText = (TextView) findViewById(R.id.txt_click_remaining);
        toolTitle=(TextView)findViewById(R.id.tool_title);
        clickTaskText = (TextView) findViewById(R.id.txt_click_task);
        impressionTaskText = (TextView) findViewById(R.id.txt_impression_task);
        impressionRemainingText = (TextView) findViewById(R.id.txt_impression_remaining);
        downloadTaskText = (TextView) findViewById(R.id.txt_download_task);
        downloadRemainingText = (TextView) findViewById(R.id.txt_download_remaining);
        Picasso.with(this).load(R.drawable.ic_blue_back).into(backButton);
        Picasso.with(this).load(R.drawable.reload).into(reloadButton);
        appId = getIntent().getStringExtra("App_id");
        appName = getIntent().getStringExtra("app_name");


        // Java string concatenation turns a missing app_name extra into the text "null", giving
        // "null Task".
        toolTitle.setText(appName+" Task");

    }
}

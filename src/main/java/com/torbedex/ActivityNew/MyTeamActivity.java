/*
 * Lists the current user's team in a RecyclerView, fetched once when the screen opens with a POST
 * carrying the stored user_id and AuthToken. onCreate builds the views through initViews and then
 * calls loadTeam. The reply code decides what is shown. Code 1 builds a fresh list of
 * FourFieldBean and a new TeamAdapter. Code 10 swaps the list for a no-data label. Codes 101 and
 * 102 show the server's message.
 */
package com.torbedex.ActivityNew;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torbedex.R;
import com.torbedex.adapter.TeamAdapter;
import com.torbedex.base.ApiUrls;
import com.torbedex.base.NetworkUtil;
import com.torbedex.model.FourFieldBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamActivity extends AppCompatActivity {
    View toastView;
    ImageView backButton;
    TextView toolTitle;
    /**
     * Replaced with a new list on each code-1 reply and handed straight to a new adapter.
     */
    ArrayList<FourFieldBean> teamMembers;
    ProgressDialog progressDialog;
    RecyclerView teamList;
    TextView noDataText;
    SharedPreferences preferences;
    String prefsName="My";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        toastView = getLayoutInflater().inflate(R.layout.toast_layout_root,(ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toastMessage=(TextView) toastView.findViewById(R.id.text);
        toastMessage.setText("Ads पर क्लिक करें और 30 सेकंड तक प्रतीक्षा करें");

        // initViews has to run first, since loadTeam shows progressDialog and its listener writes
        // into teamList and noDataText.
        initViews();
        loadTeam();
    }

    /**
     * Checks connectivity before sending. Offline, only a toast appears and the dialog is never
     * shown.
     */
    private void loadTeam() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {

            progressDialog.show();


            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.myTeamUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // This endpoint's text key is lowercase "message". getString
                                // throws when it is missing, and the catch block then handles the
                                // reply.
                                String code=obj.getString("code");
                                String message=obj.getString("message");
                                if (code.equals("1")){
                                    // Slots are filled as name to first, id to second, email to
                                    // third and mobile to fourth. Each entry needs all four keys,
                                    // or the whole reply falls into the catch block and no adapter
                                    // is set. An empty "list" gives an empty adapter, not the
                                    // no-data label.
                                    JSONArray array = obj.getJSONArray("list");
                                    teamMembers=new ArrayList<FourFieldBean>();
                                    for (int i=0;i<array.length();i++){
                                        FourFieldBean team=new FourFieldBean();
                                        JSONObject jsonInner=array.getJSONObject(i);
                                        team.setSecond(jsonInner.getString("id"));
                                        team.setThird(jsonInner.getString("email"));
                                        team.setFourth(jsonInner.getString("mobile"));
                                        team.setFirst(jsonInner.getString("name"));
                                        teamMembers.add(team);
                                    }

                                    // A new adapter replaces any earlier one rather than updating
                                    // it.
                                    TeamAdapter adapter=new TeamAdapter(MyTeamActivity.this,teamMembers);
                                    teamList.setAdapter(adapter);
                                    progressDialog.dismiss();

                                } else if (code.equals("10")){
                                    // Code 10 hides the list and shows the no-data label in its
                                    // place.
                                    noDataText.setVisibility(View.VISIBLE);
                                    teamList.setVisibility(View.GONE);
                                    progressDialog.dismiss();

                                } else if (code.equals("101")){
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();

                                } else if (code.equals("102")){
                                    // Code 102 only shows the message here. Stored preferences are
                                    // left as they are.
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error only logs the stack trace and dismisses the
                                // dialog. The user sees no message.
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
                    // Preferences are read at send time. Missing entries become empty strings in
                    // the body.
                    preferences =getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
                    String user_id= preferences.getString("user_id", "");
                    String authToken = preferences.getString("AuthToken", "");
                    params.put("user_id", user_id);
                    params.put("AuthToken",authToken);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The fixed Token header travels with every request, while AuthToken goes in
                    // the body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Token",ApiUrls.headerToken);
                    return params;
                }

            };
            Volley.newRequestQueue(getApplicationContext()).add(postRequest);

        }
        else{
            Toast toast = Toast.makeText(getApplicationContext(), "Please connect to internet connection and try again", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    private void initViews() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading team");
        backButton=(ImageView)findViewById(R.id.img_back);
        toolTitle=(TextView) findViewById(R.id.tool_title);
        toolTitle.setText(getResources().getString(R.string.team));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The user cannot cancel the dialog with back. It stays until one of the reply branches or
        // the error listener dismisses it.
        progressDialog.setCancelable(false);
        noDataText=(TextView)findViewById(R.id.nodata);
        teamList=(RecyclerView)findViewById(R.id.rec_team);
        // RecyclerView needs a layout manager before it can lay out rows. This one stacks members
        // vertically.
        teamList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    /**
     * The toolbar back button also goes through here, so both paths simply finish the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}

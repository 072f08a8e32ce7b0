/*
 * Fetches the user's referral code and referral amount with one POST and lets the user share the
 * code through the system chooser. onCreate reads user_id and AuthToken from the "My" preferences
 * once, binds the views, wires the buttons and then starts the request. A code-1 reply stores
 * referralCode, which the share button later puts into its text. A code-102 reply clears the
 * preferences and opens the login screen.
 */
package com.torbedex.ActivityNew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.torbedex.Other.LoginActivity;
import com.torbedex.R;
import com.torbedex.base.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferandEarnActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    ImageView backButton,shareButton;
    String prefsName="My";
    TextView toolTitle;
    TextView amountText,referCodeText;
    View toastView;
    /**
     * Read once in onCreate. getParams sends these cached values, so preference changes made after
     * the screen opens are not seen.
     */
    String userId,authToken;
    /**
     * referralAmount stays null until a code-1 reply and is only used for the amount label.
     */
    String referralCode="",referralAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);

        // The same "My" file the other screens use. It is also what the 102 branch clears.
        SharedPreferences preferences=getSharedPreferences(prefsName, MODE_PRIVATE);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);


        toastView = getLayoutInflater().inflate(R.layout.toast_layout_root,(ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toastMessage=(TextView) toastView.findViewById(R.id.text);
        toastMessage.setText("Ads पर क्लिक करें और 30 सेकंड तक प्रतीक्षा करें");

        // Both keys default to "" when absent, and that empty value is then sent to the server.
        userId = preferences.getString("user_id", "");
        authToken = preferences.getString("AuthToken", "");

        backButton=(ImageView)findViewById(R.id.img_back);
        shareButton=(ImageView)findViewById(R.id.imgShare);
        toolTitle=(TextView)findViewById(R.id.tool_title);
        amountText=(TextView)findViewById(R.id.txtAmount);
        referCodeText=(TextView)findViewById(R.id.txtRefercode);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a text/plain type, wrapped in createChooser below so the user
                // picks the target app each time.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"(Open it in Google Play Store to Download the Application)");
                // Only a reply with code 1 sets referralCode; until then it is empty. Html.fromHtml
                // renders any markup in it before the text is joined.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Please add this Referral Code:- "+android.text.Html.fromHtml(referralCode.toString()) + " To get Referral Amount , Android App Link:-"+ ApiUrls.playStoreUrl);
                ReferandEarnActivity.this.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        toolTitle.setText(getResources().getString(R.string.share));



        // Started last, because the reply handler writes into referCodeText, amountText and the
        // dialog, all set above.
        loadReferralData();
    }

    /**
     * Sends the cached id and AuthToken and fills the two labels from the first entries of the
     * reply's arrays.
     */
    private void loadReferralData() {
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.referralUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            String msgCode=obj.getString("code");
                            // On this endpoint the text shown in toasts comes from the "status"
                            // key. Both it and "code" must be present, or parsing jumps to the
                            // catch block.
                            String statusOfLogin=obj.getString("status");

                            if(msgCode.equals("1")){
                                // Only element 0 of "list" and of "amount" is read. For example,
                                // if "list" is fine but "amount" is empty, the code label is
                                // already updated when getJSONObject(0) throws, so only the amount
                                // label stays unchanged.
                                JSONArray referList = obj.getJSONArray("list");
                                JSONObject jsonInner=referList.getJSONObject(0);
                                referralCode=jsonInner.getString("referral_code");
                                referCodeText.setText("Referral Code  = "+referralCode);

                                JSONArray amountList=obj.getJSONArray("amount");
                                JSONObject jsonInnerAmount=amountList.getJSONObject(0);
                                referralAmount=jsonInnerAmount.getString("referral_amount");
                                amountText.setText("Referral Amount = "+referralAmount+" Rs.");
                                progressDialog.dismiss();
                            } else if (msgCode.equals("0")){
                                // Codes 0 and 101 only show the status text. The labels and
                                // referralCode keep their earlier values.
                                Toast.makeText(getApplicationContext(),statusOfLogin,Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            } else if(msgCode.equals("101")){
                                Toast.makeText(getApplicationContext(),statusOfLogin,Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            } else if (msgCode.equals("102")){
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),statusOfLogin,Toast.LENGTH_LONG).show();
                                // Code 102 erases every stored preference synchronously, starts
                                // LoginActivity, and finishAffinity closes this activity and those
                                // below it with the same affinity.
                                SharedPreferences preferences =getSharedPreferences(prefsName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(ReferandEarnActivity.this, LoginActivity.class));
                                finishAffinity();
                            }
                        } catch (JSONException e) {
                            // The dialog is dismissed first, then the exception message is shown
                            // as a toast.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the dialog. No message is shown, and the
                        // labels keep their layout text.
                        progressDialog.dismiss();

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                // The user id is sent under the key "id" here, not "user_id".
                params.put("id", userId);
                params.put("AuthToken",authToken);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token",ApiUrls.headerToken);
                return params;
            }
        };

        // The request queue is built with the activity as context, and a new queue is created each
        // time the method runs.
        Volley.newRequestQueue(this).add(postRequest);
    }


    @Override
    public void onBackPressed() {
        finish();
    }
}

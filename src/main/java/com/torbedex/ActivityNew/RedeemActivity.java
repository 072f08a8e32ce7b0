/*
 * Runs a screen where a signed-in user asks to withdraw wallet money by bank, Paytm or mobile
 * recharge, with a required proof image, and can switch to a list of past requests. Start-up binds
 * views and reads the saved user id and token, then fetches the wallet balance and redeem limits;
 * only after that succeeds does it fetch the method list and the task description. The chosen
 * spinner item sets redeemMethodId, which decides which inputs are shown and which are checked on
 * submit. The camera or gallery flow fills imageFile, and submission uploads it with every form
 * field as multipart in a background task.
 */
package com.torbedex.ActivityNew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.torbedex.adapter.HistoryAdapter;
import com.torbedex.base.ApiUrls;
import com.torbedex.base.MultipartUploader;
import com.torbedex.base.NetworkUtil;
import com.torbedex.model.KeyValue;
import com.torbedex.model.RedeemRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {

    /**
     * Holder of the method spinner; it is made visible only when the balance reaches the minimum
     * redeem amount.
     */
    LinearLayout redeemTypeLayout;
    /**
     * Inputs shared by all methods; each spinner choice shows only the subset that submitRedeem
     * reads for that method.
     */
    EditText redeemAmountEdit, paytmNoEdit, mobileNumberEdit, operatorEdit, accountNumberEdit, ifscCodeEdit, bankNameEdit, accountHolderEdit;

    Button submitButton, uploadButton, redeemRequestButton, redeemHistoryButton;

    RadioGroup typeRadioGroup;
    RadioButton postpaidRadio, prepaidRadio;
    /**
     * Sent as mobile_type: "2" for postpaid, "1" for prepaid. If neither radio is checked it keeps
     * its earlier value, which is null until set.
     */
    String mobileType;

    /**
     * Values read from the inputs at submit time and sent as form fields. Fields not used by the
     * chosen method keep older values or stay null, which "" + null turns into the text "null" in
     * the upload.
     */
    String userId, authToken, paytmNo, redeemAmount, mobileNumber, operatorName, bankName,
            ifscCode, accountHolderName, accountNumber, redeemMethodId;

    /**
     * Balance from the profile response, kept as a double so a fractional wallet value can be
     * compared with the whole-number amount.
     */
    double walletAmount;
    /**
     * Limits from the profile response's "amount" array; until that response arrives they are 0.
     */
    int minRedeem, maxRedeem, referralAmount;

    ProgressDialog progressDialog;
    /**
     * Parallel lists: the spinner shows redeemTypeNames, and the same position in redeemTypeIds
     * gives the method id, so both must be cleared and appended together.
     */
    ArrayList<String> redeemTypeNames, redeemTypeIds;

    LinearLayout redeemRequestLayout;
    Spinner redeemTypeSpinner;
    ArrayList<RedeemRecord> records;

    TextView noteText, descriptionText;
    TextView toolbarTitle;

    ImageView backImage, uploadImageView, cancelImageView;

    /**
     * Set on attach and cleared on cancel or a reset to no method; submission checks imageFile,
     * not this flag.
     */
    boolean imageAttached = false;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int GALLERY_PHOTO = 103;

    private static final int CAMERA_PHOTO = 102;

    /**
     * The proof image that gets uploaded; set only in onActivityResult, and its presence is the
     * "image attached" test in submitRedeem.
     */
    File imageFile;

    ListView historyList;

    /**
     * Folder where camera shots are written and gallery picks are copied, so every upload comes
     * from a file the app can open directly.
     */
    public String storageDirectory;

    /**
     * Name of the latest camera file; launchCamera sets it, and resolvePickedImage rebuilds the
     * same path from it after the camera returns.
     */
    String imageFileName = "";
    final String imageExtension = ".jpg";

    View toastView;

    /**
     * After a camera launch this is the target file Uri; a gallery result replaces it with the
     * picked content Uri before getImagePath queries it.
     */
    Uri imageUri;
    TextView mobileValueText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        LayoutInflater inflater = getLayoutInflater();
        // Inflates a custom toast layout and sets its text here.
        toastView = inflater.inflate(R.layout.toast_layout_root, (ViewGroup)
                findViewById(R.id.toast_layout_root));
        TextView text = (TextView) toastView.findViewById(R.id.text);
        text.setText("Ads पर क्लिक करें और 30 सेकंड तक प्रतीक्षा करें");

        // initViews assigns submitButton and progressDialog, so it has to run before the listener
        // below and the dismiss call.
        initViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRedeem();
            }
        });

        // Runs right after the network calls are queued, not after they finish, because the Volley
        // requests started in initViews answer later.
        progressDialog.dismiss();

    }

    /**
     * Checks the inputs for the selected method and starts the upload only when all of them pass;
     * each failure shows one toast and stops. Within every branch the order is: required text
     * fields, then the image, then the amount against the balance, the maximum and the minimum.
     * Example with wallet 150.0, min 100, max 500: 120 passes; 200 fails the wallet check; 80
     * fails the minimum check.
     */
    private void submitRedeem() {

        // A null imageFile means no proof image yet; that is the last required-field check in each
        // branch.
        String imagePath = imageFile == null ? null : String.valueOf(imageFile);

        // Method "1" needs only a Paytm number and an amount.
        if (redeemMethodId.equals("1")) {

            paytmNo = paytmNoEdit.getText().toString();
            redeemAmount = redeemAmountEdit.getText().toString();

            if (paytmNo.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter paytm no", Toast.LENGTH_LONG).show();
            } else if (redeemAmount.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Redeem amount", Toast.LENGTH_LONG).show();
            } else if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Please complete task and attached image", Toast.LENGTH_LONG).show();
            } else {

                // The amount field must hold a whole number for parseInt. The three checks keep
                // min <= amount <= max and amount <= wallet balance.
                int amount = Integer.parseInt(redeemAmount);
                if (amount > walletAmount) {
                    Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                } else {
                    if (amount > maxRedeem) {
                        Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                    } else {
                        if (amount < minRedeem) {
                            Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                        } else {
                            // The task passes no real arguments; it reads its data from the
                            // activity fields set above.
                            new RedeemSubmitTask().execute(new String[0]);
                        }
                    }
                }
            }

        } else if (redeemMethodId.equals("2")) {
            redeemAmount = redeemAmountEdit.getText().toString();
            bankName = bankNameEdit.getText().toString();
            ifscCode = ifscCodeEdit.getText().toString();
            accountHolderName = accountHolderEdit.getText().toString();
            accountNumber = accountNumberEdit.getText().toString();

            if (accountNumber.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter A/C no", Toast.LENGTH_LONG).show();
            } else if (redeemAmount.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Redeem amount", Toast.LENGTH_LONG).show();
            } else if (ifscCode.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter IFSC code", Toast.LENGTH_LONG).show();
            } else if (accountHolderName.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter account holder name", Toast.LENGTH_LONG).show();
            } else if (bankName.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter bank name ", Toast.LENGTH_LONG).show();
            } else if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Please complete task and attached image", Toast.LENGTH_LONG).show();
            } else {

                int amount = Integer.parseInt(redeemAmount);
                if (amount > walletAmount) {
                    Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                } else {
                    if (amount > maxRedeem) {
                        Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                    } else {
                        if (amount < minRedeem) {
                            Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                        } else {
                            new RedeemSubmitTask().execute(new String[0]);
                        }
                    }
                }
            }
        } else if (redeemMethodId.equals("3")) {
            redeemAmount = redeemAmountEdit.getText().toString();
            mobileNumber = mobileNumberEdit.getText().toString();
            operatorName = operatorEdit.getText().toString();

            // The radio choice is read before the checks, so mobileType is already set when the
            // upload reads it.
            if (postpaidRadio.isChecked()) {
                mobileType = "2";
            } else if (prepaidRadio.isChecked()) {
                mobileType = "1";
            }
            if (mobileNumber.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter mobile no", Toast.LENGTH_LONG).show();
            } else if (redeemAmount.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Redeem amount", Toast.LENGTH_LONG).show();
            } else if (operatorName.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter operator", Toast.LENGTH_LONG).show();
            } else if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Please complete task and attached image", Toast.LENGTH_LONG).show();
            } else {
                int amount = Integer.parseInt(redeemAmount);
                if (amount > walletAmount) {
                    Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                } else {
                    if (amount > maxRedeem) {
                        Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                    } else {
                        if (amount < minRedeem) {
                            Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                        } else {
                            new RedeemSubmitTask().execute(new String[0]);
                        }
                    }
                }
            }
        } else if (redeemMethodId.equals("4")) {
            redeemAmount = redeemAmountEdit.getText().toString();
            mobileNumber = mobileNumberEdit.getText().toString();
            operatorName = operatorEdit.getText().toString();

            if (postpaidRadio.isChecked()) {
                mobileType = "2";
            } else if (prepaidRadio.isChecked()) {
                mobileType = "1";
            }
            if (mobileNumber.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter mobile no", Toast.LENGTH_LONG).show();
            } else if (redeemAmount.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Redeem amount", Toast.LENGTH_LONG).show();
            } else if (operatorName.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter operator", Toast.LENGTH_LONG).show();
            } else if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Please complete task and attached image", Toast.LENGTH_LONG).show();
            } else {
                int amount = Integer.parseInt(redeemAmount);
                if (amount > walletAmount) {
                    Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                } else {
                    if (amount > maxRedeem) {
                        Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                    } else {
                        if (amount < minRedeem) {
                            Toast.makeText(getApplicationContext(), "Enter valid redeem amount", Toast.LENGTH_LONG).show();
                        } else {
                            new RedeemSubmitTask().execute(new String[0]);
                        }
                    }
                }
            }
        }
    }


    /**
     * Raw AsyncTask that runs the multipart upload off the main thread and handles the JSON reply
     * back on it. It shows the progress dialog before starting; the handling code or the error
     * path dismisses it.
     */
    class RedeemSubmitTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because submitRedeem always calls execute with a String array.
            return uploadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        /**
         * Wraps the upload so that any exception turns into a non-JSON reply text. That reply then
         * fails JSON parsing in handleResponse, which dismisses the dialog.
         */
        protected String uploadInBackground(final String... params) {

            String response = "";
            try {
                response = sendRedeemRequest();
            } catch (Exception e) {
                e.printStackTrace();
                response = "afASF";
                progressDialog.dismiss();
            }
            return response;
        }

        /**
         * Reads "code" and "status" from the reply. Code "1" toasts the status and closes the
         * screen; "2", "3", "4" and "101" only toast it; "102" clears the session through
         * NetworkUtil and toasts it.
         */
        protected void handleResponse(final String response) {

            super.onPostExecute(response);
            try {
                JSONObject responseObject = new JSONObject(response);
                String code = responseObject.getString("code");

                // After finish() the method keeps going; code "1" matches none of the branches
                // below and reaches the dismiss.
                if (code.equals("1")) {
                    String message = responseObject.getString("status");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (code.equals("3")) {
                    String message = responseObject.getString("status");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else if (code.equals("2")) {
                    String message = responseObject.getString("status");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else if (code.equals("4")) {
                    String message = responseObject.getString("status");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                } else if (code.equals("102")) {
                    NetworkUtil.clearSession(getApplicationContext());
                    String message = responseObject.getString("status");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                } else if (code.equals("101")) {
                    Toast.makeText(getApplicationContext(), responseObject.getString("status"), Toast.LENGTH_SHORT).show();

                }

                // Dismissed here for every parsed reply, whatever its code, so the dialog does not
                // outlive the request.
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the spinner entries with the server's method list behind a "Select Redeem Type"
     * placeholder at id "0". It also wires the spinner so that each choice shows the matching
     * inputs. It is called only after loadWalletInfo has set walletAmount and minRedeem, which the
     * visibility check below depends on.
     */
    private void loadRedeemTypes() {
        // Clearing drops the built-in defaults from initViews, so positions in the two lists match
        // the server order plus the placeholder.
        redeemTypeIds.clear();
        redeemTypeNames.clear();
        redeemTypeNames.add("Select Redeem Type");
        redeemTypeIds.add("0");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.getRedeemMethodsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("status");

                            // Each list entry adds its "method" name and "id" at the same index,
                            // keeping the two lists aligned for onItemSelected.
                            if (code.equals("1")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject redeemType = jsonArray.getJSONObject(i);
                                    redeemTypeNames.add(redeemType.getString("method"));
                                    redeemTypeIds.add(redeemType.getString("id"));
                                }

                                // The adapter is built only on success; on any other code the
                                // spinner has no adapter set here.
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RedeemActivity.this.getApplicationContext(), R.layout.list_item, R.id.product_name, redeemTypeNames);
                                redeemTypeSpinner.setAdapter(arrayAdapter);

                            } else if (code.equals("0")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else if (code.equals("101")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else if (code.equals("102")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                SharedPreferences.Editor editor = getSharedPreferences("My", Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(RedeemActivity.this, LoginActivity.class));
                                finishAffinity();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Connect to the Internet And Try Again..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", userId);
                params.put("AuthToken", authToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }
        };
        // This runs right after the request is queued, so the check below uses the balance from
        // the earlier profile call, not anything from this request.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
        // If the balance is under the minimum, the spinner stays as the layout defines it and no
        // selection listener is attached.
        if (walletAmount >= minRedeem) {
            redeemTypeLayout.setVisibility(View.VISIBLE);
            redeemTypeSpinner.setVisibility(View.VISIBLE);
            redeemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The position maps to an id through redeemTypeIds, so a server id outside "0"
                    // to "4" changes no visibility.
                    redeemMethodId = redeemTypeIds.get(position);
                    // Choosing the placeholder hides every input and the submit and upload
                    // controls, and marks the image as detached.
                    if (redeemMethodId.equals("0")) {
                        redeemAmountEdit.setVisibility(View.GONE);
                        bankNameEdit.setVisibility(View.GONE);
                        accountHolderEdit.setVisibility(View.GONE);
                        accountNumberEdit.setVisibility(View.GONE);
                        ifscCodeEdit.setVisibility(View.GONE);
                        paytmNoEdit.setVisibility(View.GONE);
                        mobileNumberEdit.setVisibility(View.GONE);
                        typeRadioGroup.setVisibility(View.GONE);
                        operatorEdit.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        uploadButton.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                        uploadImageView.setVisibility(View.GONE);
                        imageAttached = false;
                    } else if (redeemMethodId.equals("2")) {
                        uploadButton.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.VISIBLE);
                        redeemAmountEdit.setVisibility(View.VISIBLE);
                        bankNameEdit.setVisibility(View.VISIBLE);
                        accountHolderEdit.setVisibility(View.VISIBLE);
                        accountNumberEdit.setVisibility(View.VISIBLE);
                        ifscCodeEdit.setVisibility(View.VISIBLE);
                        paytmNoEdit.setVisibility(View.GONE);
                        mobileNumberEdit.setVisibility(View.GONE);
                        operatorEdit.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        typeRadioGroup.setVisibility(View.GONE);

                    } else if (redeemMethodId.equals("1")) {
                        redeemAmountEdit.setVisibility(View.VISIBLE);
                        bankNameEdit.setVisibility(View.GONE);
                        uploadButton.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.VISIBLE);
                        accountHolderEdit.setVisibility(View.GONE);
                        accountNumberEdit.setVisibility(View.GONE);
                        ifscCodeEdit.setVisibility(View.GONE);
                        paytmNoEdit.setVisibility(View.VISIBLE);
                        mobileNumberEdit.setVisibility(View.GONE);
                        operatorEdit.setVisibility(View.GONE);
                        typeRadioGroup.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);

                    } else if (redeemMethodId.equals("3")) {
                        redeemAmountEdit.setVisibility(View.VISIBLE);
                        bankNameEdit.setVisibility(View.GONE);
                        accountHolderEdit.setVisibility(View.GONE);
                        accountNumberEdit.setVisibility(View.GONE);
                        ifscCodeEdit.setVisibility(View.GONE);
                        paytmNoEdit.setVisibility(View.GONE);
                        mobileNumberEdit.setVisibility(View.VISIBLE);
                        operatorEdit.setVisibility(View.VISIBLE);
                        typeRadioGroup.setVisibility(View.VISIBLE);
                        uploadButton.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                    } else if (redeemMethodId.equals("4")) {
                        redeemAmountEdit.setVisibility(View.VISIBLE);
                        bankNameEdit.setVisibility(View.GONE);
                        accountHolderEdit.setVisibility(View.GONE);
                        accountNumberEdit.setVisibility(View.GONE);
                        ifscCodeEdit.setVisibility(View.GONE);
                        paytmNoEdit.setVisibility(View.GONE);
                        mobileNumberEdit.setVisibility(View.VISIBLE);
                        operatorEdit.setVisibility(View.VISIBLE);
                        typeRadioGroup.setVisibility(View.VISIBLE);
                        uploadButton.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    /**
     * Fetches the profile and, on code "1", stores the wallet balance and the min, max and
     * referral amounts. Only then does it start the method-list and description requests, so both
     * can rely on these values.
     */
    private void loadWalletInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.profileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("status");

                            if (code.equals("1")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Only the first entry of "list" and of "amount" is read; numbers
                                // come as strings and are parsed, and a malformed number throws
                                // out of this callback.
                                JSONObject jObj = jsonArray.getJSONObject(0);

                                walletAmount = Double.parseDouble(jObj.getString("wallet"));

                                JSONArray jsonArray1 = jsonObject.getJSONArray("amount");
                                JSONObject jObj1 = jsonArray1.getJSONObject(0);
                                minRedeem = Integer.parseInt(jObj1.getString("min_redeem"));
                                // The note shows the minimum, for example "greater than :100 Rs"
                                // when min_redeem is 100.
                                String note = "Note  - Minimum reddem amount should be greater than :" + minRedeem + " Rs Then you can redeem.";
                                noteText.setText(note);
                                maxRedeem = Integer.parseInt(jObj1.getString("max_redeem"));
                                referralAmount = Integer.parseInt(jObj1.getString("referral_amount"));

                                // Started here rather than in initViews so that walletAmount and
                                // minRedeem are set before loadRedeemTypes compares them.
                                loadRedeemTypes();
                                loadDescription();

                            } else if (code.equals("0")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else if (code.equals("101")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else if (code.equals("102")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                SharedPreferences.Editor editor = getSharedPreferences("My", Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(RedeemActivity.this, LoginActivity.class));
                                finishAffinity();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println();
                Toast.makeText(getApplicationContext(), "Please Connect to the Internet And Try Again..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", userId);
                params.put("AuthToken", authToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }
        };
        // Each call makes a new Volley request queue, not a shared one.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Shows the dialog and loads the first "description" from the special-task endpoint into the
     * text above the upload button. This request overrides neither params nor headers, so it sends
     * no user id, token or Token header.
     */
    private void loadDescription() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.specialTaskUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("status");

                            if (code.equals("1")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                JSONObject object = jsonArray.getJSONObject(0);
                                descriptionText.setText(object.getString("description"));

                                progressDialog.dismiss();
                            } else if (code.equals("102")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = getSharedPreferences("My", Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                finishAffinity();
                            } else if (code.equals("101")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else if (code.equals("0")) {

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                // Other branches call dismiss; cancel also closes the dialog.
                                progressDialog.cancel();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Connect to the Internet And Try Again..", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Opens the camera app to write a photo into storageDirectory under a timestamp name plus
     * ".jpg", for example "1700000000000.jpg". It returns a file Uri for that path, which the
     * caller keeps in imageUri. The name is saved in imageFileName, so resolvePickedImage can find
     * the file once the camera returns.
     */
    public Uri launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFileName = createFileName() + getFileExtension();
        // This local shadows the imageFile field; the field is set only after the capture
        // succeeds.
        File imageFile = new File(storageDirectory, imageFileName);
        // The folder must exist before the camera app tries to write into it.
        new File(storageDirectory).mkdirs();

        // From Android M on, the target is shared through FileProvider with the authority
        // packageName + ".provider". Older versions pass a plain file Uri.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Uri uriForFile = FileProvider.getUriForFile(RedeemActivity.this, getPackageName()+".provider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }
        // resolveActivity returns null when no app handles the intent; starting it anyway would
        // throw, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_PHOTO);
        } else {
            Toast.makeText(getApplicationContext(), "Unable to open camera", Toast.LENGTH_LONG)
                    .show();
        }
        return Uri.fromFile(imageFile);
    }

    /**
     * Asks a gallery app to pick an image; onActivityResult gets its content Uri as
     * data.getData().
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, GALLERY_PHOTO);
        } else {
            Toast.makeText(getApplicationContext(), "Unable to open gallary", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Uses the current time in milliseconds, so names differ unless two captures fall in the same
     * millisecond.
     */
    public String createFileName() {
        return System.currentTimeMillis() + "";
    }

    public String getFileExtension() {
        return imageExtension;
    }

    /**
     * Builds a two-choice dialog, camera or gallery; each choice closes the dialog before it
     * starts the matching flow.
     */
    private void showImagePicker() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_image_picker, null);
        dialog.setView(dialogLayout);
        final android.support.v7.app.AlertDialog ad = dialog.create();
        ad.requestWindowFeature(1);

        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();

        // Copies the current window attributes first, so that only the width is changed to wrap
        // its content.
        lp.copyFrom(ad.getWindow().getAttributes());
        lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        ad.getWindow().setAttributes(lp);

        RelativeLayout rltCam = (RelativeLayout) dialogLayout.findViewById(R.id.rltCam);
        RelativeLayout rltGallery = (RelativeLayout) dialogLayout.findViewById(R.id.rltGallery);

        rltCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                // Saves the returned file Uri; a later gallery pick overwrites it.
                imageUri = RedeemActivity.this.launchCamera();
            }
        });
        rltGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                RedeemActivity.this.openGallery();
            }
        });
        ad.setCancelable(true);
        ad.show();
    }

    /**
     * Binds all views and listeners, reads the saved session, sets default spinner lists and then
     * starts loadWalletInfo. That call comes last because its callbacks use the views and session
     * values assigned here.
     */
    private void initViews() {

        descriptionText = (TextView) findViewById(R.id.txt_description);

        uploadImageView = (ImageView) findViewById(R.id.img_upload_image);
        cancelImageView = (ImageView) findViewById(R.id.img_cancel);

        uploadButton = (Button) findViewById(R.id.btn_upload_image);

        // Made here and shared by the submit task and by the description and history requests.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");

        // Folder on the external storage root where camera and copied gallery images live.
        storageDirectory = Environment.getExternalStorageDirectory() + "/" + "PTJ 2.0";

        // Removing the image hides the preview and brings back the upload button, but imageFile
        // keeps its old file, so submitRedeem still sees an image.
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadImageView.setVisibility(View.GONE);
                imageAttached = false;
                uploadButton.setVisibility(View.VISIBLE);

            }
        });

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy / MM / dd ");
        String currentDate = df.format(c.getTime());

        SharedPreferences shared3 = getSharedPreferences("Click_Details", Context.MODE_PRIVATE);
        String time = shared3.getString("timestampforclick", "");
        String clickValue = shared3.getString("click", "");

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showImagePicker();

            }
        });

        redeemRequestLayout = (LinearLayout) findViewById(R.id.lnr_redeem_request);
        historyList = (ListView) findViewById(R.id.rec_redeem_history);

        redeemRequestButton = (Button) findViewById(R.id.btn_Redeem_request);
        redeemHistoryButton = (Button) findViewById(R.id.btn_redeem_history);

        // The two buttons act as tabs: each one shows its own panel, hides the other, and swaps
        // the text colour and background to mark the active tab.
        redeemRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyList.setVisibility(View.GONE);
                redeemRequestLayout.setVisibility(View.VISIBLE);
                redeemRequestButton.setTextColor(Color.parseColor("#E31E27"));
                redeemHistoryButton.setTextColor(Color.parseColor("#FFFFFF"));
                redeemRequestButton.setBackgroundResource(R.drawable.withoutbackground);
                redeemHistoryButton.setBackgroundResource(R.drawable.withbackground);
            }
        });

        redeemHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemRequestButton.setTextColor(Color.parseColor("#FFFFFF"));
                redeemHistoryButton.setTextColor(Color.parseColor("#E31E27"));
                redeemHistoryButton.setBackgroundResource(R.drawable.withoutbackground);
                redeemRequestButton.setBackgroundResource(R.drawable.withbackground);
                historyList.setVisibility(View.VISIBLE);
                redeemRequestLayout.setVisibility(View.GONE);
                // History is fetched again on every switch to this tab.
                loadRedeemHistory();
            }
        });

        backImage = (ImageView) findViewById(R.id.img_back);
        noteText = (TextView) findViewById(R.id.txttxtNote);
        redeemTypeLayout = (LinearLayout) findViewById(R.id.lnr_redeem_type);
        redeemAmountEdit = (EditText) findViewById(R.id.edt_redeem_amount);
        mobileValueText = (TextView) findViewById(R.id.txt_mobile_value);
        paytmNoEdit = (EditText) findViewById(R.id.edt_paytm_no);
        mobileNumberEdit = (EditText) findViewById(R.id.edt_mobile_number);
        operatorEdit = (EditText) findViewById(R.id.edt_operator_name);
        accountNumberEdit = (EditText) findViewById(R.id.edt_ac_no);
        ifscCodeEdit = (EditText) findViewById(R.id.edt_ifsc_code);
        bankNameEdit = (EditText) findViewById(R.id.edt_bank_name);
        accountHolderEdit = (EditText) findViewById(R.id.edt_ac_holder_name);
        submitButton = (Button) findViewById(R.id.btn_redeem_amount);
        typeRadioGroup = (RadioGroup) findViewById(R.id.rg_type);
        postpaidRadio = (RadioButton) findViewById(R.id.radiobuttonp_postpaid);
        prepaidRadio = (RadioButton) findViewById(R.id.radiobuttonp_prepaid);

        // The session saved at login; an empty string is the default when a key is missing.
        SharedPreferences shared = getSharedPreferences("My", Context.MODE_PRIVATE);
        userId = shared.getString("user_id", "");
        authToken = shared.getString("AuthToken", "");

        // Defaults used until loadRedeemTypes replaces them with the server list.
        redeemTypeNames = new ArrayList<String>();
        redeemTypeIds = new ArrayList<String>();
        redeemTypeNames.add("Please select type");
        redeemTypeNames.add("Bank");
        redeemTypeNames.add("Paytm");
        redeemTypeNames.add("Mobile Recharge");

        redeemTypeIds.add("0");
        redeemTypeIds.add("1");
        redeemTypeIds.add("2");
        redeemTypeIds.add("3");

        redeemTypeSpinner = (Spinner) findViewById(R.id.spin_reddem_type);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbarTitle = (TextView) findViewById(R.id.tool_title);

        toolbarTitle.setText(getResources().getString(R.string.redeem));
        toolbarTitle.setSelected(true);

        // Last step, so every view the callbacks touch is already bound.
        loadWalletInfo();

    }

    /**
     * Fetches this user's past requests and shows them in the list through HistoryAdapter. It uses
     * app_user_id as the form key, unlike the "id" key used by the profile and method calls.
     */
    private void loadRedeemHistory() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.usersRedeemHistoryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("status");

                            if (code.equals("1")) {

                                historyList.setVisibility(View.VISIBLE);

                                JSONArray jsonArray = jsonObject.getJSONArray("list");

                                // A new list is built on each load, so repeated tab switches
                                // replace the entries instead of adding to them.
                                records = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    RedeemRecord rec = new RedeemRecord();

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // Each JSON field goes into the RedeemRecord slot named by its
                                    // setter, for example redeem_method_id into setFirst and
                                    // status into setEleventh.
                                    rec.setNinth(object.getString("ac_holder_name"));
                                    rec.setTenth(object.getString("ac_number"));
                                    rec.setThird(object.getString("amount"));
                                    rec.setFirst(object.getString("redeem_method_id"));
                                    rec.setSeventh((object.getString("bank_name")));
                                    rec.setFifth(object.getString("mobile"));
                                    rec.setEleventh(object.getString("status"));
                                    rec.setSecond(object.getString("id"));
                                    rec.setEighth(object.getString("ifsc"));
                                    rec.setSixth(object.getString("operator"));
                                    rec.setFourth(object.getString("paytm_no"));

                                    records.add(rec);

                                }

                                HistoryAdapter adapter = new HistoryAdapter(RedeemActivity.this, records);
                                historyList.setAdapter(adapter);
                                progressDialog.dismiss();

                            } else if (code.equals("102")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = getSharedPreferences("My", Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                finishAffinity();
                            } else if (code.equals("101")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else if (code.equals("0")) {

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Connect to the Internet And Try Again..", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_user_id", userId);
                params.put("AuthToken", authToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }

        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Turns the result of a camera or gallery request into a KeyValue whose second part is a
     * readable file path. For the camera, it rebuilds storageDirectory + "/" + imageFileName and
     * blanks the path if the file is missing. For the gallery, it resolves the picked Uri to a
     * path, copies that file into storageDirectory, and returns the copy's path and the original
     * name. Any exception is printed and the method returns null.
     */
    public KeyValue resolvePickedImage(int imageType, boolean isCustom) {
        KeyValue keyValue = null;
        try {
            if (imageType == CAMERA_PHOTO) {

                keyValue = new KeyValue();

                File imgFile = new File(storageDirectory + "/" + imageFileName);
                if (imgFile.getName() == null) {
                    return null;
                }

                String filePath = imgFile.getAbsolutePath();
                if (!imgFile.exists()) {
                    filePath = "";
                }
                keyValue.setSecond(filePath);

            } else if (imageType == GALLERY_PHOTO) {
                // getImagePath reads imageUri, so onActivityResult must store the picked Uri
                // before this runs.
                String filePath = getImagePath();
                File file = new File(filePath);
                // copyFile returns null on failure, which leaves the second part of the KeyValue
                // null.
                filePath = copyFile(filePath, file.getName(), storageDirectory + "/");
                keyValue = new KeyValue();
                keyValue.setSecond(filePath);
                keyValue.setFirst(file.getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValue;
    }

    /**
     * Copies a file byte by byte into destinationPath + fileName and creates the folder when it is
     * missing. destinationPath must end with a separator, since the two parts are joined directly.
     * It returns the new path, or null if the source cannot be opened or any read or write fails.
     */
    private String copyFile(String sourcePath, String fileName, String destinationPath) {
        try {
            File destFolder = new File(destinationPath);
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(destinationPath + fileName);
            byte[] buffer = new byte[1024];
            int length;
            // Reads up to 1024 bytes each time and writes only the count read; read returns -1 at
            // end of file.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return null;
        }
        return destinationPath + fileName;
    }

    /**
     * Maps imageUri to a filesystem path through the MediaStore DATA column. When the resolver
     * returns no cursor, it falls back to the Uri's own path, which suits file Uris.
     */
    private String getImagePath() {
        String filePath = null;
        Cursor cursor = getApplicationContext().getContentResolver().query(
                imageUri, null, null, null, null);
        if (cursor == null) {
            filePath = imageUri.getPath();
        } else {
            // Only the first row is read; a picked content Uri refers to one image.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);
            cursor.close();
        }

        return filePath;
    }

    /**
     * Attaches the captured or picked image: it resolves a path, stores it in imageFile, shows a
     * Picasso preview and hides the upload button. Any failure leaves imageFile unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera path runs only on RESULT_OK, because a cancelled capture leaves no file at
        // imageFileName.
        if (requestCode == CAMERA_PHOTO && resultCode == RESULT_OK) {

            try {
                KeyValue res = resolvePickedImage(requestCode, true);
                // If resolvePickedImage returns null, this throws, and the empty catch leaves the
                // screen as it was.
                File file = new File(res.getSecond());
                KeyValue kv = new KeyValue();
                kv.setFirst(file.getName());
                kv.setSecond(file.getPath());
                imageFile = new File(file.getPath());
                uploadImageView.setVisibility(View.VISIBLE);
                imageAttached = true;
                Picasso.with(RedeemActivity.this).load(imageFile).into(uploadImageView);
                uploadButton.setVisibility(View.GONE);

            } catch (Exception e) {

            }
        } else if (requestCode == GALLERY_PHOTO) {
            try {
                if (data == null) {
                    Toast.makeText(getApplicationContext(), "No image selected.",
                            Toast.LENGTH_SHORT).show();
                } else {

                    imageUri = data.getData();
                    KeyValue res = resolvePickedImage(requestCode, true);
                    KeyValue kv = new KeyValue();
                    kv.setFirst(res.getFirst());
                    kv.setSecond(res.getSecond());
                    // A failed copy gives a null path here, and the File constructor throws; the
                    // catch then shows the "No image selected." toast.
                    imageFile = new File(res.getSecond());
                    uploadImageView.setVisibility(View.VISIBLE);
                    imageAttached = true;
                    Picasso.with(RedeemActivity.this).load(imageFile).into(uploadImageView);
                    uploadButton.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "No image selected.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Downsamples the image and rewrites it as JPEG at quality 98 into the same file, then returns
     * that file, or null on any error. The first decode reads only the size; the loop doubles the
     * sample factor while both halved dimensions stay at least 100 pixels. Example 1600x1200: the
     * loop checks 800x600, 400x300 and 200x150, reaching scale 8; at 100x75 the height test fails,
     * so the bitmap decodes at 200x150.
     */
    public File compressImage(File file) {
        File compressedFile;
        Bitmap srcBitmap = null;
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled in.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            FileInputStream stream1 = new FileInputStream(file);
            BitmapFactory.decodeStream(stream1, null, opts);
            stream1.close();
            int height = opts.outHeight;
            int width = opts.outWidth;
            int imageSize = 100;
            int scale = 1;
            while ((width / scale) / 2 >= imageSize
                    && (height / scale) / 2 >= imageSize) {
                scale *= 2;
            }
            BitmapFactory.Options opts1 = new BitmapFactory.Options();
            opts1.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(file);
            srcBitmap = BitmapFactory.decodeStream(stream2, null, opts1);
            stream2.close();
            // The output file is the input file, so the original image is replaced by the smaller
            // version.
            compressedFile = file;
            compressedFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(compressedFile);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 98,
                    outputStream);
            outputStream.flush();
            outputStream.close();
            return compressedFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the multipart redeem request on the background thread: the compressed image as part
     * "image", then every form field whatever the method. It returns the first item of the
     * uploader's response list as the reply text. On IOException it toasts the error text through
     * runOnUiThread, since toasts must be shown from the main thread, and returns the initial
     * result.
     */
    private String sendRedeemRequest() {
        String result = "";
        try {
            String url = ApiUrls.redeemAmountUrl;

            MultipartUploader multipartUploader = new MultipartUploader(url, "UTF-8", getApplicationContext());

            if (imageFile != null) {
                // Compression runs here, at submit time, and rewrites imageFile in place.
                multipartUploader.addFilePart("image", compressImage(imageFile));
            }
            multipartUploader.addFormField("app_user_id", "" + userId);
            multipartUploader.addFormField("AuthToken", "" + authToken);
            multipartUploader.addFormField("redeem_method_id", "" + redeemMethodId);
            multipartUploader.addFormField("amount", "" + redeemAmount);
            multipartUploader.addFormField("paytm_no", "" + paytmNo);
            multipartUploader.addFormField("mobile", "" + mobileNumber);
            multipartUploader.addFormField("operator", "" + operatorName);
            multipartUploader.addFormField("bank_name", "" + bankName);
            multipartUploader.addFormField("ifsc", "" + ifscCode);
            multipartUploader.addFormField("ac_number", "" + accountNumber);
            multipartUploader.addFormField("ac_holder_name", "" + accountHolderName);
            // The balance goes out as a double's text, for example "150.0".
            multipartUploader.addFormField("wallet_amount", "" + walletAmount);
            multipartUploader.addFormField("mobile_type", "" + mobileType);

            multipartUploader.addHeader("Token", ApiUrls.requestTokenValue);

            List<String> response = multipartUploader.finish();
            result = response.get(0);

        } catch (IOException e) {
            e.printStackTrace();
            final String error = e.toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            });
            progressDialog.dismiss();
        }
        return result;
    }

    /**
     * Closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

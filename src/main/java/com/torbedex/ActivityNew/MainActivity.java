/*
 * Runs the signed-in home screen with a navigation drawer. On creation it asks the server whether
 * the installed version is current and reads the device location when permitted. It then posts the
 * device's registration id, advertising id, app version and coordinates, and a success reply from
 * that post loads the user's referral code, wallet balance and referral reward into the dashboard.
 * The user_id and AuthToken session values come from the "My" preferences, and a server code of
 * 102 from the version or dashboard call wipes those preferences and returns to login. All drawer
 * rows and buttons share one click handler.
 */
package com.torbedex.ActivityNew;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torbedex.Other.LoginActivity;
import com.torbedex.Other.UpdateAppActivity;
import com.torbedex.R;
import com.torbedex.base.ApiUrls;
import com.torbedex.base.BaseActivity;
import com.torbedex.base.LocationService;
import com.torbedex.customview.CustomTextView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so onCreate can pass this to every drawer row and button;
 * onClick then chooses the action by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    LinearLayout homeLayout,uploadLayout, profileLayout, aboutLayout, redeemLayout, monthlyRedeemLayout,
            termsLayout, logoutLayout, chatLayout, settingsLayout, referLayout,notificationLayout,queryLayout;
    Button luckyDrawButton, inviteButton, myTeamButton, termsConditionButton,helpButton,offersButton,earningButton,
            downloadEarnButton,joinUsButton,termsButton;
    /**
     * Kept as a field because the No button's listener is created after the dialog and must reach
     * it to dismiss it.
     */
    android.app.AlertDialog logoutDialog;
    CustomTextView referAmountText;
    LocationService gpsTracker;
    TextView amountText,versionText,referCodeText;
    /**
     * Assigned only inside registerDevice's getParams; onCreate reads the same preferences through
     * a local variable of the same name instead.
     */
    SharedPreferences prefs;
    /**
     * userId and authToken are read once in onCreate and sent by every loadDashboard call, while
     * appVersion is overwritten each time a request builds its parameters.
     */
    String userId,authToken,referralCode,appVersion,referralAmount;
    TextView secondsCountText;
    ImageView reloadImage;
    boolean reloadFlag = false;
    ProgressDialog progressDialog;
    /**
     * Held as strings because they go straight into form parameters; registerDevice reads them
     * when the request body is built, not when the request is created.
     */
    String latitude = "", longitude = "";
    Typeface iconTypeface;
    TextView alertText,homeText,monthlyRedeemText,profileText,queryText,redeemText,uploadText,settingsText,shareText,aboutText,termsText;
    /**
     * Passed to BaseActivity.requestAppPermissions when location permission is missing.
     */
    private int permissionRequestCode = 1;
    /**
     * The logout and code 102 paths open preferences by the literal "My", so renaming this value
     * alone would leave those paths clearing a different file.
     */
    String prefName = "My";
    /**
     * Shared by every onClick case; each case overwrites it before starting its screen.
     */
    Intent intent;


    /**
     * Hook from BaseActivity that ignores requestCode, so any permission result reruns the
     * location check and reads coordinates once access is granted.
     */
    @Override
    public void onPermissionsResult(int requestCode) {
        checkLocationSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the theme setup and setContentView must come before the findViewById calls below,
        // which return null without the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        versionText = (TextView) findViewById(R.id.txt_version_code);
        // Must be created before checkAppVersion, which shows this dialog immediately;
        // loadDashboard later shows and dismisses the same instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");

        // Only queues the version request; its reply arrives later on the main thread, so the rest
        // of onCreate continues without waiting.
        checkAppVersion();
        // If the package lookup fails, appVersion stays null and the label below reads "App
        // Version : null".
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With a versionName of 1.4 the label reads "App Version : 1.4".
        versionText.setText("App Version : " + appVersion);

        // latitude and longitude stay empty unless permission is granted and location is enabled.
        // The requests below still send them.
        checkLocationSettings();

        amountText = (TextView) findViewById(R.id.txt_amount);
        referCodeText = (TextView) findViewById(R.id.txtRefercode);
        secondsCountText = (TextView) findViewById(R.id.txt_secounds_count);
        reloadImage = (ImageView) findViewById(R.id.img_reload);

        // The reload icon re-requests the dashboard with the stored userId and authToken; it does
        // not repeat device registration.
        reloadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadFlag = false;
                loadDashboard();
            }
        });

        // These two fields must be set before any loadDashboard call, because its getParams reads
        // them when the request body is built.
        SharedPreferences prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        authToken = prefs.getString("AuthToken", "");

        toolbar.setTitleTextColor(Color.WHITE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        homeLayout = (LinearLayout) findViewById(R.id.lay_home);
        uploadLayout = (LinearLayout) findViewById(R.id.lnr_upload);
        profileLayout = (LinearLayout) findViewById(R.id.lay_MyProfile);
        aboutLayout = (LinearLayout) findViewById(R.id.lay_AboutUs);
        redeemLayout = (LinearLayout) findViewById(R.id.lay_redeem);
        monthlyRedeemLayout = (LinearLayout) findViewById(R.id.lay_monthly_redeem);
        termsLayout = (LinearLayout) findViewById(R.id.lnr_terms_condition);
        logoutLayout = (LinearLayout) findViewById(R.id.lay_logout);
        chatLayout = (LinearLayout)findViewById(R.id.lin_chat);
        settingsLayout = (LinearLayout)findViewById(R.id.lay_setting);
        referLayout = (LinearLayout)findViewById(R.id.lay_refer);
        notificationLayout = (LinearLayout)findViewById(R.id.lnr_notification);
        queryLayout = (LinearLayout)findViewById(R.id.lnr_query);

        offersButton=(Button)findViewById(R.id.btn_offers);
        earningButton=(Button)findViewById(R.id.btn_Earning);
        luckyDrawButton = (Button) findViewById(R.id.btn_luckydraw);
        termsButton = (Button)findViewById(R.id.btn_tc);
        downloadEarnButton=(Button)findViewById(R.id.btn_downloadearn);
        joinUsButton = (Button)findViewById(R.id.btn_joinUs);
        myTeamButton = (Button) findViewById(R.id.btn_my_Team);
        termsConditionButton = (Button) findViewById(R.id.btn_terms_condition);
        helpButton = (Button)findViewById(R.id.btn_help);
        inviteButton = (Button)findViewById(R.id.btn_Invite);
        referAmountText = (CustomTextView)findViewById(R.id.txt_refer_amount);

        // Typeface.createFromAsset loads the font from the app's assets folder; it is applied
        // below to the drawer label views only.
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        homeText = (TextView)findViewById(R.id.txt_home);
        monthlyRedeemText = (TextView)findViewById(R.id.txt_monthly_redeem);
        alertText = (TextView)findViewById(R.id.txt_alert);
        profileText = (TextView)findViewById(R.id.txt_my_profile);
        uploadText = (TextView)findViewById(R.id.txt_upload);
        redeemText= (TextView)findViewById(R.id.txt_redeem);
        queryText= (TextView)findViewById(R.id.txt_query);
        settingsText = (TextView)findViewById(R.id.txt_setting);
        shareText= (TextView)findViewById(R.id.txt_Share);
        aboutText = (TextView)findViewById(R.id.txt_about);
        termsText = (TextView)findViewById(R.id.txt_terms_conditions);

        homeText.setTypeface(iconTypeface);
        alertText.setTypeface(iconTypeface);
        profileText.setTypeface(iconTypeface);
        redeemText.setTypeface(iconTypeface);
        uploadText.setTypeface(iconTypeface);
        queryText.setTypeface(iconTypeface);
        settingsText.setTypeface(iconTypeface);
        aboutText.setTypeface(iconTypeface);
        shareText.setTypeface(iconTypeface);
        monthlyRedeemText.setTypeface(iconTypeface);
        termsText.setTypeface(iconTypeface);


        // Every view registered here is routed to onClick by its id, so a view added to the layout
        // needs both a listener line here and a matching case there.
        homeLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        joinUsButton.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        referLayout.setOnClickListener(this);
        luckyDrawButton.setOnClickListener(this);
        redeemLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        myTeamButton.setOnClickListener(this);
        termsConditionButton.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        queryLayout.setOnClickListener(this);
        termsButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        offersButton.setOnClickListener(this);
        downloadEarnButton.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        earningButton.setOnClickListener(this);
        monthlyRedeemLayout.setOnClickListener(this);


        // The first dashboard load is triggered from this request's reply. onResume also runs
        // after onCreate, so on first start registration is sent twice and loadDashboard also runs
        // once directly.
        registerDevice();
    }

    /**
     * A new LocationService is built on each call. With permission granted and location on, the
     * coordinates are stored at once; with location off, a dialog is shown; without permission,
     * both location permissions are requested and onPermissionsResult calls back here.
     */
    private void checkLocationSettings() {
        gpsTracker = new LocationService(this);
        if (hasLocationPermission()) {
            if (gpsTracker.isLocationEnabled()) {
                // For example, a latitude of 12.97 is stored as "12.97" by String.valueOf.
                latitude = String.valueOf(gpsTracker.getLatitude());
                longitude = String.valueOf(gpsTracker.getLongitude());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.GPSAlertDialogTitle);
                builder.setMessage(R.string.GPSAlertDialogMessage);
                builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the system location settings, then finishAffinity closes this
                        // activity and the ones below it in the same task, so the user must
                        // relaunch after switching location on.
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                        finishAffinity();

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves latitude and longitude as they were, empty on first
                        // use.
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        } else {
            // Both coarse and fine are requested, although hasLocationPermission accepts only the
            // fine permission.
            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            super.requestAppPermissions(permissions, R.string.runtime_permissions_txt, permissionRequestCode);
        }
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is granted; a grant of coarse location alone
     * yields false and leads to another permission request.
     */
    public boolean hasLocationPermission() {
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the device details with a 15 second timeout. On a reply whose code is "0", it loads
     * the dashboard; any other code, malformed JSON or network failure ends silently.
     */
    private void registerDevice() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.storeGcmNoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // The value is unused, but getString throws when "message" is absent, which
                    // lands in the catch and skips the dashboard load even when the code is "0".
                    jsonObject.getString("message");
                    if (code.equals("0")) {
                        loadDashboard();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads from the separate "ah_firebase" preferences file, not from "My".
                SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                // Empty when nothing has been stored under "regId" in "ah_firebase" yet; gcm_no is
                // then sent empty.
                String regId = pref.getString("regId", "");

                // user_id is read afresh here rather than taken from the userId field, so it
                // reflects the preferences at send time.
                prefs = getApplicationContext().getSharedPreferences(prefName, MODE_PRIVATE);
                String user_id = prefs.getString("user_id", "");
                try {
                    PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // getAdvertisingIdInfo is a blocking call; it runs here because Volley calls
                // getParams when building the body on its network thread, and any of the three
                // caught failures leaves adInfo null.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this.getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // Without an advertising id, g_id is sent empty.
                String adId = adInfo == null ? "" : adInfo.getId();

                // latitude and longitude are the field values at this moment, so they are empty
                // strings until checkLocationSettings has read a location.
                params.put("user_id", user_id);
                params.put("gcm_no", regId);
                params.put("app_ver", appVersion);
                params.put("g_id", adId);
                params.put("lat", latitude);
                params.put("long", longitude);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request in this activity sends this fixed header value from ApiUrls.
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }


        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // DefaultRetryPolicy(15000, 1, 1.0f) allows one retry, and the timeout grows by itself
        // times the multiplier: 15000 ms on the first try, then 15000 + 15000 × 1.0 = 30000 ms on
        // the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a non-cancelable progress dialog, posts id and AuthToken, and fills the referral code,
     * wallet and invite labels from the reply. The handled codes are 1 for data, 0 and 101 for a
     * toast with "status", and 102 for clearing the session and going to login.
     */
    private void loadDashboard() {

        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.profileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject root = new JSONObject(response);
                            String code = root.getString("code");
                            // The toast text for codes 0, 101 and 102 comes from "status", not
                            // "message"; a reply without "status" goes to the catch before any
                            // code is checked.
                            String message = root.getString("status");
                            if (code.equals("1")) {
                                // "Notice" must exist even when empty, or the catch skips every
                                // label update below.
                                String notification = root.getString("Notice");
                                if (!notification.equals("")) {
                                    final Dialog noticationDailog = new Dialog(MainActivity.this);
                                    noticationDailog.setContentView(R.layout.noticationalert);
                                    Button okay = (Button) noticationDailog.findViewById(R.id.ok);

                                    TextView notice = (TextView) noticationDailog.findViewById(R.id.notification);
                                    notice.setText(notification);

                                    okay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noticationDailog.dismiss();

                                        }
                                    });
                                    noticationDailog.show();
                                }

                                // Only the first element of "list" and of "amount" is used; an
                                // empty array throws JSONException, which dismisses the dialog and
                                // leaves the labels as they were.
                                JSONArray jsonArray = root.getJSONArray("list");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                referralCode = jsonObject.getString("referral_code");
                                referCodeText.setText("Referral Code  = " + referralCode);

                                // With the pattern "##.##", a wallet of "125.456" shows as "125.46
                                // Rs" and "10.00" shows as "10 Rs", because up to two decimal
                                // places are kept and trailing zeros are dropped.
                                Float wallet = Float.valueOf(jsonObject.getString("wallet"));
                                DecimalFormat df = new DecimalFormat("##.##");

                                amountText.setText(df.format(wallet) + " Rs");

                                JSONArray additionalinformation = root.getJSONArray("amount");

                                JSONObject additionalObject = additionalinformation.getJSONObject(0);
                                referralAmount = additionalObject.getString("referral_amount");

                                // For a referral_amount of "20", the button reads "INVITE & EARN
                                // 20 Rs".
                                inviteButton.setText("INVITE & EARN " + referralAmount + " Rs");
                                progressDialog.dismiss();


                            } else if (code.equals("0")) {

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();

                            } else if (code.equals("101")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }

                            else if (code.equals("102")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                SharedPreferences prefs = getSharedPreferences("My", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.commit();
                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(i);
                                finishAffinity();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout or an HTTP error status, produces this
                // same internet message.
                Toast.makeText(getApplicationContext(), "Please connect to internet connection and try again later", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<>();
                // These values are captured in onCreate, so a login that changes the preferences
                // takes effect here only after the activity is created again.
                params.put("id", userId);
                params.put("AuthToken", authToken);
                return params;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }
        };
        // A new request queue is created on every call rather than reusing one; this request keeps
        // Volley's default retry policy.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * It runs after onCreate on first start and again on each return to this screen, so the
     * registration and balance are refreshed every time the user comes back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerDevice();
        loadDashboard();
    }

    /**
     * Finishes the activity directly, even if the drawer is open.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Builds the confirmation from the custom_dialog_logout layout. Yes clears the session and
     * goes to login, and No only dismisses the dialog.
     */
    private void showLogoutDialog() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_logout, null);
        dialogBuilder.setView(dialogView);

        Button yesButton = (Button) dialogView.findViewById(R.id.btnyes);
        Button noButton = (Button) dialogView.findViewById(R.id.btnno);

        // Back is blocked by setCancelable(false), but the later setCanceledOnTouchOutside(true)
        // lets a touch outside the dialog close it.
        dialogBuilder.setCancelable(false);

        logoutDialog = dialogBuilder.create();
        logoutDialog.setCanceledOnTouchOutside(true);
        logoutDialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit writes the cleared preferences synchronously, so LoginActivity starts
                // with user_id and AuthToken already gone.
                SharedPreferences prefs = getSharedPreferences("My", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the flag set, so only FLAG_ACTIVITY_NEW_TASK remains here;
                // finishAffinity below is what removes this activity's stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finishAffinity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logoutDialog.dismiss();

            }
        });


    }

    /**
     * Routes clicks by view id. Drawer rows close the drawer before acting, and most other cases
     * start a screen through the shared intent field.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lay_home:
                drawerLayout.closeDrawers();
                break;

            case R.id.lnr_upload:

                break;

            case R.id.lay_MyProfile:
                drawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this,MyProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_AboutUs:
                drawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_logout:
                drawerLayout.closeDrawers();
                showLogoutDialog();
                break;

            case R.id.lay_monthly_redeem:

                break;

            case R.id.lay_redeem:
                intent = new Intent(MainActivity.this,RedeemActivity.class);
                startActivity(intent);
                break;

            case R.id.lin_chat:

                break;

            case R.id.lnr_notification:
                intent = new Intent(MainActivity.this,NotificationActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_luckydraw:
                intent = new Intent(MainActivity.this,RedeemActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_Earning:
                intent = new Intent(MainActivity.this,AppListActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_offers:
                intent = new Intent(MainActivity.this,NotificationActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_tc:
                intent = new Intent(MainActivity.this,MyEarningActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_downloadearn:

                break;

            case R.id.btn_joinUs:
                // Opens a fixed external link through ACTION_VIEW, which needs an installed app
                // able to handle the link, or startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.whatsapp.com/ExampleGroupInvite"));
                startActivity(browserIntent);
                break;

            case R.id.btn_my_Team:
                intent = new Intent(MainActivity.this,MyTeamActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_terms_condition:
                intent = new Intent(MainActivity.this,TermsAndCondition.class);
                startActivity(intent);
                break;

            case R.id.btn_help:
                intent = new Intent(MainActivity.this,HelpActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_setting:
                drawerLayout.closeDrawers();
                break;

            case R.id.btn_Invite:
                // A plain-text share opened through a chooser, so the user picks the target app
                // each time.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My application name");
                String shareMessage= "\nLet me recommend you this application\n\n";
                // The app's own package name is appended to a store listing link, so the shared
                // link always points at the installed package.
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "choose one"));
                break;

            case R.id.lay_refer:
                drawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this,ReferandEarnActivity.class);
                startActivity(intent);
                break;

            case R.id.lnr_terms_condition:
                drawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this,TermsAndCondition.class);
                startActivity(intent);
                break;

            case R.id.lnr_query:

                break;

        }

    }

    /**
     * Shows the shared progress dialog and posts the installed versionName with a 30 second
     * timeout. The server code then decides the outcome: 1 means current, 2 opens
     * UpdateAppActivity, 4 shows a toast, and 102 clears the session and goes to login.
     */
    private void checkAppVersion(){

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.appVersionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    // Code 1 only closes the dialog; if loadDashboard has shown the same dialog in
                    // the meantime, this closes it too.
                    if (code.equals("1")) {
                        progressDialog.cancel();

                    } else if (code.equals("2")) {
                        progressDialog.cancel();
                        Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
                        startActivity(intent);

                    } else if (code.equals("4")) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else if (code.equals("4")) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else if (code.equals("102")) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        SharedPreferences prefs = getSharedPreferences("My", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();
                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finishAffinity();
                    }

                } catch (JSONException e) {
                    // A malformed reply closes the dialog and is logged, without any message to
                    // the user.
                    progressDialog.cancel();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                progressDialog.cancel();
                // A network failure or HTTP error closes the dialog and shows a short toast, and
                // it is not repeated beyond the retry policy.
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please Connect to the Internet And Try Again..", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // Reread at send time so the posted version is the installed one even if the
                    // onCreate lookup set nothing.
                    PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                params.put("appversion", appVersion);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ApiUrls.requestTokenValue);
                return headers;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // With DefaultRetryPolicy(30000, 1, 1.0f), the first try waits 30000 ms, and the single
        // retry waits 30000 + 30000 × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);


    }
}

/*
 * Drives the app's screens under Robolectric against BackendStub, which Backend starts and whose
 * data each test edits to steer the replies. Each test builds an activity and uses Backend.waitFor
 * until the stub's reply reaches the views. It then asserts on view text, toasts, dialogs and
 * started activities, and on what the stub recorded, such as devices and redeem requests. Sign-out
 * is read from the "My" preferences being empty, and started consumes the queue of started
 * activities.
 */
package com.torbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbedex.ActivityNew.MainActivity;
import com.torbedex.ActivityNew.MyTaskDetails;
import com.torbedex.ActivityNew.MyTeamActivity;
import com.torbedex.ActivityNew.NotificationActivity;
import com.torbedex.ActivityNew.RedeemActivity;
import com.torbedex.ActivityNew.ReferandEarnActivity;
import com.torbedex.Other.LoginActivity;
import com.torbedex.Other.UpdateAppActivity;
import com.torbedex.base.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

/**
 * Each job of the app from its start, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Returns a TextView's text by id; it throws if the view is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the app started the screen since the last call, skipping any other. */
    private static boolean started(Class<?> screen) {
        // Each call consumes intents from the queue, matched and skipped alike, so a later call
        // sees only activities started after the match.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean signedOut() {
        // Signed out means the "My" preferences hold nothing at all.
        return RuntimeEnvironment.getApplication().getSharedPreferences("My", Context.MODE_PRIVATE).getAll().isEmpty();
    }

    private static JSONObject user(BackendStub stub, int index) throws Exception {
        return stub.data.getJSONArray("users").getJSONObject(index);
    }

    @Test
    public void dashboardRegistersTheDeviceAndShowsTheWallet() throws Exception {
        // Starts the stub for user "1" with token "auth-asha-1". The dashboard then registers one
        // device and loads the wallet.
        final BackendStub stub = Backend.start("1", "auth-asha-1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until both the referral amount in the button and the device record have arrived.
        Backend.waitFor(() -> text(main, R.id.btn_Invite).equals("INVITE & EARN 10 Rs") && stub.data.getJSONArray("devices").length() == 1);
        assertEquals("250 Rs", text(main, R.id.txt_amount));
        assertEquals("Referral Code  = ASHA100", text(main, R.id.txtRefercode));
        JSONObject device = stub.data.getJSONArray("devices").getJSONObject(0);
        assertEquals("ad-id-1 push-1 1.0 28.6 77.2", device.getString("g_id") + " " + device.getString("gcm_no") + " "
                + device.getString("app_ver") + " " + device.getString("lat") + " " + device.getString("long"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(stub.data.getString("notice"), ((TextView) notice.findViewById(R.id.notification)).getText().toString());
        assertTrue(started(UpdateAppActivity.class));

        // Editing the stub's user changes the next reply, so a reload shows the new wallet of
        // 199.5 Rs.
        user(stub, 0).put("wallet", 199.5);
        main.findViewById(R.id.img_reload).performClick();
        Backend.waitFor(() -> text(main, R.id.txt_amount).equals("199.5 Rs"));

        // Without "amounts" in the stub's data the reload fails: a toast asks the user to
        // reconnect and the progress dialog is closed. The value is put back afterwards for the
        // later steps.
        Object amounts = stub.data.remove("amounts");
        main.findViewById(R.id.img_reload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> "Please connect to internet connection and try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        stub.data.put("amounts", amounts);

        // a device without the advertising id service, a push id or the location permission
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The new dashboard updates the first device record. g_id, gcm_no and lat are sent empty,
        // while app_ver stays 1.0.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> stub.data.getJSONArray("devices").getJSONObject(0).getString("g_id").isEmpty());
        device = stub.data.getJSONArray("devices").getJSONObject(0);
        assertEquals(" 1.0 ", device.getString("gcm_no") + " " + device.getString("app_ver") + " " + device.getString("lat"));

        // Once the stub's token no longer matches, the next reload signs out, finishes the
        // dashboard and opens LoginActivity.
        user(stub, 0).put("AuthToken", "expired");
        main.findViewById(R.id.img_reload).performClick();
        Backend.waitFor(() -> signedOut() && main.isFinishing());
        assertTrue(started(LoginActivity.class));
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        Backend.start("1", "auth-asha-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout opens a confirm dialog. btnno only closes it; btnyes clears the session, starts
        // LoginActivity and finishes the dashboard.
        main.findViewById(R.id.lay_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(signedOut());

        main.findViewById(R.id.lay_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnyes).performClick();
        assertTrue(signedOut());
        assertTrue(started(LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void referAndEarnSharesTheCode() throws Exception {
        Backend.start("1", "auth-asha-1");
        final ReferandEarnActivity refer = Robolectric.buildActivity(ReferandEarnActivity.class).setup().get();
        Backend.waitFor(() -> text(refer, R.id.txtRefercode).equals("Referral Code  = ASHA100"));
        assertEquals("Referral Amount = 10 Rs.", text(refer, R.id.txtAmount));
        refer.findViewById(R.id.imgShare).performClick();
        // Sharing starts a chooser, and the message intent sits in the chooser's EXTRA_INTENT.
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.contains("ASHA100") && message.endsWith(ApiUrls.playStoreUrl));

        // A token the stub rejects signs the user out from this screen too. Sharing still works,
        // and its message still ends with the store link.
        Backend.start("1", "expired");
        final ReferandEarnActivity refused = Robolectric.buildActivity(ReferandEarnActivity.class).setup().get();
        Backend.waitFor(AppJobsTest::signedOut);
        assertTrue(started(LoginActivity.class));
        refused.findViewById(R.id.imgShare).performClick();
        share = shadowOf(refused).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUrls.playStoreUrl));
    }

    @Test
    public void myTeamListsTheReferredUsers() throws Exception {
        Backend.start("1", "auth-asha-1");
        final MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) team.findViewById(R.id.rec_team);
        Backend.waitFor(() -> list.getAdapter() != null);
        // Lays the list out so its rows exist as children.
        Backend.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // Row 0 is the first referred user, and the id carries the "ID : " prefix that TeamAdapter
        // adds.
        assertEquals("Ravi Kumar ID : 2 ravi@example.com 9876500002", ((TextView) row.findViewById(R.id.txt_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_id)).getText() + " " + ((TextView) row.findViewById(R.id.txt_email)).getText()
                + " " + ((TextView) row.findViewById(R.id.txt_mobile)).getText());

        // User "2" has no team, so the empty-state view shows and the list is hidden.
        Backend.start("2", "auth-ravi-2");
        final MyTeamActivity empty = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        Backend.waitFor(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rec_team).getVisibility());

        // A team member without "mobile" still ends with the progress dialog closed.
        Backend.start("1", "auth-asha-1").data.getJSONArray("users").getJSONObject(1).remove("mobile");
        Robolectric.buildActivity(MyTeamActivity.class).setup();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsListsTheItems() throws Exception {
        BackendStub stub = Backend.start("1", "auth-asha-1");
        final NotificationActivity news = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) news.findViewById(R.id.rcv_news);
        Backend.waitFor(() -> list.getAdapter() != null);
        Backend.layout(list);
        // Two news items give two laid-out rows, and the second row shows the second item's text.
        assertEquals(2, list.getChildCount());
        assertEquals(stub.data.getJSONArray("news").getJSONObject(1).getString("news"),
                ((TextView) list.getChildAt(1).findViewById(R.id.txt_news)).getText().toString());

        stub.data.put("news", new JSONArray());
        final NotificationActivity none = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Backend.waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rcv_news).getVisibility());

        // An item with only an id and no news text still lets the progress dialog close.
        stub.data.put("news", new JSONArray().put(new JSONObject().put("id", "3")));
        Robolectric.buildActivity(NotificationActivity.class).setup();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void taskDetailsShowTheCounts() throws Exception {
        BackendStub stub = Backend.start("1", "auth-asha-1");
        // App_id selects the stub's task entry "7", and app_name makes the title "Ludo Task".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTaskDetails.class)
                .putExtra("App_id", "7").putExtra("app_name", "Ludo");
        final MyTaskDetails task = Robolectric.buildActivity(MyTaskDetails.class, intent).setup().get();
        Backend.waitFor(() -> text(task, R.id.txt_click_task).equals("10"));
        assertEquals("Ludo Task", text(task, R.id.tool_title));
        int[] ids = {R.id.txt_click_remaining, R.id.txt_download_task, R.id.txt_download_remaining,
                R.id.txt_impression_task, R.id.txt_impression_remaining};
        // The order follows ids: click remaining, then download total and remaining, then
        // impression total and remaining.
        String[] shown = {"4", "5", "0", "0", "20"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(task, ids[i]));
        }

        // With a click array of [12, 3], a reload shows 3 as the remaining clicks.
        stub.data.getJSONObject("tasks").getJSONObject("7").getJSONObject("1").put("click", new JSONArray("[12, 3]"));
        task.findViewById(R.id.img_reload).performClick();
        Backend.waitFor(() -> text(task, R.id.txt_click_remaining).equals("3"));

        // A click array with one element makes the reload fail with a toast once the dialog has
        // closed.
        stub.data.getJSONObject("tasks").getJSONObject("7").getJSONObject("1").put("click", new JSONArray("[12]"));
        task.findViewById(R.id.img_reload).performClick();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("please connect to internet connection and try again later!!", ShadowToast.getTextOfLatestToast());

        // With no active network, the check happens before any request, so the toast is there
        // right after the click with no waiting.
        shadowOf(task.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        task.findViewById(R.id.img_reload).performClick();
        assertEquals("Please connect to internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers an activity named photos.Pick for the intent, so the app finds something to handle
     * it.
     */
    private static void picker(String action, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "photos";
        info.activityInfo.name = "photos.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action).setType(type), info);
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // An 8 by 8 PNG is enough to give a non-empty image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static RedeemActivity redeemScreen(int method) throws Exception {
        final RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        final Spinner spinner = (Spinner) redeem.findViewById(R.id.spin_reddem_type);
        // The form is ready once the spinner has its five entries and the description has loaded.
        // Selecting a method then shows the redeem button.
        Backend.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5
                && text(redeem, R.id.txt_description).length() > 0);
        spinner.setSelection(method);
        Backend.waitFor(() -> redeem.findViewById(R.id.btn_redeem_amount).getVisibility() == View.VISIBLE);
        return redeem;
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns the latest toast, which is an earlier one if the click showed none.
     */
    private static String submit(Activity activity) {
        activity.findViewById(R.id.btn_redeem_amount).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void attachFromGallery(RedeemActivity redeem) throws Exception {
        redeem.findViewById(R.id.btn_upload_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltGallery).performClick();
        Intent pick = shadowOf(redeem).getNextStartedActivity();
        Uri photo = Uri.fromFile(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png")));
        // Answers the gallery pick with a file URI to a real PNG, as if a photo had been chosen.
        shadowOf(redeem).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void redeemChecksTheFormAndPostsWithThePhoto() throws Exception {
        final BackendStub stub = Backend.start("1", "auth-asha-1");
        picker(Intent.ACTION_PICK, "image/*");
        picker(MediaStore.ACTION_IMAGE_CAPTURE, null);
        final RedeemActivity paytm = redeemScreen(1);
        assertEquals("Note  - Minimum reddem amount should be greater than :50 Rs Then you can redeem.", text(paytm, R.id.txttxtNote));
        assertEquals("Paytm", ((Spinner) paytm.findViewById(R.id.spin_reddem_type)).getSelectedItem());
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.edt_paytm_no).getVisibility());
        assertEquals(View.GONE, paytm.findViewById(R.id.edt_bank_name).getVisibility());
        // The Paytm checks run in order: paytm number, then amount, then the attached image.
        assertEquals("Enter paytm no", submit(paytm));
        type(paytm, R.id.edt_paytm_no, "9876500001");
        assertEquals("Enter Redeem amount", submit(paytm));
        type(paytm, R.id.edt_redeem_amount, "20");
        assertEquals("Please complete task and attached image", submit(paytm));
        paytm.findViewById(R.id.btn_upload_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltCam).performClick();
        // Choosing the camera creates the storage directory before the camera starts. Cancelling
        // the camera leaves no image.
        assertTrue(new File(paytm.storageDirectory).isDirectory());
        shadowOf(paytm).receiveResult(shadowOf(paytm).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Please complete task and attached image", submit(paytm));

        attachFromGallery(paytm);
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.img_upload_image).getVisibility());
        // With the image attached, 20 is refused while the note sets a 50 Rs minimum, and 100 is
        // accepted.
        assertEquals("Enter valid redeem amount", submit(paytm));
        type(paytm, R.id.edt_redeem_amount, "100");
        submit(paytm);
        Backend.waitFor(paytm::isFinishing);
        assertEquals("Your redeem request is sent and pending", ShadowToast.getTextOfLatestToast());
        JSONObject sent = stub.data.getJSONArray("redeem_requests").getJSONObject(0);
        // The stub records method 1, amount 100 and the paytm number, plus a non-empty image.
        assertEquals("1 100 9876500001", sent.getString("redeem_method_id") + " " + sent.getString("amount") + " " + sent.getString("paytm_no"));
        assertTrue(sent.getInt("image_size") > 0);
        // The stub took the amount off the wallet: 250 - 100 = 150.
        assertEquals(150, user(stub, 0).getInt("wallet"));

        final RedeemActivity mobile = redeemScreen(3);
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.rg_type).getVisibility());
        // Prepaid is sent as mobile_type 1; postpaid, further down, is sent as 2.
        mobile.findViewById(R.id.radiobuttonp_prepaid).performClick();
        type(mobile, R.id.edt_redeem_amount, "60");
        assertEquals("Enter mobile no", submit(mobile));
        type(mobile, R.id.edt_mobile_number, "9876500001");
        type(mobile, R.id.edt_operator_name, "Jio");
        mobile.findViewById(R.id.btn_upload_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltCam).performClick();
        Intent camera = shadowOf(mobile).getNextStartedActivity();
        // The camera is told to write to a content URI under the com.torbedex.provider authority.
        // The test puts a PNG at the matching name in storageDirectory, then returns RESULT_OK
        // with no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torbedex.provider", output.getAuthority());
        picture(new File(mobile.storageDirectory, output.getLastPathSegment()));
        shadowOf(mobile).receiveResult(camera, Activity.RESULT_OK, null);
        submit(mobile);
        Backend.waitFor(mobile::isFinishing);
        sent = stub.data.getJSONArray("redeem_requests").getJSONObject(1);
        assertEquals("3 1 Jio", sent.getString("redeem_method_id") + " " + sent.getString("mobile_type") + " " + sent.getString("operator"));

        final RedeemActivity bank = redeemScreen(2);
        // The bank checks run field by field in this order, and each field is filled with "70"
        // before the next submit. With all five filled, the missing image is still refused.
        int[] fields = {R.id.edt_ac_no, R.id.edt_redeem_amount, R.id.edt_ifsc_code, R.id.edt_ac_holder_name, R.id.edt_bank_name};
        String[] toasts = {"Enter A/C no", "Enter Redeem amount", "Enter IFSC code", "Enter account holder name", "Enter bank name "};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(View.VISIBLE, bank.findViewById(fields[i]).getVisibility());
            assertEquals(toasts[i], submit(bank));
            type(bank, fields[i], "70");
        }
        assertEquals("Please complete task and attached image", submit(bank));

        final RedeemActivity postpaid = redeemScreen(4);
        postpaid.findViewById(R.id.radiobuttonp_postpaid).performClick();
        type(postpaid, R.id.edt_redeem_amount, "60");
        type(postpaid, R.id.edt_mobile_number, "9876500001");
        type(postpaid, R.id.edt_operator_name, "Airtel");
        attachFromGallery(postpaid);
        submit(postpaid);
        Backend.waitFor(postpaid::isFinishing);
        assertEquals("4 2", stub.data.getJSONArray("redeem_requests").getJSONObject(2).getString("redeem_method_id") + " "
                + stub.data.getJSONArray("redeem_requests").getJSONObject(2).getString("mobile_type"));

        final RedeemActivity history = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        history.findViewById(R.id.btn_redeem_history).performClick();
        final ListView list = (ListView) history.findViewById(R.id.rec_redeem_history);
        Backend.waitFor(() -> list.getAdapter() != null);
        // The history lists the three requests sent above. Its first row is the 100 Rs Paytm
        // request, shown as Pending.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100 Rs Pending Paytm : 9876500001", ((TextView) row.findViewById(R.id.txt_amount)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_status)).getText() + " " + ((TextView) row.findViewById(R.id.txt_details)).getText());
    }
}

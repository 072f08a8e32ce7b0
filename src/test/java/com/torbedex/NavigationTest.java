/*
 * Checks that each clickable entry on MainActivity's drawer and dashboard starts the expected
 * screen, and that the screen can be built and set up from that intent without finishing. After
 * Backend.start and building MainActivity, it checks the version label, then walks a table of view
 * id to target class, clicking each and reading the next started intent. It ends with the invite
 * button, which must start a share chooser, and the join button, which must start a view intent.
 */
package com.torbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torbedex.ActivityNew.AboutUsActivity;
import com.torbedex.ActivityNew.AppListActivity;
import com.torbedex.ActivityNew.HelpActivity;
import com.torbedex.ActivityNew.MainActivity;
import com.torbedex.ActivityNew.MyEarningActivity;
import com.torbedex.ActivityNew.MyProfileActivity;
import com.torbedex.ActivityNew.MyTeamActivity;
import com.torbedex.ActivityNew.NotificationActivity;
import com.torbedex.ActivityNew.RedeemActivity;
import com.torbedex.ActivityNew.ReferandEarnActivity;
import com.torbedex.ActivityNew.TermsAndCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void drawerAndDashboardOpenTheirScreens() throws Exception {
        Backend.start("1", "auth-asha-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asserted straight after setup with no waitFor, so the label must be set without any
        // backend reply.
        assertEquals("App Version : 1.0", ((TextView) main.findViewById(R.id.txt_version_code)).getText().toString());

        // Each row pairs a clickable view id with the activity class its click must start; several
        // ids share a target, e.g. lay_redeem and btn_luckydraw both open RedeemActivity, while
        // btn_tc opens MyEarningActivity and btn_Earning opens AppListActivity.
        Object[][] cases = {
                {R.id.lay_MyProfile, MyProfileActivity.class}, {R.id.lay_AboutUs, AboutUsActivity.class},
                {R.id.lay_redeem, RedeemActivity.class}, {R.id.btn_luckydraw, RedeemActivity.class},
                {R.id.lnr_notification, NotificationActivity.class}, {R.id.btn_offers, NotificationActivity.class},
                {R.id.lay_refer, ReferandEarnActivity.class}, {R.id.lnr_terms_condition, TermsAndCondition.class},
                {R.id.btn_terms_condition, TermsAndCondition.class}, {R.id.btn_my_Team, MyTeamActivity.class},
                {R.id.btn_help, HelpActivity.class}, {R.id.btn_tc, MyEarningActivity.class},
                {R.id.btn_Earning, AppListActivity.class}};
        for (Object[] c : cases) {
            // Drops what the dashboard's replies started, so the next started screen is the click's.
            while (shadowOf(main).getNextStartedActivity() != null) {
            }
            main.findViewById((Integer) c[0]).performClick();
            // If the click started nothing this is null, and the next line throws
            // NullPointerException instead of a failed assertion.
            Intent started = shadowOf(main).getNextStartedActivity();
            // Compares full class names, since the intent's component holds a name rather than the
            // Class.
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) c[1], started).setup().get();
            assertTrue(screen.getWindow().getDecorView().findViewById(android.R.id.content) != null);
            // A screen that calls finish() during setup fails here.
            assertEquals(false, screen.isFinishing());
        }

        // Not drained first, so the next started intent must be the one this click starts.
        main.findViewById(R.id.btn_Invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its text must end with the app's
        // store details id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.torbedex"));

        main.findViewById(R.id.btn_joinUs).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the link's prefix is checked, not the group it points to.
        assertTrue(link.getData().toString().startsWith("https://chat.whatsapp.com/"));
    }
}

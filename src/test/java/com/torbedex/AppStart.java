/*
 * Boots MainActivity against the local backend stub with user 1 signed in, then runs the main
 * looper until the invite label ends in " Rs" and a dialog has been created. It then prints the
 * visible text of the main window, then of any dialog still showing, then the class of each
 * activity the screen started. print walks the view tree depth first.
 */
package com.torbedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedex.ActivityNew.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users do: the backend stand-in on this machine, user 1 signed in, then
 * MainActivity; prints what the screen shows once its requests are done. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, so preferences, permissions and location are in place
        // when setup() drives the lifecycle.
        Backend.start("1", "auth-asha-1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog only proves a dialog was created; it may have closed since, hence the
        // isShowing check below.
        Backend.waitFor(() -> ((TextView) main.findViewById(R.id.btn_Invite)).getText().toString().endsWith(" Rs")
                && ShadowDialog.getLatestDialog() != null);
        System.out.println("== " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // getNextStartedActivity removes the intent it returns, so this drains them in start order
        // and stops at null.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("== started " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view) {
        // A hidden or gone view prunes its whole subtree, so no text inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so their labels print too; empty text is
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

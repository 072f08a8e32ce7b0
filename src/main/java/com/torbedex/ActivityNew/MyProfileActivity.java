package com.torbedex.ActivityNew;

import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen: its title, from the manifest, shows in the action bar.
 */
public class MyProfileActivity extends AppCompatActivity {
}

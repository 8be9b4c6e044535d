/*
 * Starts the app by putting a HomeFragment into the activity's content view, since the activity
 * sets no layout of its own.
 */
package com.eldanex.magiccamera;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.eldanex.magiccamera.ui.home.HomeFragment;

/** The app's start: shows the home screen. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment itself, so one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }
}

/*
 * Checks that an inflated home layout holds all eighteen views the home screen relies on: a
 * button, a share button and an image for each of six effects. It keeps no view references, so
 * bind either returns an empty binding or throws.
 */
package com.eldanex.magiccamera.databinding;

import android.view.View;

import com.eldanex.magiccamera.R;

/** View binding for fragment_home.xml: bind checks that the layout holds every required view. */
public final class FragmentHomeBinding {

    private static final int[] REQUIRED_IDS = {
            R.id.btn_cartoon_compound, R.id.btn_share_cartoon_compound, R.id.iv_right_cartoon_compound,
            R.id.btn_3d_cartoon_compound, R.id.btn_share_3d_cartoon_compound, R.id.iv_right_3d_cartoon_compound,
            R.id.btn_cartoon_hand_compound, R.id.btn_share_cartoon_hand_compound, R.id.iv_right_cartoon_hand_compound,
            R.id.btn_cartoon_art_compound, R.id.btn_share_cartoon_art_compound, R.id.iv_right_cartoon_art_compound,
            R.id.btn_cartoon_sketch_compound, R.id.btn_share_cartoon_sketch_compound, R.id.iv_right_cartoon_sketch_compound,
            R.id.btn_cartoon_design_compound, R.id.btn_share_cartoon_design_compound, R.id.iv_right_cartoon_design_compound
    };

    /**
     * Checks the ids in array order and stops at the first absent one, so the message names only
     * that view, by its full resource name in package:type/entry form.
     */
    public static FragmentHomeBinding bind(View rootView) {
        for (int id : REQUIRED_IDS) {
            if (rootView.findViewById(id) == null) {
                String name = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + name);
            }
        }
        return new FragmentHomeBinding();
    }
}

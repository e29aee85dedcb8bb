/*
 * onCreate only runs the base setup and sets the tt_fragment_activity_userinfo_ori layout; unlike
 * the other screens, it is declared public here.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * Person info
 *
 */
public class UserInfoActivityori extends TTBaseFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tt_fragment_activity_userinfo_ori);
    }

}

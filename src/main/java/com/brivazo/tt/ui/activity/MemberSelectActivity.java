/*
 * onCreate only runs the base setup and sets the tt_fragment_activity_memberselect layout, so that
 * layout supplies the whole screen.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * 选择群成员
 * 
 * 
 */
public class MemberSelectActivity extends TTBaseFragmentActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_fragment_activity_memberselect);
	}

}

/*
 * Home screen whose buttons are wired from two parallel arrays: ENTRIES holds view ids and SCREENS
 * the activity opened for the id at the same index. onCreate makes this activity the listener of
 * every entry, and onClick looks up the clicked view's index and starts that screen.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * The screen after login, with an entry to each screen that no other screen opens.
 */
public class MainActivity extends TTBaseFragmentActivity implements View.OnClickListener {
	/**
	 * ENTRIES[i] opens SCREENS[i], so entries are added or removed in both arrays together and in
	 * the same order.
	 */
	private static final int[] ENTRIES = { R.id.btn_mission_remind, R.id.btn_log_remind,
			R.id.btn_approval_remind, R.id.btn_advice, R.id.btn_setting, R.id.btn_setting_pwd,
			R.id.btn_userinfo };
	private static final Class<?>[] SCREENS = { MissionRemindActivity.class,
			LogRemindActivity.class, ApprovalRemindActivity.class, AdviceActivity.class,
			SettingActivity.class, SettingPwdActivity.class, UserInfoActivityori.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_main);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ENTRIES.length; i++) {
			if (ENTRIES[i] == v.getId()) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}

/*
 * Screen that adds nothing to the base fragment activity's setup except setting the approval
 * remind layout as its content.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

public class ApprovalRemindActivity extends TTBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_fragment_activity_approvalremind);
	}

}

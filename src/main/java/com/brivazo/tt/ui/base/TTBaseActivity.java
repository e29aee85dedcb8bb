/*
 * Base activity that sets the shared tt_base_view layout in onCreate and keeps its top-bar views.
 * Subclasses must call super.onCreate before they use topContentView, setTitle or setLeftButton.
 */
package com.brivazo.tt.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tt.R;

/**
 * Activity with the common top bar. Subclasses set the bar up in their own initHandler and
 * inflate their content into topContentView, below the bar.
 */
public abstract class TTBaseActivity extends Activity {
	protected ViewGroup topContentView;
	protected ImageView topLeftBtn;
	protected TextView letTitleTxt;
	protected TextView topTitleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_base_view);
		topContentView = (ViewGroup) findViewById(R.id.top_content_view);
		topLeftBtn = (ImageView) findViewById(R.id.left_btn);
		letTitleTxt = (TextView) findViewById(R.id.left_txt);
		topTitleTxt = (TextView) findViewById(R.id.base_title);
	}

	/**
	 * Shows the left image and the left text together; neither is made visible anywhere else here.
	 */
	protected void setLeftButton(int resId) {
		topLeftBtn.setImageResource(resId);
		topLeftBtn.setVisibility(View.VISIBLE);
		letTitleTxt.setVisibility(View.VISIBLE);
	}

	/**
	 * Overloads Activity.setTitle(CharSequence): a String argument lands here and sets the bar's
	 * text, not the window title.
	 */
	protected void setTitle(String title) {
		topTitleTxt.setText(title);
	}
}

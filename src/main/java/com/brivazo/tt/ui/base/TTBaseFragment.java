/*
 * Base fragment that inflates tt_base_view once in onCreate, keeps its top-bar views, then calls
 * the subclass's initHandler, so the bar setters work from initHandler onward. The inflated view
 * has no parent until a subclass hands it out from onCreateView.
 */
package com.brivazo.tt.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tt.R;

/**
 * Fragment with the common top bar. topContentView holds the bar; a subclass inflates its
 * content into it and returns it from onCreateView.
 */
public abstract class TTBaseFragment extends Fragment {
	protected final Logger logger = new Logger();
	protected ViewGroup topContentView;
	protected View topLeftContainerLayout;
	protected TextView topRightTitleTxt;
	private View topBar;
	private ImageView topLeftBtn;
	private TextView topLeftTxt;
	private TextView topTitleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated in onCreate, before any onCreateView, so the bar exists when initHandler runs.
		topContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.tt_base_view, null);
		topBar = topContentView.findViewById(R.id.top_bar);
		topLeftContainerLayout = topContentView.findViewById(R.id.top_left_container);
		topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
		topLeftTxt = (TextView) topContentView.findViewById(R.id.left_txt);
		topTitleTxt = (TextView) topContentView.findViewById(R.id.base_title);
		topRightTitleTxt = (TextView) topContentView.findViewById(R.id.right_txt);
		// Called only after every bar view is found, so the setters below can be used inside it.
		initHandler();
	}

	protected abstract void initHandler();

	protected void setTopTitle(String title) {
		topTitleTxt.setText(title);
	}

	protected void setTopLeftButton(int resId) {
		topLeftBtn.setImageResource(resId);
		topLeftBtn.setVisibility(View.VISIBLE);
		topLeftTxt.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the right-hand text and makes it visible in one step.
	 */
	protected void setTopRightText(String text) {
		topRightTitleTxt.setText(text);
		topRightTitleTxt.setVisibility(View.VISIBLE);
	}

	protected void hideTopBar() {
		// GONE frees the bar's space, so the content moves up.
		topBar.setVisibility(View.GONE);
	}

	/**
	 * Writes at info level under one fixed tag for every subclass.
	 */
	protected static class Logger {
		public void i(String msg) {
			Log.i("TTBaseFragment", msg);
		}
	}
}

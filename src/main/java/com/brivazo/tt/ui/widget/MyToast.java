/*
 * Builds a Toast whose view is inflated from a custom layout, holding the given text on a partly
 * transparent background, centered horizontally and shown for the given duration.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.R;

/*
 * 弹出框提示信息
 * */
public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}

	public static MyToast makeTextToast(Context context, CharSequence text,
			int duration) {
		MyToast result = new MyToast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_toast);
		View layout = v.findViewById(R.id.rl_toast);
		// 204 of a maximum 255 gives the toast background 80% opacity.
		layout.getBackground().setAlpha(204);
		tv.setText(text);
		result.setView(v);
		// Both offsets are zero, so only the gravity positions the toast.
		result.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		result.setDuration(duration);
		return result;
	}

}

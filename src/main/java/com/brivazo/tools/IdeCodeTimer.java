/*
 * Disables a Button while counting down, showing seconds left each tick, then restores its fixed
 * label and clickability at the end.
 */
package com.brivazo.tools;

import android.os.CountDownTimer;
import android.widget.Button;

public class IdeCodeTimer extends CountDownTimer {
	private Button btn;
	public IdeCodeTimer(Button btn,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	@Override
	public void onFinish() {
		btn.setText("发送验证码");
		btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		btn.setText(null);
		// Integer division truncates, so 4999 ms shows 4.
		btn.setText(millisUntilFinished / 1000+"秒");
	}

}

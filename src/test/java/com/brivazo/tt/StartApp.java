/*
 * Fills the three login fields, captures the screen, submits, and waits for the login screen to
 * finish. It then captures the activity that the login opened. screenshot renders the window's
 * decor view into a bitmap and saves it as a PNG.
 */
package com.brivazo.tt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivazo.tt.ui.activity.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the launcher, LoginActivity, under Robolectric against the stand-in
 * WorkServer, logs in as a seeded colleague and writes screenshots of both screens to target/.
 * Not named *Test, so `mvn test` leaves it out; run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.et_comaccount, "brivazo");
		type(login.getWindow().getDecorView(), R.id.et_peraccount, "zhangsan");
		type(login.getWindow().getDecorView(), R.id.et_password, "123456");
		// This is captured before the click so the picture shows the typed values.
		screenshot(login, "target/start-login.png");
		click(login.getWindow().getDecorView(), R.id.btn_login);
		waitFor(login::isFinishing);
		screenshot(next(login), "target/start-main.png");
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// An already-true condition makes this a single pass of waitFor, so whatever work it runs
		// before checking is done before the draw.
		waitFor(() -> true);
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect. The target directory must
			// exist, or FileOutputStream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}

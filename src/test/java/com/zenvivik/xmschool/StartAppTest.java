/*
 * Starts the app from its launcher entry and saves the resulting screen. The test resolves the
 * MAIN/LAUNCHER intent for the app's package, checks that it names LoginActivity, and starts that
 * class. It then checks what application start-up must have prepared: the image loader is
 * initialised, SchoolApplication.hxSDKHelper is the HXSDKHelper instance, and vibration is turned
 * off. Finally the decor view is drawn into target/login-screen.png. The qualifiers fix the screen
 * at 360 by 640 dp at xhdpi, twice the base density, which is 720 by 1280 pixels.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xmschool.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, and the README's start command: launches the launcher activity and saves the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTest {

	@Test
	public void launcherOpensLoginWithLoaderAndChatReady() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof SchoolApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

		// The class is loaded from the resolved name, so the test follows whatever the manifest
		// declares as launcher and passes the same MAIN intent.
		Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		assertTrue(ImageLoader.getInstance().isInited());
		assertSame(SchoolApplication.hxSDKHelper, HXSDKHelper.getInstance());
		// EMChatOptions starts with vibration on, so false shows that start-up switched it off.
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());

		View screen = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out when the activity is returned.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/login-screen.png");
		// The path is relative to the working directory, and mkdirs creates target if it is
		// missing.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}

/*
 * Launches the app's manifest launcher activity at a 360×640 dp screen with native graphics, waits
 * until the activity's netstatus field reads "1", then draws the window into a bitmap, saves it as
 * target/start.png and prints the launcher's name with the local server port.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the manifest's launcher with the stub server up; writes target/start.png of its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent's component, so the test follows whichever
		// activity the manifest names; asSubclass fails at once if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
		// Drawing before this point would capture the screen before netstatus reaches "1".
		waitFor(() -> "1".equals(field(a, "netstatus")));
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size after setup(); NATIVE graphics mode
		// makes draw produce real pixels for the PNG.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + launcher.getName() + " against 127.0.0.1:" + server.port() + "; screen in target/start.png");
	}
}

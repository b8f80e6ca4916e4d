/*
 * Seeds Robolectric's WifiManager with saved networks named in the ssids system property, then
 * starts MainActivity against them. It renders the activity's window into target/screen.png and
 * prints that file's absolute path. The networks are added before the activity is built, so the
 * first screen already lists them.
 */
package nl.bellavan.wifiprofilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: runs the app on Robolectric, its host here, whose WifiManager stands in for the
 * device's saved networks. mvn -q test -Dtest=Launcher -Dssids="Home,Cafe:NONE"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Each comma-separated entry is SSID or SSID:KEYMGMT, so "Home,Cafe:NONE" gives Home with
		// WPA_PSK and Cafe with NONE.
		for (String ssid : System.getProperty("ssids", "Home,Cafe:NONE").split(",")) {
			String[] parts = ssid.trim().split(":");
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = parts[0];
			// The name's position in KeyMgmt.strings is the bit set. A name not in that array
			// gives -1, which BitSet.set rejects with an exception.
			config.allowedKeyManagement.set(
					Arrays.asList(KeyMgmt.strings).indexOf(parts.length > 1 ? parts[1] : "WPA_PSK"));
			wifi.addNetwork(config);
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist
		// for the stream to open.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}

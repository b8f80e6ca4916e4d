/*
 * Drives MainActivity under Robolectric against the shadowed WifiManager. Each test seeds saved
 * networks, builds the activity, then checks the profile table and the Clean and Info buttons. It
 * also checks what those buttons do to saved networks, WiFi state, toasts, dialogs and restarts.
 * The @Before hook declares a WiFi adapter for every test, so a test wanting none must clear the
 * feature before calling start. Each start runs a fresh activity through setup, which reads
 * whatever networks are saved at that moment.
 */
package nl.bellavan.wifiprofilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Networks added through this manager stay saved across several start calls within one test,
	 * which the second checks in each test rely on.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	@Before
	public void deviceWithWifi() {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
	}

	/**
	 * Sets one allowedKeyManagement bit per constant given. Passing none leaves the set empty.
	 */
	private void saveNetwork(String ssid, int... keyMgmt) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		for (int bit : keyMgmt)
			config.allowedKeyManagement.set(bit);
		wifi.addNetwork(config);
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private TableLayout table(MainActivity activity) {
		return activity.findViewById(R.id.tableProfiles);
	}

	/**
	 * In a profile row, child 0 is the tick box and child 1 the label. Rows follow the order in
	 * which the networks were saved.
	 */
	private TableRow row(MainActivity activity, int index) {
		return (TableRow) table(activity).getChildAt(index);
	}

	@Test
	public void listsEachSavedNetworkTickedWithItsSecurityType() {
		saveNetwork("Home", KeyMgmt.WPA_PSK);
		saveNetwork("Cafe", KeyMgmt.NONE);
		saveNetwork("Work", KeyMgmt.WPA_EAP, KeyMgmt.IEEE8021X);
		saveNetwork("Corp", KeyMgmt.WPA_EAP);
		saveNetwork("Bare");
		saveNetwork("Both", KeyMgmt.NONE, KeyMgmt.WPA_PSK);
		// Starting with WiFi off lets the later assertion confirm that listing the profiles leaves
		// it off.
		wifi.setWifiEnabled(false);

		MainActivity activity = start();

		// A lone WPA_PSK, WPA_EAP or NONE bit is shown by name. No bits reads as NONE, and two
		// bits read as other, as Work and Both show.
		String[] texts = {"Home\nSecType: WPA_PSK", "Cafe\nSecType: NONE", "Work\nSecType: other",
				"Corp\nSecType: WPA_EAP", "Bare\nSecType: NONE", "Both\nSecType: other"};
		assertEquals(6, table(activity).getChildCount());
		for (int i = 0; i < texts.length; i++) {
			assertTrue(((CheckBox) row(activity, i).getChildAt(0)).isChecked());
			assertEquals(texts[i], ((TextView) row(activity, i).getChildAt(1)).getText().toString());
		}
		assertEquals(context.getString(R.string.txtProfilesFound),
				((TextView) activity.findViewById(R.id.txtTableProfiles)).getText().toString());
		assertTrue(activity.findViewById(R.id.buttonClean).isEnabled());
		assertFalse(wifi.isWifiEnabled());

		// The system refuses to turn WiFi on: the profiles are still listed.
		shadowOf(wifi).setWifiModifiable(false);
		assertEquals(6, table(start()).getChildCount());
	}

	@Test
	public void cleanIsDisabledWithoutProfilesOrAdapter() {
		assertFalse(start().findViewById(R.id.buttonClean).isEnabled());

		// The feature is cleared only after the first start, so the second activity finds no
		// adapter and shows a single notice row instead of profiles.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		MainActivity activity = start();

		assertFalse(activity.findViewById(R.id.buttonClean).isEnabled());
		assertEquals(1, table(activity).getChildCount());
		TextView notice = (TextView) row(activity, 0).getChildAt(0);
		assertEquals(context.getString(R.string.txtWiFiAdapterNotFound), notice.getText().toString());
		// 0xFFFF0000 is opaque red in ARGB.
		assertEquals(0xFFFF0000, notice.getCurrentTextColor());
	}

	@Test
	public void cleanRemovesTickedProfilesAndRestarts() {
		saveNetwork("Home", KeyMgmt.WPA_PSK);
		saveNetwork("Cafe", KeyMgmt.NONE);
		saveNetwork("Work", KeyMgmt.WPA_PSK);
		wifi.setWifiEnabled(false);
		MainActivity activity = start();

		((CheckBox) row(activity, 1).getChildAt(0)).setChecked(false);
		// Row 1 is Cafe, now unticked, so Clean removes only Home and Work.
		activity.findViewById(R.id.buttonClean).performClick();

		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("Cafe", wifi.getConfiguredNetworks().get(0).SSID);
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
		assertEquals("Profile(s) deleted", ShadowToast.getTextOfLatestToast());
		// After Clean, WiFi is still off and the activity is finishing, with a new MainActivity as
		// its next started intent.
		assertFalse(wifi.isWifiEnabled());
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		// The system refuses to turn WiFi on: Clean still removes the profiles.
		activity = start();
		// This start lists only Cafe, ticked, so Clean must remove it even though WiFi cannot be
		// switched.
		shadowOf(wifi).setWifiModifiable(false);
		activity.findViewById(R.id.buttonClean).performClick();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void infoShowsDialogWithLinkThatItsButtonCloses() {
		start().findViewById(R.id.buttonInfo).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.info_title), shadowOf(dialog).getTitle().toString());
		TextView message = (TextView) shadowOf(dialog).getView();
		Spanned text = (Spanned) message.getText();
		// The dialog's message must carry exactly one link span.
		assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-looper work lets the dismissal take effect before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}

package nl.bellavan.wifiprofilemanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

@SuppressLint("RtlHardcoded") // Gravity.LEFT is used deliberately
public class MainActivity extends AppCompatActivity implements OnClickListener {

	private List<WifiConfiguration> wifiProfiles = null;

	@Override
	// Overide start method
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button mClickButtonClean = findViewById(R.id.buttonClean);
		Button mClickButtonInfo  = findViewById(R.id.buttonInfo);
		TableLayout profileTable = findViewById(R.id.tableProfiles);

		mClickButtonClean.setOnClickListener(this);
		mClickButtonInfo.setOnClickListener(this);

		// Check if WiFi adapter exists on this device
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WIFI)) {
			int teller = 0;
			boolean foundProfiles = false;
			getWifiProfiles();
			Iterator<WifiConfiguration> wifiIterator = wifiProfiles.iterator();

			if (wifiProfiles.size() > 0) {

				//Set up a table to display found WiFi profile names
				while(wifiIterator.hasNext()){
					WifiConfiguration config = wifiIterator.next();
					Common.cleanLog("Profile: " + teller + " SSID: " + config.SSID + " OPEN: " + config.allowedAuthAlgorithms.get(0) +
							" KEYMGMT: " + config.allowedKeyManagement.get(0));

					Common.cleanLog("Delete Candidate SSID: " + config.SSID);

					TableRow trDetail = new TableRow(this);
					CheckBox kol1 = new CheckBox(this);
					TextView kol2 = new TextView(this);
					kol1.setTextColor(0xFFEAA8FF);
					kol1.setGravity(Gravity.LEFT);
					kol1.setPadding(3, 0, 1, 0);
					// The checkbox id is the profile's position in wifiProfiles. clearProfiles
					// reads it back as the list index, so rows must be added in list order, one
					// per profile.
					kol1.setId(teller);
					// Every profile starts selected, so pressing Clean without changes deletes
					// them all.
					kol1.setChecked(true);

					kol2.setTextColor(0xFF2222FF);
					kol2.setGravity(Gravity.LEFT);
					kol2.setTextSize(18);
					kol2.setText(config.SSID + "\n" +
							      "SecType: " + showAllowedKeyManagement(config.allowedKeyManagement));
					kol2.setPadding(3, 0, 3, 0);
					trDetail.setPadding(0, 7, 0, 0);

					trDetail.addView(kol1, new TableRow.LayoutParams());
					trDetail.addView(kol2, new TableRow.LayoutParams());
					profileTable.addView(trDetail, new TableLayout.LayoutParams());

					foundProfiles = true;
					teller++;
				} // while found SSID
			} // if no items found in wifiProfiles

			else {
				mClickButtonClean.setEnabled(false);
				Common.cleanLog("No profiles found");
			}

			// Set only when at least one row was added. Without any rows, Clean stays disabled.
			if (foundProfiles) {
				Common.cleanLog("some profiles found");
				TextView mtextProfileTable = findViewById(R.id.txtTableProfiles);
				mtextProfileTable.setText(R.string.txtProfilesFound);
			} else {
				mClickButtonClean.setEnabled(false);
			}

		} // if no WIFI hardrware found
		else {
			mClickButtonClean.setEnabled(false);
			//  Display message in a table "WiFi adapter not found".
			TableRow trDetail = new TableRow(this);
			TextView kol2 = new TextView(this);

			kol2.setTextColor(0xFFFF0000);
			kol2.setGravity(Gravity.CENTER);
			kol2.setTextSize(18);
			kol2.setText(R.string.txtWiFiAdapterNotFound);
			kol2.setPadding(3, 0, 3, 0);
			trDetail.setPadding(0, 0, 0, 0);
			trDetail.addView(kol2, new TableRow.LayoutParams(

					TableRow.LayoutParams.FILL_PARENT
					, TableRow.LayoutParams.WRAP_CONTENT));

			profileTable.addView(trDetail, new TableLayout.LayoutParams());
		}

	}

/**
 * Packs the key management bits into an int, with bit i adding 1 << i. Only bit i set gives index i,
 * and an empty set gives index 0, NONE. More than one bit, or sums above 8, are shown as "other".
 */
private String showAllowedKeyManagement(BitSet index) {
		int i, value = 0;

		for(i=0; i < index.length(); i++){
			value = value + (index.get(i) ? 1 << i : 0);
		}

	return value > 8 || index.cardinality() > 1 ? "other"  : KeyMgmt.strings[Math.max(index.nextSetBit(0), 0)];
	}

	/**
	 * Fills wifiProfiles, which both the table in onCreate and the deletions in clearProfiles
	 * index into. The adapter is left in the on or off state it had before.
	 */
	private void getWifiProfiles() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Common.cleanLog("get stap 1");
		// When WiFi is turned off:
		//   turn the WiFi adapter on, get the profiles, turn it off again
		// when WiFi is turned on just get the profiles no more action is need

		if (!wifi.isWifiEnabled() || wifi == null){
			Common.cleanLog("get stap 2");
			boolean enabling = wifi.setWifiEnabled(true); //set WiFi on, false when the system refuses

			// Unless refused, blocks until the adapter reports WIFI_STATE_ENABLED, so the profiles are
			// read from an enabled adapter, or WIFI_STATE_UNKNOWN, which it reports when enabling fails.
			while(enabling && wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED
					&& wifi.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN)
				Common.iefbr14();

			Common.cleanLog("get stap 3");
			wifiProfiles = wifi.getConfiguredNetworks();
			Common.cleanLog("get stap 4, no of profiles: " + wifiProfiles.size());
			wifi.setWifiEnabled(false); //set WiFi off
			Common.cleanLog("get stap 5");

			// wait to "true disabled state"
			while(wifi.getWifiState() != WifiManager.WIFI_STATE_DISABLED)
				Common.iefbr14();

		} else { //wifi is enabled get profiles and exit
			wifiProfiles = wifi.getConfiguredNetworks();
		}

		Common.cleanLog("No of found WiFi profiles: " + wifiProfiles.size());

	}

	private void clearProfiles() {
		TableLayout profileTable = findViewById(R.id.tableProfiles);

		int numRows = profileTable.getChildCount();
		boolean wifiTurnedOn = true;
		boolean allDeleted = true;

		// if table empty there are no profiles to delete
		if (numRows > 0) {
			WifiManager wifi = (WifiManager) getSystemService(
					Context.WIFI_SERVICE);


			// Remembers that WiFi was off so it can be switched off again after the deletions.
			if (!wifi.isWifiEnabled() || wifi == null) {
				wifiTurnedOn = false;
				Toast.makeText(getApplicationContext(), "Turning on WiFi for a little moment",
							Toast.LENGTH_LONG).show();
				boolean enabling = wifi.setWifiEnabled(true); //set WiFi on, false when the system refuses
				while(enabling && wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED
						&& wifi.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN)
					Common.iefbr14();
			}

			for(int currRowNum = numRows-1; currRowNum >= 0; currRowNum--) {
				// delete the rows from bottom up, avoid sliding up
				TableRow currRow = (TableRow)profileTable.getChildAt(currRowNum);

				// Only profile rows hold two views, a checkbox and a text. A row with any other
				// child count, such as the single-view "adapter not found" row, is skipped.
				if(currRow.getChildCount() == 2) {
					CheckBox chkBox = (CheckBox) currRow.getChildAt(0);

					if (chkBox.isChecked()) {
						try {
							Common.cleanLog("SSID: " + wifiProfiles.get(chkBox.getId()).SSID +
									" NetworkId: " + wifiProfiles.get(chkBox.getId()).networkId + " will be deleted");

							// explicitly disable the network before removing it
							wifi.disableNetwork(wifiProfiles.get(chkBox.getId()).networkId);

							boolean result =  wifi.removeNetwork(wifiProfiles.get(chkBox.getId()).networkId);
							Common.cleanLog("Deletion succes: " + result);
							allDeleted = allDeleted && result;

						} catch (UnsupportedOperationException e) {
							Common.cleanLog("Problem during deletion WiFprofile " + chkBox.getId() + " Error: " + e.toString());
							allDeleted = false;
						}
					}
				} // if row has checkbox and text
			}// for alle rijen regenmummers
			// Persists the removals made above.
			wifi.saveConfiguration();

			// Puts the adapter back in the off state it had before the deletions, waiting for
			// WIFI_STATE_DISABLED.
			if(wifiTurnedOn == false) {
				wifi.setWifiEnabled(false); //set WiFi off
				while (wifi.getWifiState() != WifiManager.WIFI_STATE_DISABLED)
					Common.iefbr14();
			}

			Toast.makeText(getApplicationContext(), allDeleted ? "Profile(s) deleted" : "Not all profiles could be deleted",
					Toast.LENGTH_LONG).show();

			//return to main display
			Intent intent = getIntent();
			// Restarting with the same intent rebuilds the table from a freshly read profile list,
			// so checkbox ids line up with list positions again.
			finish();

			startActivity(intent);
		} //if table empty nothing to do
		else
			Common.iefbr14();
	}

	@Override
	// overide create menu method
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	// handel the menu
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	// handel the button pressed
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.buttonClean:
				clearProfiles();
				break;

			case R.id.buttonInfo:
				// Set up the input
				final TextView message = new TextView(this);
				final SpannableString s = new SpannableString(this.getText(R.string.txtInfo));
				Linkify.addLinks(s, Linkify.WEB_URLS);
				message.setText(s);
				message.setMovementMethod(LinkMovementMethod.getInstance());

				// Set up the buttons
				new AlertDialog.Builder(this)
						.setTitle(R.string.info_title)
						.setView(message)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							// The handler is empty on purpose; the dialog still closes when the
							// button is pressed.
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			default:
		}
	}
}

/*
 * Drives the heart-rate and speed/cadence sensor screens end to end. mainWithAnt sets whether ANT
 * is supported and registers the ANT service's binder, then starts the welcome and main screens.
 * sensorScreen walks from the settings tab to one sensor's screen. Each test then turns the sensor
 * on, feeds 8-byte pages or a Bluetooth frame, and checks the screen, the main activity's getters
 * and the recorded track. The ANT property is process-wide, so noAnt clears it after every test.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dsi.ant.AntInterface;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SettingActivity;
import com.lannozo.android.gogosports.activity.SettingHrmActivity;
import com.lannozo.android.gogosports.activity.SportStartActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

/** Heart-rate and speed/cadence sensors: ANT+ pages fed to the radio stand-in, and a Zephyr strap. */
public class SensorTest extends App {
	/**
	 * Set by mainWithAnt; sensorScreen reads it, so a test must call mainWithAnt before
	 * sensorScreen.
	 */
	private MySportActivity main;

	private MySportActivity mainWithAnt(boolean support) {
		// This must be set before the activities start so that they see the chosen support.
		System.setProperty(AntInterface.SUPPORT_PROPERTY, String.valueOf(support));
		// The phone's ANT service, bound as Android binds a local service.
		AntPlusService service = Robolectric.buildService(AntPlusService.class).create().get();
		// With this registration, binding the AntPlusService component hands the app this
		// service's binder; the unbindable case later in the file skips it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AntPlusService.class), service.onBind(null));
		start(WelcomeActivity.class, null);
		main = start(MySportActivity.class, null);
		return main;
	}

	@After
	public void noAnt() {
		// System properties outlive the test, so without this the next test would start with this
		// test's ANT support.
		System.clearProperty(AntInterface.SUPPORT_PROPERTY);
	}

	/** The sensor screen, opened from the settings list: the sensors row, then the sensor. */
	private SettingHrmActivity sensorScreen(boolean hrm) {
		// Tab 3 is the settings tab that SettingActivity.getInstance() then returns.
		main.setCurrentTab(3);
		SettingActivity settings = SettingActivity.getInstance();
		pickRow(settings, 3);
		android.app.Activity sensors = next(settings);
		assertEquals(string(R.string.setting_equipment), text(sensors, R.id.textView_title));
		// Row 0 picks the heart-rate sensor and row 1 the speed/cadence sensor.
		pickRow(sensors, hrm ? 0 : 1);
		// The picked row goes back to the settings screen as a result, and settings then opens the
		// SettingHrmActivity that next returns.
		returnResult(sensors);
		return (SettingHrmActivity) next(settings);
	}

	private static String text(android.app.Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// screen has no such view.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static byte[] page(int... bytes) {
		// Bytes past those given stay zero; more than 8 values throws
		// ArrayIndexOutOfBoundsException, and the cast keeps only the low 8 bits, so 0xFE becomes
		// -2.
		byte[] page = new byte[8];
		for (int i = 0; i < bytes.length; i++) {
			page[i] = (byte) bytes[i];
		}
		return page;
	}

	@Test
	public void aHeartRatePageReachesTheScreenAndTheRecordedTrack() throws Exception {
		// This is written before the main screen starts, so dashboard box 4 already shows heart
		// rate when the workout begins.
		RuntimeEnvironment.getApplication().getSharedPreferences("System setting", 0).edit()
				.putInt("StartSport infobox4", SportStartActivity.INFO_HEART_RATE).commit();
		mainWithAnt(true);
		SettingHrmActivity screen = sensorScreen(true);
		click(screen, R.id.layout_switch);
		assertEquals(AntPlusManager.ChannelStates.SEARCHING, main.getChannelState((byte) 0));
		// The last byte, 150, is the reading the assertions expect; the byte before it changes
		// from page to page (7, 8, 9).
		AntInterface.deliverBroadcast((byte) 0, (short) 4321, page(4, 0, 0, 0, 0, 0, 7, 150));
		idle();
		assertEquals("150", text(screen, R.id.textView_number));
		assertEquals("Device id: 4321", text(screen, R.id.textView_order_number));
		assertEquals(150, main.getAntBPM());

		// GPS on, then slide child 2 starts the workout, so the next fix is recorded with the
		// current reading.
		gps(true);
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		fix(25.0);
		assertEquals(150, main.m_TodayTrackList.getLast().hrm);
		// Paused, the dashboard's heart-rate box follows each second's reading.
		AntInterface.deliverBroadcast((byte) 0, (short) 4321, page(4, 0, 0, 0, 0, 0, 8, 155));
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		idle();
		// More than a second passes between the 155 and 160 pages, so the box is checked after a
		// new second's reading.
		Thread.sleep(1100);
		AntInterface.deliverBroadcast((byte) 0, (short) 4321, page(4, 0, 0, 0, 0, 0, 9, 160));
		idle();
		assertEquals("160", ((TextView) SportStartActivity.getInstance().findViewById(R.id.info_box_4).findViewById(R.id.textView_number)).getText().toString());
	}

	@Test
	public void speedAndCadenceComeFromWheelAndCrankRevolutions() {
		mainWithAnt(true);
		SettingHrmActivity screen = sensorScreen(false);
		click(screen, R.id.layout_switch);
		// This all-zero page only sets the baseline; speed and cadence below come from the
		// differences to it.
		AntInterface.deliverBroadcast((byte) 1, (short) 77, page(0, 0, 0, 0, 0, 0, 0, 0));
		// One crank turn and two wheel turns (2096 mm) in one second.
		AntInterface.deliverBroadcast((byte) 1, (short) 77, page(0, 4, 1, 0, 0, 4, 2, 0));
		idle();
		// Worked: 2 wheel turns of 2.096 m in 1 s is 4.192 m/s, times 3.6 is 15.09 km/h, shown as
		// "15.1 " with a trailing space in the default locale.
		assertEquals(String.format("%1$.1f ", 3.6f * 2 * 2.096f), text(screen, R.id.textView_number));
		// One crank turn in one second is 60 turns a minute.
		assertEquals("60", text(screen, R.id.textView_number2));
		assertEquals(60, main.getAntCadence());
		// The 16-bit times and counts roll over: half a second, one crank turn, one wheel turn.
		AntInterface.deliverBroadcast((byte) 1, (short) 77, page(0x00, 0xFE, 0xFF, 0xFF, 0x00, 0xFE, 0xFF, 0xFF));
		// The times go from 0xFE00 to 0x0000, which wraps to 0x0200, half of the earlier 0x0400
		// second; the counts go from 0xFFFF to 0, one turn each.
		AntInterface.deliverBroadcast((byte) 1, (short) 77, page(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00));
		idle();
		// 2.096 m in 0.5 s times 3.6 is again 15.09, so the speed text is the same as before; the
		// cadence, 1 turn in 0.5 s = 120 a minute, is what shows the wrap was handled.
		assertEquals(String.format("%1$.1f ", 3.6f * 2.096f / 0.5f), text(screen, R.id.textView_number));
		assertEquals("120", text(screen, R.id.textView_number2));
	}

	@Test
	public void theSensorsSavedAsOnAreOnAgainAtTheNextStart() {
		mainWithAnt(true);
		SettingHrmActivity screen = sensorScreen(true);
		click(screen, R.id.layout_switch);
		// The main screen ends and the app closes, so the second start can only learn the switch
		// state from what was saved.
		main.finish();
		closeApp();
		mainWithAnt(true);
		assertEquals(true, main.isHrmEnable());
		assertEquals(AntPlusManager.ChannelStates.SEARCHING, main.getChannelState((byte) 0));
	}

	@Test
	public void whatTheSensorScreenRefuses() {
		mainWithAnt(true);
		SettingHrmActivity screen = sensorScreen(true);
		click(screen, R.id.layout_switch);
		AntInterface.deliverBroadcast((byte) 0, (short) 9, page(4, 0, 0, 0, 0, 0, 0, 90));
		// The strap first sends one reading and is then lost, so the screen goes from connected to
		// offline.
		AntInterface.loseSensor((byte) 0);
		idle();
		assertEquals(string(R.string.hrm_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.setting_equip_no_hrm), text(screen, R.id.textView_no_signal));
		assertEquals("--", text(screen, R.id.textView_number));
		closeApp();

		// Without ANT support the rescan button and the switch each answer with a toast instead of
		// a search.
		mainWithAnt(false);
		screen = sensorScreen(true);
		click(screen, R.id.layout_switch);
		click(screen, R.id.button_rescan);
		assertEquals(string(R.string.open_setting), ShadowToast.getTextOfLatestToast());
		click(screen, R.id.layout_switch);
		assertEquals(string(R.string.err_no_ant_support), ShadowToast.getTextOfLatestToast());
		closeApp();

		// ANT is there but its service cannot be bound: the scan fails.
		System.setProperty(AntInterface.SUPPORT_PROPERTY, "true");
		// The property is set by hand and no binder is registered, so the ANT service cannot be
		// bound.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), AntPlusService.class));
		// The screens are started directly, because mainWithAnt would register a bindable service.
		start(WelcomeActivity.class, null);
		main = start(MySportActivity.class, null);
		screen = sensorScreen(true);
		click(screen, R.id.button_rescan);
		assertEquals(string(R.string.device_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aZephyrStrapsMessageGivesItsHeartRate() throws Exception {
		// The permission, an enabled adapter and a single bonded device named like the strap are
		// all set before the main screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(strap).setName("HXM012345");
		shadowOf(adapter).setBondedDevices(Collections.singleton(strap));
		mainWithAnt(false);
		SettingHrmActivity screen = sensorScreen(true);
		screen.findViewById(R.id.radio_zephyr).performClick();
		click(screen, R.id.layout_switch);
		// The well-known Serial Port Profile UUID; the test feeds its message into this socket's
		// input stream.
		BluetoothSocket socket = strap.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// A 60-byte frame: the first and last bytes and those after the first are fixed values,
		// and byte 12 carries the 72 that the assertions expect.
		byte[] message = new byte[60];
		message[0] = 0x02;
		message[1] = 0x26;
		message[2] = 55;
		message[12] = 72;
		message[59] = 0x03;
		shadowOf(socket).getInputStreamFeeder().write(message);
		// The activity must hold the reading before the sensor screen shows it.
		waitFor(() -> "72".equals(main.getBTHeart()));
		waitFor(() -> "72".equals(text(screen, R.id.textView_number)));
		assertEquals("CONNECTED", main.getBTConnectionstate());
		assertEquals(72, main.getAntBPM());
		// Turning the strap off resets the reading to "--", the state to "" and the BPM to 0.
		click(screen, R.id.layout_switch);
		assertEquals("--", main.getBTHeart());
		assertEquals("", main.getBTConnectionstate());
		assertEquals(0, main.getAntBPM());
	}
}

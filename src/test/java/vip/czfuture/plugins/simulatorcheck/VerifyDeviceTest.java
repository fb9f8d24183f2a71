/*
 * Tests VerifyDevice's emulator checks on a Robolectric page. Each test changes device signals,
 * such as the Bluetooth adapter name, a light sensor, the build fingerprint, a dialer app or
 * system properties, and checks the verdict. verifySimulator reports through a callback that
 * stores its object in result: a boolean under result and a detail map of the signals it looked
 * at. Which keys are present in detail shows where the check stopped.
 */
package vip.czfuture.plugins.simulatorcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VerifyDeviceTest {
    private Activity page;
    private VerifyDevice verifyDevice;
    private JSONObject result;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // With BLUETOOTH_CONNECT granted above, the adapter gets a nonempty name, so by default
        // the name check does not flag the device.
        BluetoothAdapter.getDefaultAdapter().setName("Pixel");
        verifyDevice = new VerifyDevice();
        verifyDevice.mUniSDKInstance = new UniSDKInstance(page);
    }

    @Test
    public void verifySimulatorFlagsAPhoneWithoutLightSensor() {
        // Robolectric's sensor manager has no light sensor unless one is added, so the verdict is
        // true with lightSensor recorded as the string "null". The missing FINGERPRINT key shows
        // that the check ended there.
        verifyDevice.verifySimulator(data -> result = (JSONObject) data);
        assertEquals(true, result.get("result"));
        Map<?, ?> detail = (Map<?, ?>) result.get("detail");
        assertEquals("null", detail.get("lightSensor"));
        assertFalse(detail.containsKey("FINGERPRINT"));
    }

    @Test
    public void verifySimulatorStopsAtTheFirstEmulatorSignal() {
        // An empty adapter name alone gives true, and lightSensor is absent from detail, so the
        // name is checked before the sensor.
        BluetoothAdapter.getDefaultAdapter().setName("");
        verifyDevice.verifySimulator(data -> result = (JSONObject) data);
        assertEquals(true, result.get("result"));
        assertFalse(((Map<?, ?>) result.get("detail")).containsKey("lightSensor"));

        BluetoothAdapter.getDefaultAdapter().setName("Pixel");
        SensorManager sensors = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        // With a light sensor present, the check goes on to the build fingerprint; one starting
        // with generic is expected to be flagged, and detail keeps its value.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        verifyDevice.verifySimulator(data -> result = (JSONObject) data);
        assertEquals(true, result.get("result"));
        Map<?, ?> detail = (Map<?, ?>) result.get("detail");
        assertFalse("null".equals(detail.get("lightSensor")));
        // ShadowBuild changes Build.FINGERPRINT itself, so the expected value is read from there.
        assertEquals(android.os.Build.FINGERPRINT, detail.get("FINGERPRINT"));
    }

    @Test
    public void callPhoneNeedsAnAppThatDials() {
        // With no activity that handles a dial intent, the result is false.
        assertFalse(verifyDevice.callPhone(page));
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(dialer);
        // ACTION_DIAL with the default category and the tel scheme, so an implicit dial intent for
        // a tel number resolves to the registered activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        assertTrue(verifyDevice.callPhone(page));
    }

    @Test
    public void checkSysPropertyNeedsThreeEmulatorSignals() {
        // The first set has an empty baseband and emulator-style flavor, board and platform, and
        // is expected to give true. The second has a physical device's values and is expected to
        // give false.
        setProperties("", "vbox86p-userdebug", "goldfish", "ranchu");
        assertTrue(verifyDevice.checkSysProperty());
        setProperties("g8998-00122", "walleye-user", "walleye", "msm8998");
        assertFalse(verifyDevice.checkSysProperty());
    }

    private static void setProperties(String baseband, String flavor, String board, String platform) {
        // override makes SystemProperties.get return these values under Robolectric.
        ShadowSystemProperties.override("gsm.version.baseband", baseband);
        ShadowSystemProperties.override("ro.build.flavor", flavor);
        ShadowSystemProperties.override("ro.product.board", board);
        ShadowSystemProperties.override("ro.board.platform", platform);
    }
}

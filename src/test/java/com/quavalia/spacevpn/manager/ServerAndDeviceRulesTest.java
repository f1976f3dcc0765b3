/*
 * Robolectric tests of ServerManager and DeviceManager against StubServer. The first saves
 * language "zh", requests the line list, compares each line's country and location with
 * StubServer.LINES in order, and checks that ServerAdapter makes only position 0 a free line. The
 * second moves one device through three trial checks, unknown, registered and run out, advancing
 * the main looper a minute between them and changing the server's record through
 * TestSupport.setDeviceField.
 */
package com.quavalia.spacevpn.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.adapter.ServerAdapter;
import com.quavalia.spacevpn.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/** ServerManager reading the server's line list, DeviceManager reading the server's trial check. */
@RunWith(RobolectricTestRunner.class)
public class ServerAndDeviceRulesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
    }

    @Test
    public void lineListIsReadInTheSavedLanguageWithTheFreeLineFirst() {
        // Stored before requestServerList, so the list is requested in the saved language.
        SharePreferenceUtils.putString(RuntimeEnvironment.getApplication(), "language", "zh");
        ServerManager lines = ServerManager.getInstance();
        lines.requestServerList();
        TestSupport.waitFor("the line list arrives", TestSupport::lineListArrived);

        List<String> locations = new ArrayList<>();
        for (int i = 0; i < StubServer.LINES.length; i++) {
            assertEquals(StubServer.LINES[i][0], lines.getCountry(i));
            assertEquals(StubServer.LINES[i][2], lines.getLocation(i));
            // A result of -1 from getCountryFlagId would mean there is no flag for that country.
            assertNotEquals("a flag for " + lines.getCountry(i), -1, lines.getCountryFlagId(lines.getCountry(i)));
            locations.add(lines.getLocation(i));
        }
        ServerAdapter adapter = new ServerAdapter(locations);
        // Only position 0 is the free line; every later position is a VIP line.
        assertEquals(ServerAdapter.TYPE_FREE_LINE, adapter.getItemViewType(0));
        for (int i = 1; i < locations.size(); i++) {
            assertEquals(ServerAdapter.TYPE_VIP_LINE, adapter.getItemViewType(i));
        }
    }

    @Test
    public void trialCheckReadsRemainAndDeadlineAndFailedConfirmsNothing() throws Exception {
        DeviceManager device = DeviceManager.getInstance();
        // A random id keeps the device unknown to the server at first, though the server's devices
        // persist between tests.
        String uniqueId = "rules-" + UUID.randomUUID();
        device.setUniqueId(uniqueId);

        // Unknown to the server: device/checkVip answers "failed", which confirms no trial.
        device.startCheckTouristVip();
        // Runs the first check on DeviceManager's own worker looper to its end without moving the
        // main looper's clock.
        idle(device, "mCheckTouristVipHandler");
        assertTrue(device.isExpired());
        assertEquals("", device.getVip_deadline());

        // Registered meanwhile (device/add, as the app's other start would): the check a minute
        // later reads "REMAIN&&&DEADLINE" with REMAIN > 0.
        HttpURLConnection add = (HttpURLConnection) new URL("http://device-api.example/device/add").openConnection();
        add.setRequestProperty(DeviceManager.UNIQUE_ID, uniqueId);
        try (InputStream in = add.getInputStream()) {
            in.readAllBytes();
        }
        // A minute of looper time makes the next trial check due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor("the next check finds the trial", () -> !device.isExpired());
        assertEquals(date((Long) server.devices().get(uniqueId).get("vip_until")), device.getVip_deadline());

        // The trial runs out: REMAIN 0 means expired, with the server's deadline.
        long over = System.currentTimeMillis() - 60_000L;
        TestSupport.setDeviceField(uniqueId, "vip_until", over);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor("the next check finds it over", device::isExpired);
        assertEquals(date(over), device.getVip_deadline());
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** Runs the tasks due on the manager's worker looper (its request included) to their end. */
    private static void idle(Object owner, String handlerField) throws ReflectiveOperationException {
        // The handler is private, so it is read by reflection; idling its looper runs the tasks
        // already due there.
        Field f = owner.getClass().getDeclaredField(handlerField);
        f.setAccessible(true);
        shadowOf(((Handler) f.get(owner)).getLooper()).idle();
    }
}

/*
 * Tests SMS push launching: suite properties declare SMS push entries by port and sender filter,
 * ports are recorded as external receivers, and a received data-SMS intent is checked against
 * those entries. When it matches, the app's launcher activity starts, either directly or through a
 * configured push service that is started first. The filter rules are also tested by calling
 * PushRegistryManager.start directly with port and sender extras.
 */
package com.lannonia.droidbridge.pushregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;

import com.lannonia.droidbridge.app.DroidBridge;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

@RunWith(MidpTestRunner.class)
public class PushTest {
    /** The application's push registry service. */
    public static class PushService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestReset.reset();
        app = RuntimeEnvironment.getApplication();
        Properties p = new Properties();
        // Each entry is connection, MIDlet, sender filter: port 5000 accepts senders matching
        // "+1555*" and port 5001 accepts "+1555123?".
        p.setProperty("MIDlet-Push-1", "sms://:5000, GameMidlet, +1555*");
        p.setProperty("MIDlet-Push-2", "sms://:5001, GameMidlet, +1555123?");
        // Registered in setUp so they are in place before any test reports an SMS.
        DroidBridge.registerPropertiesBefore(p);
    }

    @After
    public void tearDown() {
        // Clears the service class so later tests launch the activity directly again.
        DroidBridge.setPushRegistryServiceClass(null);
    }

    @Test
    public void smsOnRegisteredPortStartsLauncher() {
        DroidBridge.registerExternalSMSReceiver(app, (short) 5000);
        DroidBridge.reportSMSReceived(app, sms("+15551234", 5000));
        assertLauncherStarted();
    }

    @Test
    public void smsGoesThroughPushServiceWhenSet() {
        DroidBridge.setPushRegistryServiceClass(PushService.class);
        DroidBridge.registerExternalSMSReceiver(app, (short) 5000);
        DroidBridge.reportSMSReceived(app, sms("+15551234", 5000));
        // With a service class set, nothing is launched directly; the started service's intent is
        // handed back through startPushRegistryService with start id 1, and that call launches the
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        DroidBridge.startPushRegistryService(app, service, 1);
        assertLauncherStarted();
    }

    @Test
    public void otherPortOrSenderStartsNothing() {
        DroidBridge.registerExternalSMSReceiver(app, (short) 5000);
        DroidBridge.registerExternalSMSReceiver(app, (short) 5002);
        DroidBridge.reportSMSReceived(app, sms("+15551234", 5001)); // port not recorded
        DroidBridge.reportSMSReceived(app, sms("+15551234", 5002)); // recorded, no push entry
        DroidBridge.reportSMSReceived(app, sms("+4412345", 5000));  // sender not allowed
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushEntryRules() {
        assertTrue(pushStarts(5001, "+15551239"));
        assertFalse(pushStarts(5001, "+155512345")); // '?' is exactly one character
        assertFalse(pushStarts(5001, "+1555123"));
        assertTrue(pushStarts(5000, "+1555"));       // '*' also matches nothing
        assertFalse(pushStarts(5000, "+1556"));
        assertFalse(pushStarts(5003, "+15551234"));  // no entry for the port
        assertFalse(pushStarts(-1, "+15551234"));    // not an SMS push
        // A null intent must be ignored without launching anything.
        PushRegistryManager.getInstance().start(app, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Calls the manager directly, skipping SMS decoding; a negative port leaves the port extra
     * out.
     */
    private boolean pushStarts(int port, String sender) {
        Intent intent = new Intent();
        if (port >= 0) {
            intent.putExtra(PushRegistryManager.EXTRA_PORT, port);
        }
        intent.putExtra(PushRegistryManager.EXTRA_SENDER, sender);
        PushRegistryManager.getInstance().start(app, intent);
        // getNextStartedActivity removes the intent it returns, so each call sees only the launch
        // it caused.
        return shadowOf(app).getNextStartedActivity() != null;
    }

    private void assertLauncherStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), started.getComponent());
        // Checks FLAG_ACTIVITY_NEW_TASK, which the platform requires when an activity is started
        // from a non-activity context such as the application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A received data SMS intent as the platform broadcasts it. */
    private static Intent sms(String sender, int port) {
        // The port also appears in the data URI, as in the platform's data-SMS broadcast.
        Intent intent = new Intent(Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION,
                Uri.parse("sms://localhost:" + port));
        intent.putExtra("pdus", new Object[] { deliverPdu(sender, port) });
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** A GSM SMS-DELIVER pdu from an international number with a 16-bit port header. */
    private static byte[] deliverPdu(String sender, int port) {
        // Drops the leading '+', so sender must start with it; 0x91 below marks the number as
        // international.
        String digits = sender.substring(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                  // no SMSC address
        out.write(0x40);                                  // SMS-DELIVER, user-data header
        // The address length counts digits, not octets.
        out.write(digits.length());
        out.write(0x91);                                  // international number
        // Each octet holds two digits with the second in the high nibble: "15551234" becomes 0x51
        // 0x55 0x21 0x43, and with an odd count, as in "4412345", the last octet is 0xF5.
        for (int i = 0; i < digits.length(); i += 2) {    // BCD, swapped, F-padded
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);                                  // TP-PID
        out.write(0x04);                                  // TP-DCS: 8-bit data
        out.write(new byte[] { 0x42, 0x10, 0x10, 0, 0, 0, 0 }, 0, 7); // 2024-01-01
        // Header of six octets: element 0x05 (16-bit application port) of length 4, destination
        // port big-endian (5000 gives 0x13 0x88), source port 0, then the payload "hi".
        byte[] ud = { 0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, 0, 0, 'h', 'i' };
        // For 8-bit data the user-data length counts octets: 9 here, header included.
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }
}

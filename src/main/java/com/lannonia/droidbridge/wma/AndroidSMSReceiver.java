package com.lannonia.droidbridge.wma;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lannonia.droidbridge.pushregistry.PushRegistryManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes the SMS messages the application's own receiver reports and hands those
 * for registered ports to the push registry.
 */
public class AndroidSMSReceiver {
    private static AndroidSMSReceiver instance;

    private final Context context;
    private final Set<Integer> ports = new HashSet<Integer>();

    private AndroidSMSReceiver(Context context) {
        this.context = context;
    }

    /**
     * @return the receiver of the context's application (one per application)
     */
    public static synchronized AndroidSMSReceiver getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AndroidSMSReceiver(app);
        }
        return instance;
    }

    /**
     * Records that the application's own receiver handles SMS on the port.
     */
    public void registerExternalSMSReceiver(short port) {
        // Ports above 32767 arrive as negative shorts.
        ports.add(port & 0xFFFF);
    }

    /**
     * Hands the SMS messages of a received SMS intent (extras "pdus", "format")
     * that are addressed to a recorded port to the push registry: through the
     * push registry service when one is set, else directly. Other messages are
     * ignored.
     */
    public void reportSMSReceived(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        for (SmsMessage message : messages) {
            int port = getDestinationPort(message.getPdu());
            if (!ports.contains(port)) {
                continue;
            }
            Class<?> serviceClass = PushRegistryManager.getPushRegistryServiceClass();
            Intent push = serviceClass != null ? new Intent(context, serviceClass) : new Intent();
            push.putExtra(PushRegistryManager.EXTRA_PORT, port);
            push.putExtra(PushRegistryManager.EXTRA_SENDER, message.getOriginatingAddress());
            if (serviceClass != null) {
                context.startService(push);
            } else {
                PushRegistryManager.getInstance().start(context, push);
            }
        }
    }

    /**
     * Reads the destination port from the user-data header of a GSM SMS-DELIVER
     * pdu (with its leading SMSC address), -1 if it has none.
     */
    private static int getDestinationPort(byte[] pdu) {
        int i = (pdu[0] & 0xFF) + 1;               // SMSC address: length, octets
        if ((pdu[i++] & 0x40) == 0) {              // TP-UDHI: no user-data header
            return -1;
        }
        i += 2 + ((pdu[i] & 0xFF) + 1) / 2;        // TP-OA: digit count, type, BCD digits
        i += 1 + 1 + 7 + 1;                        // TP-PID, TP-DCS, TP-SCTS, TP-UDL
        int end = i + 1 + (pdu[i] & 0xFF);         // TP-UDHL, then the information elements
        for (i++; i < end; i += 2 + (pdu[i + 1] & 0xFF)) {
            if (pdu[i] == 0x05) {                  // 16-bit application ports
                return ((pdu[i + 2] & 0xFF) << 8) | (pdu[i + 3] & 0xFF);
            }
            if (pdu[i] == 0x04) {                  // 8-bit application ports
                return pdu[i + 2] & 0xFF;
            }
        }
        return -1;
    }
}

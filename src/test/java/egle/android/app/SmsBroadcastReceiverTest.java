/*
 * Checks that SmsBroadcastReceiver parses each entry of the "pdus" extra into an SmsMessage and
 * passes every parsed message, in order, to handleSmsMessage. An entry that fails to parse is
 * skipped without stopping the rest. The test subclasses the receiver to record originator and
 * body, and deliver builds the PDUs it sends.
 */
package egle.android.app;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastReceiverTest {

    /**
     * GSM 03.40 SMS-DELIVER without SMSC: originator +15551234567, 7-bit text given as packed
     * septets.
     */
    private static byte[] deliver(int septets, int... packedText) {
        // The septets argument closes the header as the text length. It must agree with the packed
        // bytes given, for example 2 for two bytes.
        int[] head = {0x00, 0x04, 0x0B, 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, 0xF7, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, septets};
        byte[] pdu = new byte[head.length + packedText.length];
        for (int i = 0; i < pdu.length; i++) {
            // The header comes first and the packed text follows. Each int is narrowed to a byte.
            pdu[i] = (byte) (i < head.length ? head[i] : packedText[i - head.length]);
        }
        return pdu;
    }

    @Test
    public void eachParsablePduIsHandedOn() {
        List<String> handled = new ArrayList<>();
        SmsBroadcastReceiver receiver = new SmsBroadcastReceiver() {
            @Override
            protected void handleSmsMessage(Context context, SmsMessage smsMessage) {
                handled.add(smsMessage.getOriginatingAddress() + " " + smsMessage.getMessageBody());
            }
        };
        // The one-byte middle entry cannot be parsed, so only two messages reach the handler.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliver(2, 0xE8, 0x34), new byte[]{0x00}, deliver(2, 0xEF, 0x35)});

        // onReceive is called directly rather than through a broadcast, so the messages are
        // handled before it returns.
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);

        assertEquals(List.of("+15551234567 hi", "+15551234567 ok"), handled);
    }
}

package egle.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public abstract class SmsBroadcastReceiver extends BroadcastReceiver {

	public SmsBroadcastReceiver() {}
	
	/**
	 * Diese Methode muß das SMS-Ereignis weiterleiten. Wird von onReceive()
	 * aufgerufen.
	 * 
	 * @param context
	 * @param smsMessage
	 */
	protected abstract void handleSmsMessage(Context context,
			SmsMessage smsMessage);

	/*
	 * Wird benachrichtigt bei eingehender SMS
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle pdusBundle = intent.getExtras();

		// One byte[] per message part; a long SMS arrives as several parts, and each part is
		// handed on separately.
		Object[] PDUs = (Object[]) pdusBundle.get("pdus");

		if (PDUs != null) {
			for (int i = 0; i < PDUs.length; i++) {
				// Pdu abholen
				byte[] pdu = (byte[]) PDUs[i];

				// In SMS Objekt konvertieren
				SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);

				// Parts that fail to parse are skipped rather than passed on as null.
				if (smsMessage != null)
					handleSmsMessage(context, smsMessage);
			}
		}
	}
}

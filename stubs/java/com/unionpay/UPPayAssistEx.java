// Stand-in for the UnionPay plug-in class com.unionpay.UPPayAssistEx: starts the pay plug-in.
// Here it only opens the given pay activity (the stand-in com.unionpay.uppay.PayActivity),
// which answers at once; no payment is made.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code under which the pay activity's answer reaches onActivityResult. */
	private static final int REQUEST_PAY = 10;

	/** Opens payActivity for a result with the transaction number under "paydata" and the mode ("00" production, "01" test). */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("paydata", tn);
		intent.putExtra("ex_mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}

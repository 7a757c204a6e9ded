// Stand-in for the UnionPay plug-in activity com.unionpay.uppay.PayActivity: the card-payment screen.
// It shows nothing and finishes at once with the answer under the extra "pay_result":
// "fail" (not paid), unless a test has called setNextResult("success") for this one payment.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static final String RESULT_FAIL = "fail";
	private static final String RESULT_SUCCESS = "success";

	private static volatile String sNextResult = RESULT_FAIL;

	/** For tests only: the answer of the next payment ("success", "fail" or "cancel"). Later ones are "fail" again. */
	public static void setNextResult(String result) {
		sNextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = sNextResult;
		sNextResult = RESULT_FAIL;
		setResult(RESULT_SUCCESS.equalsIgnoreCase(result) ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtra("pay_result", result));
		finish();
	}
}

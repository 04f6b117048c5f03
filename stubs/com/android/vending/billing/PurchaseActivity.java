// Stands in for the Play Store's purchase screen: it answers at once with what the stand-in
// BillingService that made its intent says ("user cancelled" unless told to pay), and closes.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Intent aIntent = getIntent();
		BillingService aService = (BillingService) aIntent.getExtras().getBinder("service");
		Intent aAnswer = aService.answer(aIntent.getStringExtra("sku"), aIntent.getStringExtra("packageName"));
		setResult(aAnswer.getIntExtra("RESPONSE_CODE", BillingService.USER_CANCELED) == BillingService.OK ? RESULT_OK : RESULT_CANCELED, aAnswer);
		finish();
	}
}

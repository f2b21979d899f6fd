/*
 * Waits in the background until an input method from this package appears among the enabled ones.
 * It then sets Main.EnableKeyboardRequest and starts Main in a new task.
 */
package com.lantavel.template.db.services;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.template.db.activities.Main;

import java.util.List;

/**
 * The service is made to check whether our keyboard
 * is enabled.
 * If the keyboard is enabled, service will open Main Keyboard 
 * activity.
 *
 */
public class MyIntentService extends IntentService {

	public MyIntentService() {
		super("MyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean enabled = false;
		String packageName = getPackageName();

		InputMethodManager ime = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);

		// The enabled list is queried again and again with no pause or timeout, so the worker
		// thread stays here until a match appears.
		while(enabled == false) {
			List<InputMethodInfo> mInputMethodProperties = ime.getEnabledInputMethodList();
			for (InputMethodInfo imi: mInputMethodProperties)
			{
				if(imi.getPackageName().equals(packageName)) {
					enabled = true;
				}
			}
		}

		Main.EnableKeyboardRequest=true;
		Intent mainIntent = new Intent(this, Main.class);
		// NEW_TASK is required to start an activity from a service context, and CLEAR_TOP removes
		// any activities above an existing Main.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainIntent);
	}
}

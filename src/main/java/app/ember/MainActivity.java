/*
 * Sets MainGcmIntentService as the push service before the shared activity's onCreate runs.
 */
package app.ember;

import android.os.Bundle;

import com.telrobex.app.GameActivity;

public class MainActivity extends GameActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Pushes go to this app's service.
		GcmIntentServiceClass = MainGcmIntentService.class;
		super.onCreate(savedInstanceState);
	}
}

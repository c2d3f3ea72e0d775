/*
 * Points the shared push receiver at MainActivity for opened notifications and at this app's
 * notification icon.
 */
package app.ember;

import com.rallavel.stainz.R;
import com.telrobex.app.PushNotificationReceiver;

public class MainPushNotificationReceiver extends PushNotificationReceiver
{
	@Override
	public Class<?> getActivityClass()
	{
		return MainActivity.class;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.ic_notify;
	}
}

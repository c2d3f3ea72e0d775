/*
 * Supplies the small icon, accent color and tap action that the inherited push handler puts on
 * each notification it builds.
 */
package app.ember;

import android.app.PendingIntent;
import android.content.Intent;

import com.rallavel.stainz.R;
import com.telrobex.app.GcmIntentService;

public class MainGcmIntentService extends GcmIntentService
{
	@Override
	public int getIconId()
	{
		return R.drawable.ic_notify;
	}

	@Override
	public int getColor()
	{
		return 0xFF660000;
	}

	@Override
	public PendingIntent getIntent()
	{
		// Tapping the notification opens MainActivity.
		return PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
	}
}

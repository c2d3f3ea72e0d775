package com.telrobex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.telrobex.JniApp;

import de.greenrobot.event.EventBus;

/**
 * Loads the engine and shows the GameView with its text field. While resumed it takes the pushes
 * that GcmIntentService posts.
 */
public class GameActivity extends Activity {

	/** The app's GcmIntentService subclass, which GcmBroadcastReceiver starts. */
	public static Class<?> GcmIntentServiceClass = null;

	public GameEditText editText;
	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The GameView constructor already calls the engine.
		JniApp.initNativeLib(this);
		DangerousPermissions.init(this, false);

		gameView = new GameView(this);
		editText = new GameEditText(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(gameView);
		layout.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		DangerousPermissions.requestAll(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.onResume();
		setActive(true);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		setActive(false);
		gameView.onPause();
		super.onPause();
	}

	// Read by PushNotificationReceiver to tell a running game from one in the background.
	private void setActive(boolean active) {
		getSharedPreferences("tacoPushSharedPrefs", MODE_PRIVATE).edit().putBoolean("active", active).apply();
	}

	/**
	 * A push that GcmIntentService posted while the game runs.
	 */
	public void onEvent(Bundle extras) {
		JniApp.onNotificationRecvdWhileActive(Integer.parseInt(extras.getString("id", "1")),
				extras.getString("category", ""), extras.getString("title", ""),
				extras.getString("alert", ""), false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		DangerousPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void hideKeyboard(boolean cancelled) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
	}
}

/*
 * Robolectric tests for the game activity: startup, engine init on the first surface change, the
 * RAM tier, frame updates, touch routing, committing the text field, and the dangerous-permission
 * flow. Each test resets the static state of DangerousPermissions and GameView, then builds a
 * resumed MainActivity. It drives the GameView's renderer and touch dispatch directly and checks
 * the engine calls logged under TacoEngine.
 */
package com.telrobex.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.ember.MainActivity;
import app.ember.MainGcmIntentService;

import com.telrobex.EngineLog;
import com.telrobex.JniApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * The order REQUEST_ALL asks in; results at 702 map to these names by position.
	 */
	private static final String[] ASKED = {Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION};

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameView view;

	@Before
	public void start() {
		// Static state starts as in a new process.
		DangerousPermissions.initialized = false;
		DangerousPermissions.permissions = null;
		// Without this reset, an earlier test's engine init would make the first onSurfaceChanged
		// skip setDeviceInfo and oneTimeInit.
		ReflectionHelpers.setStaticField(GameView.class, "tacoInited", false);

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The GameView carries id 1 in the activity's layout.
		view = (GameView) activity.findViewById(1);
		// The idle runs posted startup work, such as showing the accounts dialog. The log is
		// cleared so assertions see only the test's own calls.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startShowsTheGame() {
		assertTrue(JniApp.nativeLibLoaded);
		assertNotNull(DangerousPermissions.get(DangerousPermissions.Codes.GET_ACCOUNTS));
		assertTrue(view.isShown());
		assertTrue(view.getKeepScreenOn());
		assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertTrue(activity.editText.isShown());
		assertEquals(MainGcmIntentService.class, GameActivity.GcmIntentServiceClass);
		assertTrue(activity.getSharedPreferences("tacoPushSharedPrefs", 0).getBoolean("active", false));
	}

	private GLSurfaceView.Renderer renderer() {
		// Reads the renderer that GameView set, through GLSurfaceView's private field, so its
		// callbacks can run on the test thread without a GL thread.
		return ReflectionHelpers.getField(view, "mRenderer");
	}

	@Test
	public void firstSurfaceChangeInitsTheEngineOnce() {
		// Only the first change initialises the engine, logging setDeviceInfo then oneTimeInit
		// with the first size 800x480. The second change, 480x800, logs nothing.
		renderer().onSurfaceChanged(null, 800, 480);
		renderer().onSurfaceChanged(null, 480, 800);

		assertEquals(2, EngineLog.calls().size());
		assertTrue(EngineLog.calls().get(0).startsWith("setDeviceInfo(" + Build.MODEL + ", "
				+ Build.VERSION.RELEASE + ", " + Build.VERSION.SDK_INT + ", "));
		Locale locale = Locale.getDefault();
		assertEquals("oneTimeInit(assets, " + activity.getFilesDir().getAbsolutePath() + ", 800, 480, "
				+ locale.getLanguage() + ", " + locale.getCountry() + ", " + locale.getDisplayCountry() + ")",
				EngineLog.calls().get(1));
	}

	@Test
	public void ramTierFollowsAvailableMemory() {
		// The tier ends setDeviceInfo: 99 MB free gives 2, 100 MB gives 1 and 200 MB gives 0, so
		// 100 MB is the lower bound of tier 1.
		long[] megs = {99, 100, 200};
		String[] tiers = {"2)", "1)", "0)"};
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (int i = 0; i < megs.length; i++) {
			ReflectionHelpers.setStaticField(GameView.class, "tacoInited", false);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			// 1048576 bytes is one megabyte, 1024 * 1024.
			mi.availMem = megs[i] * 1048576L;
			shadowOf(am).setMemoryInfo(mi);

			renderer().onSurfaceChanged(null, 800, 480);

			// Each init logs setDeviceInfo then oneTimeInit, so pass i's device info sits at index
			// 2 * i.
			String deviceInfo = EngineLog.calls().get(2 * i);
			assertTrue(megs[i] + " MB: " + deviceInfo, deviceInfo.endsWith(tiers[i]));
		}
	}

	@Test
	public void eachFrameUpdatesTheEngine() {
		renderer().onDrawFrame(null);
		assertEquals(Arrays.asList("update()"), EngineLog.calls());
	}

	/**
	 * Takes x, y pairs, one per finger, and gives each pointer an id equal to its index.
	 */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineByPointer() {
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6));

		// One MOVE event yields a touchMoved per pointer, and POINTER_UP ends only the indexed
		// pointer, id 1. The later UP ends pointer 0.
		assertEquals(Arrays.asList("touchBegan(0, 10, 20)", "touchBegan(1, 30, 40)",
				"touchMoved(0, 11, 21)", "touchMoved(1, 31, 41)", "touchEnded(1, 31, 41)",
				"touchEnded(0, 11, 21)", "touchCancelled(0, 5, 6)"), EngineLog.calls());
	}

	@Test
	public void lastFingerUpCommitsTheTextField() {
		// With showReturnKey false, the line break is dropped: the engine gets "twolines", then
		// onDoneKeyPressed(false), before the touch itself. The field loses focus.
		activity.editText.setText("two\nlines");
		activity.editText.requestFocus();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 2));

		assertEquals(Arrays.asList("onReplaceText(twolines)", "onDoneKeyPressed(false)",
				"touchEnded(0, 1, 2)"), EngineLog.calls());
		assertFalse(activity.editText.hasFocus());

		activity.editText.showReturnKey = true;
		activity.editText.requestFocus();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 2));
		// Index 3 is the first call after the three from the earlier commit; with showReturnKey
		// on, the line break stays.
		assertEquals("onReplaceText(two\nlines)", EngineLog.calls().get(3));
	}

	@Test
	public void permissionsAskAfterTheAccountsDialog() {
		// onCreate's requestAll shows this dialog first. Its title and body are localisation keys,
		// which locString returns unchanged in tests.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("getAccountsPermissionTitle", shadowOf(dialog).getTitle().toString());
		assertEquals("getAccountsPermissionBody", shadowOf(dialog).getMessage().toString());
		// Nothing is asked of the system until the positive button is pressed. Back does not close
		// the dialog.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(DangerousPermissions.Codes.REQUEST_ALL, request.requestCode);
		// All three permissions are requested together under REQUEST_ALL.
		assertEquals(Arrays.asList(ASKED), Arrays.asList(request.requestedPermissions));

		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertTrue(DangerousPermissions.get(DangerousPermissions.Codes.GET_ACCOUNTS).allowed);
		assertFalse(DangerousPermissions.get(DangerousPermissions.Codes.READ_CONTACTS).allowed);
		assertTrue(DangerousPermissions.get(DangerousPermissions.Codes.ACCESS_FINE_LOCATION).allowed);

		// Refused for good: asked once, and the system shows no rationale.
		assertFalse(DangerousPermissions.requestAll(activity));
	}

	@Test
	public void permissionResultRules() {
		// REQUEST_ALL matches by name, in any order, and skips names never registered.
		DangerousPermissions.onRequestPermissionsResult(DangerousPermissions.Codes.REQUEST_ALL,
				new String[] {"android.permission.CAMERA", Manifest.permission.READ_CONTACTS},
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Only READ_CONTACTS matches a registered name. GET_ACCOUNTS keeps its fresh, denied
		// state.
		assertTrue(DangerousPermissions.get(DangerousPermissions.Codes.READ_CONTACTS).allowed);
		assertFalse(DangerousPermissions.get(DangerousPermissions.Codes.GET_ACCOUNTS).allowed);

		// Another code is one permission; an empty result counts as denied.
		DangerousPermissions.onRequestPermissionsResult(DangerousPermissions.Codes.READ_CONTACTS,
				new String[0], new int[0]);
		assertFalse(DangerousPermissions.get(DangerousPermissions.Codes.READ_CONTACTS).allowed);
	}
}

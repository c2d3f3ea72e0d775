/*
 * Keeps a static table of the runtime permissions the game needs, keyed both by request code and
 * by permission name, and asks the user for the missing ones in one system request. init must run
 * first: it stores the context and fills both maps, reading each permission's current grant state.
 * requestAll picks the ungranted permissions that were never asked or need a rationale, records
 * them as asked in shared preferences, and posts the request to the UI thread, opening with an
 * explanation dialog when accounts access is among them. onRequestPermissionsResult takes the
 * system's answer and updates the allowed flags on the shared Permission objects.
 */
package com.telrobex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telrobex.JniApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DangerousPermissions {

	/**
	 * Raw API levels compared with Build.VERSION.SDK_INT: 19 is KitKat, 22 is Lollipop MR1.
	 */
	static final int KITKAT       = 19;
	static final int LOLLIPOP_MR1 = 22;

	/**
	 * Each code is both a map key and the request code given to the system; REQUEST_ALL marks the
	 * batched request and has no table entry of its own.
	 */
	public static class Codes {
		public static final int GET_ACCOUNTS = 1;
		public static final int ACCESS_FINE_LOCATION = 2;
		public static final int READ_PHONE_STATE = 3;
		public static final int WRITE_EXTERNAL_STORAGE = 4;
		public static final int REQUEST_ALL = 5;
		public static final int READ_CONTACTS = 6;
	}

	/**
	 * Both maps hold the same Permission objects, so an update found by name is also seen by code.
	 */
	static HashMap<Integer, Permission> permissions = null;
	static HashMap<String, Permission> permissionsByString = null;

	static boolean initialized = false;
	/**
	 * Decides whether READ_PHONE_STATE is registered in init and requested in requestAll.
	 */
	static boolean isAmazonInstall;
	static Context context;

	public static class Permission {
		public String name;
		public String title;
		public String rationale;
		public boolean allowed;
		public boolean requested;
	}

	static void addPermission(String name, int code, String title, String rationale) {

		Permission permission = new Permission();
		permission.name = name;
		permission.title = title;
		permission.rationale = rationale;
		// Above API 22 permissions are granted at runtime, so the current state is queried; at or
		// below it dangerous permissions are granted at install, so both flags start true.
		if (Build.VERSION.SDK_INT > LOLLIPOP_MR1) {
			permission.allowed = ContextCompat.checkSelfPermission(DangerousPermissions.context, name) == PackageManager.PERMISSION_GRANTED;
			permission.requested = permission.allowed;
		} else {
			permission.requested = true;
			permission.allowed = true;
		}
		permissions.put(code, permission);
		permissionsByString.put(name, permission);
	}

	public static void init(Context cxt, boolean amazonInstall) {

		// Only the first call has an effect; later calls keep the first context and Amazon flag.
		if (initialized)
			return;
		context = cxt;
		isAmazonInstall = amazonInstall;

		initialized = true;

		if (permissions == null) {

			permissions = new HashMap<>();
			permissionsByString = new HashMap<>();

			addPermission("android.permission.ACCESS_FINE_LOCATION",
					Codes.ACCESS_FINE_LOCATION,
					"Use location services",
					"To grant hometown bonus based on in-game location.");

			addPermission("android.permission.GET_ACCOUNTS",
					Codes.GET_ACCOUNTS,
					"getAccountsPermissionTitle",
					"getAccountsPermissionBody");

			addPermission("android.permission.READ_CONTACTS",
					Codes.READ_CONTACTS,
					"",
					"");

			// requestAll asks get for the same codes under the same conditions, so these must stay
			// in step with it, or get returns null there and requestAll ends with false.
			if (isAmazonInstall) {
				addPermission("android.permission.READ_PHONE_STATE",
						Codes.READ_PHONE_STATE,
						"",
						"");
			}

			if (Build.VERSION.SDK_INT < KITKAT) {
				addPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						Codes.WRITE_EXTERNAL_STORAGE,
						"Write to a local file",
						"To save game data locally. (Improves load times)");
			}
		}
	}

	/**
	 * Returns null before init or for a code never registered, such as READ_PHONE_STATE on a
	 * non-Amazon install.
	 */
	public static Permission get(int permsReq) {

		if (permissions == null) {
			return null;
		}

		return permissions.get(permsReq);
	}

	private static boolean neverAskedPermission(String permsString, Activity activity) {

		// With no stored key the default true applies, so a permission never passed to markAsAsked
		// counts as never asked; the prefs file is named after GameActivity's simple name.
		return activity.getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.getBoolean(permsString, true);
	}

	private static void markAsAsked(String permsString, Activity activity) {
		activity.getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.edit()
				.putBoolean(permsString, false)
				.apply();
	}

	public static void onRequestPermissionsResult(final int permsRequestCode, final String[] permissions, final int[] grantResults) {

		JniApp.log("onRequestPermissionsResult()");
		JniApp.log("permsRequestCode: " + permsRequestCode);
		JniApp.log("Codes.REQUEST_ALL: " + Codes.REQUEST_ALL);

		if (permsRequestCode == Codes.REQUEST_ALL) {
			JniApp.log("handling response from DangerousPermissions.requestAll()");
			// Results come as parallel arrays of names and grant codes; names not in the table are
			// skipped.
			for (int i = 0; i < permissions.length; ++i) {
				JniApp.log("trying to handle response for " + permissions[i]);
				Permission perm = permissionsByString.get(permissions[i]);
				if (perm != null) {
					JniApp.log("found a permission name " + permissions[i]);
					perm.allowed = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
					JniApp.log("permission is now allowed? " + perm.allowed);
				}
			}
		} else {
			Permission perm = DangerousPermissions.permissions.get(permsRequestCode);
			if (perm == null)
				return;

			// An empty result array, as when the request is interrupted, leaves the permission
			// denied.
			perm.allowed = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		}
	}

	private static void requestPermissions(final Activity currentActivity, final List<String> permissionsMissing) {

		final String[] permissionRequests = permissionsMissing.toArray(new String[permissionsMissing.size()]);

		// GET_ACCOUNTS first gets an explanation dialog. The system request goes out when OK is
		// pressed, the only way to close it.
		if (permissionsMissing.contains(Manifest.permission.GET_ACCOUNTS)) {

			Permission getAccountsPermission = DangerousPermissions.get(DangerousPermissions.Codes.GET_ACCOUNTS);

			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			// Title and rationale are keys that locString resolves to display text.
			builder.setMessage(JniApp.locString(getAccountsPermission.rationale));
			builder.setTitle(JniApp.locString(getAccountsPermission.title));
			// The permissions are already marked as asked, so back or an outside tap must not close it.
			builder.setCancelable(false);

			builder.setPositiveButton(JniApp.locString("buttonOk"), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(currentActivity,
							permissionRequests,
							DangerousPermissions.Codes.REQUEST_ALL);
				}
			});
			builder.show();

		} else {
			ActivityCompat.requestPermissions(currentActivity,
					permissionRequests,
					DangerousPermissions.Codes.REQUEST_ALL);
		}
	}

	public static boolean requestAll(final Activity currentActivity) {


		try {
			List<Integer> requiredPermissions = new ArrayList<>();
			// Mandatory permissions for every app
			requiredPermissions.add(Codes.GET_ACCOUNTS);
			requiredPermissions.add(Codes.READ_CONTACTS);
			requiredPermissions.add(Codes.ACCESS_FINE_LOCATION);

			// isAmazonInstall permissions that we require
			if (isAmazonInstall) {
				requiredPermissions.add(Codes.READ_PHONE_STATE);
			}

			// pre KITKAT installs also need external storage write access
			if (Build.VERSION.SDK_INT < KITKAT) {
				requiredPermissions.add(Codes.WRITE_EXTERNAL_STORAGE);
			}

			final List<String> permissionsMissing = new ArrayList<>();
			for (int permsCode : requiredPermissions) {
				DangerousPermissions.Permission permission =
						DangerousPermissions.get(permsCode);

				if (!permission.allowed) {
					// A denied permission goes into the request only if it was never asked or the
					// system says a rationale should be shown; after a denial with "don't ask
					// again" neither is true and it is left out.
					if (neverAskedPermission(permission.name, currentActivity) ||
							ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission.name)) {
						permissionsMissing.add(permission.name);
						markAsAsked(permission.name, currentActivity);
					}
				}
				// requested becomes true for every required permission, whether or not it joined
				// this request.
				permission.requested = true;
			}

			if (permissionsMissing.size() == 0) {
				// Nothing was asked, so no onRequestPermissionsResult will follow from this call.
				return false;
			}

			// The dialog and the system request must be built on the UI thread; posting there lets
			// requestAll be called from any thread.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestPermissions(currentActivity, permissionsMissing);
				}
			});

			return true;
		} catch (Exception ex) {
			// Any exception, such as a null Permission when init has not run, is only logged and
			// reported as false.
			JniApp.warn("----------------------------------------------------");
			JniApp.warn("Exception while connecting to google play services");
			JniApp.warn(ex.getMessage());
			JniApp.warn("----------------------------------------------------");
			return false;
		}
	}
}

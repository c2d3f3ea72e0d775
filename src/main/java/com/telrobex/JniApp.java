/*
 * Loads the native game library and exposes it to Java: native entry points for setup, lifecycle,
 * touch and text input, platform callbacks, service keys and flags, plus log helpers.
 * initNativeLib must run before any native method is called. It loads the library once, falling
 * back to extracting the .so from the APK, then copies the ship and logging flags from native into
 * static fields. Until that happens TACO_ENABLE_LOG is false, so log, warn, logAmz and warnAmz
 * print nothing.
 */
package com.telrobex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class JniApp {

	/**
	 * Set before the load attempt, so a second initNativeLib call returns at once even if the
	 * first load threw.
	 */
	public static boolean nativeLibLoaded = false;

    /**
     * Copied from native once in initNativeLib; until then both hold the Java default false.
     */
    public static boolean TACO_SHIP;
    public static boolean TACO_ENABLE_LOG;

	/**
	 * Prefix that logAmz and warnAmz put before the message, still under the same "TacoGameApp"
	 * log tag.
	 */
	public static final String AMZ_LOG_TAG = "[AMAZON] ";

	// If the system loader can't find the library, extract it from the apk
	// into the files dir (or the cache dir) and load it from there
	private static void loadTacoGameApp(Context context) throws java.lang.UnsatisfiedLinkError {
		try {
			System.loadLibrary("TacoGameApp");
		} catch (UnsatisfiedLinkError e) {


			// Fallback path: the entry inside the APK is lib/<Build.CPU_ABI>/libTacoGameApp.so,
			// and it is extracted to <filesDir>/libTacoGameApp.so and loaded by absolute path.
			final ApplicationInfo ai = context.getApplicationInfo();
			final String filesDir = context.getFilesDir().toString();
			try {
				final String destFilePath = filesDir + File.separator + "libTacoGameApp.so";
				File deleteMe = new File(destFilePath);
				// Any file left at the target path from an earlier run is removed before
				// extracting.
				deleteMe.delete();

				UnzipUtil.extractFile(ai.sourceDir, "lib/" + Build.CPU_ABI + "/libTacoGameApp.so", filesDir);

				System.load(destFilePath);
			} catch (IOException e2) {
				// Extraction into the files dir failed, so try the cache dir instead. Both are private to
				// the app, so no other app can replace the code before it loads.
				final String cacheDir = context.getCacheDir().toString();

				final String destFilePath = cacheDir + File.separator + "libTacoGameApp.so";
				File deleteMe = new File(destFilePath);
				deleteMe.delete();

				try {
					UnzipUtil.extractFile(ai.sourceDir, "lib/" + Build.CPU_ABI + "/libTacoGameApp.so", cacheDir);

					System.load(destFilePath);
				} catch (IOException e3) {
					// Both extraction attempts failed, so the first UnsatisfiedLinkError from
					// loadLibrary is rethrown and callers see the same error type as a plain load
					// failure; a failing System.load is not caught here and propagates directly.
					throw e;
				}
			}
		}
	}

	public static void initNativeLib(Context context) throws java.lang.UnsatisfiedLinkError {

		if (nativeLibLoaded == false) {
			nativeLibLoaded = true;

			loadTacoGameApp(context);
			// Both are native calls, so they can only follow a successful loadTacoGameApp.
			TACO_SHIP = tacoShip();
			TACO_ENABLE_LOG = tacoEnableLog();
		}
	}

	// Set up methods
	public static native void initActivity(Object activity);
	/**
	 * GameView calls this once per process, on the first surface change, with the asset manager,
	 * files path, surface size and locale.
	 */
	public static native void oneTimeInit(Object assets, String filesPath, int width, int height, String lang, String countryCode, String countryName);
	public static native void oneTimeShutdown();
	/**
	 * GameView passes ramTier as 0, 1 or 2, from most to least free memory, and the screen
	 * diagonal in inches.
	 */
	public static native void setDeviceInfo(String osName, String osVersion, int apiVersion, float inches, int ramTier);
	
	public static native void onBackButtonPressed();
	public static native void onAppSleep();
	public static native void onAppResume();
	public static native void restoreGlContext();
	public static native void setGooglePlayServicesState(boolean available);

	/**
	 * The touch argument is the MotionEvent pointer ID, which stays the same for one finger from
	 * down to up.
	 */
	public static native void touchBegan(int touch, float x, float y);
	public static native void touchMoved(int touch, float x, float y);
	public static native void touchEnded(int touch, float x, float y);
	public static native void touchCancelled(int touch, float x, float y);

	public static native void onReplaceText(String newText);
	public static native void onLocationUpdated(double dLatitude, double dLongitude);
	public static native void onLocationProviderStatusChanged(boolean enabled);
	public static native void onKeyPressed(String key);
	public static native void onDoneKeyPressed(boolean cancelled);

	public static native void googleplusSignInResponse(boolean success);
	public static native void onFacebookLoginComplete(boolean loggedin, String accessToken, String message);
	public static native void onFacebookRequestDialogComplete(String requestId, boolean success);
	
	public static native void socialNetworkPostComplete(String serviceName, boolean success);
	
	public static native void onPermissionsRequested(boolean allAllowed);
	public static native void enableInAppPurchases(boolean enable);
	public static native void googlePlayInAppPurchaseComplete(String pdiInvokeId, String pdiPurchaseData);
	public static native void amazonInAppPurchaseComplete(String pdiSkuId, String skuType, String productId, String receiptId);
	public static native void reportPurchaseResult(String pdiInvokeId, int result);
		
	public static native void onRemoteNotificationRegistrationComplete(String deviceToken);
	public static native void onGcmIdRcvd(String gcmId);
	public static native void onNotificationRecvdWhileActive(int notificationId, String category, String title,
            String body, boolean isLocalNotification);
	public static native void onNotificationRecvdInBackground(int notificationId, String category, String title,
            String body, boolean isLocalNotification);

	public static native boolean isGPSEnabled();

	public static native void update();

	// Clienthost results
	public static native void sendClientDoctorLog(String tag, String formatString);
	public static native void sendClientDoctorWarn(String tag, String formatString);
	
	// Toast controls
	public static native void createToast(String initHttpUrl, String imageId, String method);
	public static native void createToastDebug(String url, String imageId);
	
	// Keys
    public static native String getEmberId();
    public static native String appID();
    public static native String appSponsorZoneId();
	public static native String appsFlyerDevKey();
    public static native String tuneAdvertiserId();
    public static native String tuneConversionKey();
    public static native String tapjoySDKKeyGooglePlay();
    public static native String tapjoySDKKeyAmazon();
    public static native String chartBoostAppIdGooglePlay();
    public static native String chartBoostAppSigGooglePlay();
    public static native String chartBoostAppIdAmazon();
    public static native String chartBoostAppSigAmazon();
    public static native String helpshiftAppKey();
    public static native String helpshiftAppID();
    public static native String gcmProjectId();
    public static native String gcmSenderId();

    // Generic
    public static native boolean tacoShip();
    public static native boolean tacoEnableLog();
    public static native boolean appPreventSleep();
    public static native String locString(String s);
    
    // Logging
    public static void log( String s ){
        // Output goes to logcat at debug level only once native has enabled logging.
        if(TACO_ENABLE_LOG)
        android.util.Log.d("TacoGameApp", s);
    }
    public static void warn( String s ){
        if(TACO_ENABLE_LOG)
        android.util.Log.w("TacoGameApp", s);
    }

	public static void logAmz( String s ){ log(AMZ_LOG_TAG + s ); }
	public static void warnAmz( String s ){ warn(AMZ_LOG_TAG + s ); }
}

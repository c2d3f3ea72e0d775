/*
 * Full-screen OpenGL ES 2.0 view that ties the native game to the Android surface, touch input and
 * system UI. The constructor sets focus, immersive flags and a GameRenderer built with this view,
 * and keeps the screen on when native asks. It makes native calls, so the library must already be
 * loaded when the view is built. On the first onSurfaceChanged in the process it gathers device
 * model, OS version, a free-RAM tier and the screen diagonal and passes them with the locale to
 * native setup; onDrawFrame steps the native game. Touches become per-pointer native begin, move,
 * end and cancel calls, and the last finger lifting also commits any text being edited.
 */
package com.telrobex.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.telrobex.JniApp;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint({ "FloatMath"})
public class GameView extends GLSurfaceView {

	// Static, so the one-time native setup runs once per process even if the view is rebuilt.
	private static boolean tacoInited = false;
	private GameActivity activity;

    public GameView(GameActivity activity) {

    	super(activity.getApplication());
    	this.activity = activity;

		setId(1);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        setSystemVisibilitySettings();

        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer(this));
        
        if(JniApp.appPreventSleep()){
        	setKeepScreenOn(true);
		}

		try {
			// Keeps the GL context across pause; where the platform lacks this method the call
			// throws, which is only logged.
			setPreserveEGLContextOnPause(true);
		} catch (Throwable t) {
			JniApp.warn("Unable to call setPreserveEGLContextOnPause");
		}
    }

    public void onDrawFrame(GL10 gl) {
    	JniApp.update();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {

		if (!tacoInited) {
			int ramTier = 1;
			tacoInited = true;

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo( mi );

			// 1048576 is 1024 × 1024, turning free bytes into MiB; availMem is currently free
			// memory, not total.
			final long availableMegs = mi.availMem / 1048576L;

			JniApp.log("Available Device RAM: " + availableMegs);

			// 0 = plenty of RAM, 1 = medium, 2 = low
			if (availableMegs < 100L) {
				ramTier = 2;
			} else if (availableMegs >= 200L) {
				ramTier = 0;
			}

			// current screen size in inches
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Diagonal from physical width and height in inches, e.g. 1080×1920 px at 480 dpi:
			// 2.25 and 4.0 in, sqrt(5.0625 + 16) ≈ 4.59 in.
			float screenInches = (float) Math.sqrt(Math.pow((dm.widthPixels / dm.xdpi),2) +
					Math.pow((dm.heightPixels / dm.ydpi),2));

			JniApp.setDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, screenInches, ramTier);

        	Context app = activity.getApplication();
			final String languageToLoad  = Locale.getDefault().getLanguage().toLowerCase();
			final String countryCode = Locale.getDefault().getCountry();
			final String countryName = Locale.getDefault().getDisplayCountry();
			// Only the size from this first surface change reaches native here; later size changes
			// skip this block.
			JniApp.oneTimeInit(app.getAssets(),
                               app.getFilesDir().getAbsolutePath(),
                               width, height,
                               languageToLoad, countryCode, countryName);
		}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	requestFocus();

		JniApp.log("GameView.onResume");
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		int pointerIndex = event.getActionIndex();
		int actionPointerID = event.getPointerId(pointerIndex);
		// Every pointer is visited for each event, but pointer-down and pointer-up only report the
		// pointer at getActionIndex, so others are not begun or ended twice.
		for(int i = 0; i < event.getPointerCount(); i++){
			int pointerID = event.getPointerId(i);
			switch (action) {
				// Only one pointer exists at ACTION_DOWN, so this fires once.
				case MotionEvent.ACTION_DOWN:
					JniApp.touchBegan(pointerID, event.getX(i), event.getY(i));
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if(pointerID == actionPointerID) {
						JniApp.touchBegan(pointerID, event.getX(i), event.getY(i));
					}
					break;
				// A move event carries every active pointer, so each gets touchMoved.
				case MotionEvent.ACTION_MOVE:
					JniApp.touchMoved(pointerID, event.getX(i), event.getY(i));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if (pointerID == actionPointerID) {
						JniApp.touchEnded(pointerID, event.getX(i), event.getY(i));
					}
					break;
				case MotionEvent.ACTION_UP:

					// The last finger lifting while the edit text has focus commits its text
					// first; without a return key line breaks are stripped, so "a\r\nb" becomes
					// "ab".
					if(activity.editText.hasFocus()) {
						String newText = activity.editText.getText().toString();
						if (!activity.editText.showReturnKey)
							newText = newText.replaceAll("\\r\\n|\\r|\\n", "");

						JniApp.log("MotionEvent.ACTION_UP: '" + newText + "'");

						JniApp.onReplaceText(newText);
						JniApp.onDoneKeyPressed(false);

						activity.hideKeyboard(false);
					}

					JniApp.touchEnded(pointerID, event.getX(i), event.getY(i));
					break;
				case MotionEvent.ACTION_CANCEL:
					JniApp.touchCancelled(pointerID, event.getX(i), event.getY(i));
					break;
			}
		}
		// Returning true claims the gesture, so the later events of it keep arriving here.
		return true;
	}

    private void setSystemVisibilitySettings() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Flags add up by API level; on KitKat and later all six are set.
			int flags = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			this.setSystemUiVisibility(flags);
		}
	}
}

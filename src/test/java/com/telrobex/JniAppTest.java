package com.telrobex;

import android.content.Context;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

// loadsEngine runs first, so the library is already loaded in the default sandbox when the
// loadsEngineFrom... tests run in others.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class JniAppTest {

	@Test
	public void loadsEngine() {
		JniApp.initNativeLib(RuntimeEnvironment.getApplication());

		assertTrue(JniApp.TACO_ENABLE_LOG);
		assertFalse(JniApp.TACO_SHIP);
		assertEquals("buttonOk", JniApp.locString("buttonOk"));
	}

	// Another instrumentation config gives another sandbox, whose class loader the system loader
	// refuses the library that the first one holds; JniApp then takes it out of the apk.
	@Test
	@Config(instrumentedPackages = "de.greenrobot.event")
	public void loadsEngineFromApkWhenTheLoaderFails() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(JniApp.nativeLibLoaded);

		JniApp.initNativeLib(context);

		assertTrue(new File(context.getFilesDir(), "libTacoGameApp.so").isFile());
		assertTrue(JniApp.TACO_ENABLE_LOG);
		assertEquals("key", JniApp.locString("key"));
	}

	// A folder in the way makes the copy into the files dir fail; the next try stays in app storage.
	@Test
	@Config(instrumentedPackages = "com.google.firebase")
	public void loadsEngineFromTheCacheDirWhenTheFilesDirFails() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new File(context.getFilesDir(), "libTacoGameApp.so/in-the-way").mkdirs());

		JniApp.initNativeLib(context);

		assertTrue(new File(context.getCacheDir(), "libTacoGameApp.so").isFile());
		assertTrue(JniApp.TACO_ENABLE_LOG);
	}

	@Test
	public void logsOnlyWhenLoggingIsOn() {
		JniApp.initNativeLib(RuntimeEnvironment.getApplication());
		JniApp.TACO_ENABLE_LOG = false;
		JniApp.log("a");
		JniApp.warn("b");
		JniApp.logAmz("c");
		JniApp.warnAmz("d");
		assertTrue(EngineLog.messages("TacoGameApp").isEmpty());

		JniApp.TACO_ENABLE_LOG = true;
		JniApp.log("a");
		JniApp.warn("b");
		JniApp.logAmz("c");
		JniApp.warnAmz("d");
		assertEquals(Arrays.asList("a", "b", "[AMAZON] c", "[AMAZON] d"), EngineLog.messages("TacoGameApp"));
	}

	@Test
	public void extractFileThrowsForAMissingEntry() throws IOException {
		String apk = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		try {
			UnzipUtil.extractFile(apk, "lib/none/libTacoGameApp.so", dir.getPath());
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(dir, "libTacoGameApp.so").exists());
	}
}

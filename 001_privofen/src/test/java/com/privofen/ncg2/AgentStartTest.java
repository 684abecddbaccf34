/*
 * Checks how the shared agent starts and stops under Robolectric. A plain init must give a core
 * context, a web server and a 36-character device ID that comes back unchanged after a release and
 * a second init. The tests also cover the direct device-ID mode and the refusal of null arguments.
 * Init must fail on a licence database written under another device ID, on unreadable database
 * bytes, and when the phone-state permission is missing. Release runs after every test, so each
 * one begins with an uninitialised agent.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentStartTest {
	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * All tests use the factory's instance, so the release in the After step is what resets it
	 * between tests.
	 */
	private Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
	private Ncg2Agent.OfflineSupportPolicy policy = new Ncg2Agent.OfflineSupportPolicy(true, 0);

	@After
	public void release() {
		agent.release();
	}

	@Test
	public void startsKeepsItsDeviceIdAndReleases() throws Exception {
		agent.init(context, policy);
		assertTrue(agent.isInitialized());
		assertNotEquals(-1, agent.getNcgCoreContext());
		assertNotNull(agent.getLocalWebServer());
		String deviceId = agent.getSecureDeviceID();
		assertEquals(36, deviceId.length());
		agent.release();
		assertFalse(agent.isInitialized());

		// The five-argument init passes a null device ID and the files directory as the path, and
		// still expects the earlier ID, so the ID is kept across restarts.
		agent.init(context, policy, null, context.getFilesDir().getPath(), false);
		assertEquals(deviceId, agent.getSecureDeviceID());
	}

	@Test
	public void directDeviceIdNeedsNoStorage() throws Exception {
		// The flag is private, so reflection is needed; the finally block sets it back to true so
		// later tests on the same instance use the stored-ID path.
		Field mode = NcgAgentImpl.class.getDeclaredField("useDeviceManager");
		mode.setAccessible(true);
		try {
			agent.enableDirectlyDeviceID();
			agent.init(context, policy);
			String deviceId = agent.getSecureDeviceID();
			assertEquals(36, deviceId.length());
			agent.release();
			agent.init(context, policy);
			assertEquals(deviceId, agent.getSecureDeviceID());
			// The ID is the same after the restart, yet nothing is stored, so in direct mode it is
			// produced again on each init.
			assertFalse(new DeviceManager(context).isDeviceIdStored());
		} finally {
			mode.set(agent, true);
		}
	}

	@Test
	public void initRefusesNullContextOrPolicy() throws Exception {
		try {
			agent.init(context, null);
			fail();
		} catch (Ncg2Exception e) {
			assertTrue(e.getMessage().contains("policy == null"));
		}
		try {
			agent.init(null, policy);
			fail();
		} catch (Ncg2Exception e) {
			assertTrue(e.getMessage().contains("context == null"));
		}
		// Neither failed call may leave the agent initialised.
		assertFalse(agent.isInitialized());
	}

	@Test
	public void licenceDbOfAnotherDeviceIdIsRefused() throws Exception {
		// The third argument is the device ID that the licence database is written under.
		agent.init(context, policy, "device-A");
		agent.addLicense("CID", "key");
		agent.release();
		try {
			agent.init(context, policy, "device-B");
			fail();
		} catch (Ncg2ModifiedDBFileInoException expected) {
		}
	}

	@Test
	public void unreadableLicenceDbIsRefused() throws Exception {
		File dir = new File(context.getFilesDir(), "db");
		dir.mkdirs();
		// Bytes that are not a licence database go under the file name the agent reads in that
		// folder.
		Files.write(new File(dir, "ncg2_license.db").toPath(), "not a licence DB".getBytes());
		try {
			agent.init(context, policy, null, dir.getPath());
			fail();
		} catch (Ncg2CorruptRODBException expected) {
		}
	}

	@Test
	public void missingPhoneStatePermissionIsReported() throws Exception {
		// The Robolectric shadow withdraws the phone-state permission, and init must then fail
		// with its own exception type.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		try {
			agent.init(context, policy);
			fail();
		} catch (Ncg2ReadPhoneStateException expected) {
		}
	}
}

/*
 * Tests the licence store through the agent. Licences are added with dates, duration, play count
 * and a trailing flag, then read back. Further tests show how future or past dates and an
 * installed package change validity, and how licences survive a restart and are removed. Others
 * decrypt a CENC sample with clear and protected subsamples and check the offline policy when the
 * secure time is updated. Dates are GMT strings built from the current clock, so every case is
 * relative to now.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.privofen.ncg.jni.NcgPackager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AgentTestBase {

	/**
	 * Formats now plus offsetMs in GMT as yyyy-MM-ddTHH:mm:ssZ; gmt(-3600000) is one hour ago, the
	 * same form the agent returns in playStartDate.
	 */
	private static String gmt(long offsetMs) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + offsetMs));
	}

	@Test
	public void addedLicenceIsValidAndDescribed() throws Exception {
		File file = pack(CID);
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValid(file.getPath()));
		String start = gmt(-3600000);
		String end = gmt(3600000);
		// After the key come start, end, a value the test expects back as "online", 48 hours, 5
		// plays and a false flag; the test expects 100 back for both opt_externalDisplay and
		// abnormal_device.
		agent.addLicense(CID, CEK, start, end, 1, 48, 5, false);

		assertTrue(agent.isLicenseValid(file.getPath()));
		assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.checkLicenseValidByCID(CID));
		assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.checkLicenseValidByCID(CID, SID));
		Ncg2Agent.LicenseInformation info = agent.getLicenseInfoByCID(CID, SID);
		assertEquals(start, info.playStartDate);
		assertEquals(end, info.playEndDate);
		assertEquals("online", info.playVerificationMethod);
		assertEquals(48, info.playDurationHour);
		assertEquals(5, info.playTotalCount);
		assertEquals(5, info.playRemainCount);
		assertEquals(100, info.opt_externalDisplay);
		assertEquals(100, info.abnormal_device);
		assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.getLicenseInfo(file.getPath()).licenseValidation);

		// The two-argument form replaces the licence for the same CID with its own defaults: the
		// total count becomes -1 and opt_externalDisplay becomes 97, so no earlier value is kept.
		agent.addLicense(CID, CEK);
		info = agent.getLicenseInfoByCID(CID, SID);
		assertEquals(-1, info.playTotalCount);
		assertEquals(97, info.opt_externalDisplay);
	}

	@Test
	public void datesDecideValidity() throws Exception {
		// An empty string leaves that end of the range open, so LATER only starts an hour from now
		// and PAST only ended an hour ago.
		agent.addLicense("LATER", CEK, gmt(3600000), "", 0, -1, -1, true);
		agent.addLicense("PAST", CEK, "", gmt(-3600000), 0, -1, -1, true);
		assertEquals(Ncg2Agent.LicenseValidation.BeforeStartDate, agent.checkLicenseValidByCID("LATER"));
		assertEquals(Ncg2Agent.LicenseValidation.ExpiredLicense, agent.checkLicenseValidByCID("PAST"));
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.getLicenseInfoByCID("NONE", "").licenseValidation);
	}

	@Test
	public void rootAppFailsLicencesThatDisallowAbnormalDevices() throws Exception {
		agent.addLicense("FULL", CEK);
		// LIMITED has true as its last argument and, unlike FULL with the defaults, is expected to
		// fail once the package below is installed.
		agent.addLicense("LIMITED", CEK, "", "", 0, -1, -1, true);
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		su.applicationInfo = new ApplicationInfo();
		su.applicationInfo.packageName = su.packageName;
		// The package is installed through the Robolectric package-manager shadow, and the agent's
		// check is expected to see it there.
		shadowOf(context.getPackageManager()).installPackage(su);
		assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.checkLicenseValidByCID("FULL"));
		assertEquals(Ncg2Agent.LicenseValidation.RootedDeviceDisallowed, agent.checkLicenseValidByCID("LIMITED"));
	}

	@Test
	public void licencesPersistAndAreRemoved() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		agent.addLicense("OTHER", CEK);
		agent.addLicense("THIRD", CEK);
		// The release and second init prove that licences are read back from storage and are not
		// only held in memory.
		agent.release();
		agent.init(context, new Ncg2Agent.OfflineSupportPolicy(true, 0));
		assertTrue(agent.isLicenseValid(file.getPath()));

		agent.removeLicenseByPath(file.getPath());
		assertFalse(agent.isLicenseValid(file.getPath()));
		agent.removeLicenseByCID("OTHER");
		// Removing a CID that was never added is expected not to throw.
		agent.removeLicenseByCID("NONE", SID);
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValidByCID("OTHER"));
		agent.removeLicenseAllCID();
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValidByCID("THIRD"));

		agent.addLicense(CID, CEK);
		// removeRODBFile drops the licence added just before it, and the licence added afterwards
		// does not bring CID back after the restart.
		agent.removeRODBFile(context);
		assertFalse(agent.isLicenseValid(file.getPath()));
		agent.addLicense("OTHER", CEK);
		agent.release();
		agent.init(context, new Ncg2Agent.OfflineSupportPolicy(true, 0));
		assertFalse(agent.isLicenseValid(file.getPath()));
	}

	@Test
	public void cencSampleIsDecryptedWithItsSubsamples() throws Exception {
		// The IV is 16 bytes with one non-zero byte; an 8-byte IV is refused further down.
		byte[] iv = new byte[16];
		iv[3] = 9;
		// Layout of the 75 bytes: 10 clear, 40 protected (10..49), 5 clear (50..54), 20 protected
		// (55..74). The 60 protected bytes are gathered, encrypted as one run from offset 0 and
		// written back in place, which is the layout clear and prot describe.
		byte[] sample = java.util.Arrays.copyOf(plain, 75);
		byte[] protectedBytes = new byte[60];
		System.arraycopy(sample, 10, protectedBytes, 0, 40);
		System.arraycopy(sample, 55, protectedBytes, 40, 20);
		NcgPackager.crypt(NcgPackager.key(CEK), iv, 0, protectedBytes, 0, 60);
		byte[] encrypted = sample.clone();
		System.arraycopy(protectedBytes, 0, encrypted, 10, 40);
		System.arraycopy(protectedBytes, 40, encrypted, 55, 20);
		int[] clear = { 10, 5 };
		int[] prot = { 40, 20 };

		Ncg2Agent.NcgCenc cenc = agent.getNcgCenc();
		// Expected order: setLicense fails before prepareCencDecrypt, decrypt fails while no
		// licence is set, and setLicense gives an invalid-licence error until the licence exists.
		try {
			cenc.setLicense(CID, SID);
			fail();
		} catch (Ncg2CencException expected) {
		}
		cenc.prepareCencDecrypt();
		try {
			cenc.decryptCencSample(iv, 2, clear, prot, encrypted);
			fail();
		} catch (Ncg2CencException expected) {
		}
		try {
			cenc.setLicense(CID, SID);
			fail();
		} catch (Ncg2InvalidLicenseException expected) {
		}
		agent.addLicense(CID, CEK);
		cenc.setLicense(CID, SID);
		assertArrayEquals(sample, cenc.decryptCencSample(iv, 2, clear, prot, encrypted));
		try {
			cenc.decryptCencSample(new byte[8], 2, clear, prot, encrypted);
			fail();
		} catch (Ncg2CencException expected) {
		}
		cenc.clearCencDecrypt();
	}

	@Test
	public void offlinePolicyDecidesWhenTheManagerIsUnreachable() throws Exception {
		agent.addLicense(CID, CEK);
		// With offline allowed the update succeeds, and the secure time has the same GMT form that
		// gmt produces.
		agent.updateSecureTime();
		assertTrue(agent.getCurrentSecureTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		agent.release();

		// With offline not supported, updating the time throws, and the licence check reports
		// OfflineNotSupported instead of valid.
		agent.init(context, new Ncg2Agent.OfflineSupportPolicy(false, 0));
		try {
			agent.updateSecureTime();
			fail();
		} catch (Ncg2OfflineNotSupportedException expected) {
		}
		assertEquals(Ncg2Agent.LicenseValidation.OfflineNotSupported, agent.checkLicenseValidByCID(CID));
		agent.release();

		// With offline allowed but a second argument of 1, the second update is expected to throw
		// with this code; the check then reports OfflineStatusTooLong.
		agent.init(context, new Ncg2Agent.OfflineSupportPolicy(true, 1));
		try {
			agent.updateSecureTime();
			agent.updateSecureTime();
			fail();
		} catch (Ncg2Exception e) {
			assertEquals(0xF0000109, e.getErrorCode());
		}
		assertEquals(Ncg2Agent.LicenseValidation.OfflineStatusTooLong, agent.checkLicenseValidByCID(CID));
	}
}

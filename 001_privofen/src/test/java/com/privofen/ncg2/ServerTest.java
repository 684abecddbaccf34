/*
 * Robolectric tests of the agent's network paths: secure time, licence requests by CID, token and
 * path, the custom channel, SDK-key downloads and serial authentication. Tests that need a server
 * call startServer first. It points the JVM's http.proxyHost and http.proxyPort at a local server,
 * so plain-HTTP requests to the example hosts reach it through those standard settings. The
 * asserts pin what that server answers: the app ID is refused, licence requests get 5003, the
 * custom channel gets 5001 and serial authentication gets 2001. The agent, CID, CEK, SID, pack and
 * context are inherited from AgentTestBase.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.privofen.ncg.jni.NcgPackager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AgentTestBase {
	private ServerStandIn server;

	/**
	 * dhOnly selects the server's licence mode. With true, the refusal message starts with "[DH]"
	 * instead of "[PKI]".
	 */
	private void startServer(boolean dhOnly) throws Exception {
		server = new ServerStandIn(dhOnly);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/**
	 * Clears the proxy properties before stopping the server. Otherwise a later test in the same
	 * JVM would still send its requests to the stopped server's port. server is null when the test
	 * never started one.
	 */
	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop();
	}

	@Test
	public void licenceManagerRefusesTheAppId() throws Exception {
		startServer(false);
		// The licence is added before the refused secure-time call. The assert on the following
		// lines then shows that the refusal, not a missing licence, decides the validation result.
		agent.addLicense(CID, CEK);
		try {
			agent.updateSecureTime();
			fail();
		} catch (Ncg2NotAuthorizedAppID expected) {
		}
		assertEquals(Ncg2Agent.LicenseValidation.NotAuthorizedAppID, agent.checkLicenseValidByCID(CID));
	}

	@Test
	public void licenceServerRefusesPkiRequestsByCidTokenAndPath() throws Exception {
		startServer(false);
		// The file is packed first only because acquireLicenseByPath and checkLicenseValid take
		// its path.
		File file = pack(CID);
		try {
			agent.acquireLicenseByCID(CID, "user", SID, "order", "http://license.example/pki");
			fail();
		} catch (Ncg2ServerResponseErrorException e) {
			assertEquals(5003, e.getServerErrorCode());
			// The exception carries the plain request body, so the test can check which identifier
			// was sent: the CID element here and the token element below.
			assertTrue(e.getRequestPlainData().contains("<cid>" + CID + "</cid>"));
			assertTrue(e.getMessage().startsWith("[PKI]"));
		}
		try {
			agent.acquireLicenseByToken(CID, "user", SID, "token-1", "http://license.example/token", false);
			fail();
		} catch (Ncg2ServerResponseErrorException e) {
			assertTrue(e.getRequestPlainData().contains("<token>token-1</token>"));
		}
		try {
			agent.acquireLicenseByPath(file.getPath(), "user", "order");
			fail();
		} catch (Ncg2ServerResponseErrorException e) {
			assertEquals(5003, e.getServerErrorCode());
		}
		// All three requests were refused, so no licence was stored for the packed file.
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValid(file.getPath()));
	}

	@Test
	public void pkiRefusedAsUnsupportedFallsBackToDh() throws Exception {
		startServer(true);
		try {
			// The extra true argument, together with a server started in dhOnly mode, is what
			// gives the "[DH]" message.
			agent.acquireLicenseByCID(CID, "user", SID, "order", "http://license.example/dh", true);
			fail();
		} catch (Ncg2ServerResponseErrorException e) {
			assertTrue(e.getMessage().startsWith("[DH]"));
			assertEquals(5003, e.getServerErrorCode());
		}
	}

	@Test
	public void unreachableLicenceServerIsAnHttpError() throws Exception {
		try {
			agent.acquireLicenseByCID(CID, "user", "order", "http://127.0.0.1:9/license");
			fail();
		} catch (Ncg2HttpException expected) {
		}
	}

	@Test
	public void customChannelAndSdkKeyDownloads() throws Exception {
		startServer(false);
		try {
			agent.sendCustomChannelRequest("http://license.example/custom", "<custom>hello</custom>");
			fail();
		} catch (Ncg2ServerResponseErrorException e) {
			assertEquals(5001, e.getServerErrorCode());
		}
		// Registers the encrypted text as the body for /sdk/data. The download goes through the
		// proxy and must decrypt back to the same plain string.
		server.serve("/sdk/data", NcgPackager.encryptForSdk("secret message").getBytes());
		assertEquals("secret message", agent.downloadAndDecryptByNcgSdkPrivateKey("http://license.example/sdk/data"));
	}

	@Test
	public void serialAuthenticationIsRefusedOrFailsBeforeAnyRequest() throws Exception {
		File file = pack(CID);
		// The model list does not contain this device's model, so the call must throw
		// Ncg2DeviceNotMatchedException. No server is running yet. Passing Build.MODEL afterwards
		// gets past that check, and the server's answer 2001 comes back as the return value.
		try {
			agent.serialAuthentication(context, new String[] { "no such model" }, file, "SERIAL-1");
			fail();
		} catch (Ncg2DeviceNotMatchedException expected) {
		}
		startServer(false);
		assertEquals(2001, agent.serialAuthentication(context, new String[] { Build.MODEL }, file, "SERIAL-1"));
	}
}

/*
 * Robolectric tests of agent settings: the log switch, the exceptional-event listener that
 * receives exceptions the agent raises, and an app-supplied HTTP callback that carries the core's
 * requests in place of the built-in client. Each test resets the listener or callback to null in a
 * finally block, so a failed assertion does not leave it installed on the agent.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AgentTestBase {

	@Test
	public void logSwitchesAndExceptionalEvents() throws Exception {
		agent.disableLog();
		assertFalse(agent.isEnabledLog());
		agent.enableLog();
		assertTrue(agent.isEnabledLog());

		final List<Exception> logged = new ArrayList<Exception>();
		// Only logException records anything. The test checks that the thrown exception is also
		// handed to the listener.
		agent.setExceptionalEventListener(new Ncg2Agent.NcgExceptionalEventListener() {
			public void log(String message) {
			}

			public void logException(Exception e) {
				logged.add(e);
			}
		});
		try {
			// The file's licence was never added, so opening it must throw
			// Ncg2InvalidLicenseException. assertSame then requires that the listener got that
			// very object first, not a copy.
			agent.createNcgFile().open(pack(CID).getPath());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			assertSame(e, logged.get(0));
		} finally {
			agent.setExceptionalEventListener(null);
		}
	}

	@Test
	public void appCallbackCarriesTheCoreHttp() throws Exception {
		final List<String> urls = new ArrayList<String>();
		// Records every text request's URL and answers it with a 503 NcgHttpRequestException. The
		// ranged variant returns null and the bytes variant returns an empty array.
		Ncg2Agent.HttpRequestCallback callback = new Ncg2Agent.HttpRequestCallback() {
			public String sendRequest(String url, String postBody) throws Ncg2Agent.NcgHttpRequestException {
				urls.add(url);
				throw new Ncg2Agent.NcgHttpRequestException(503, "Service Unavailable", "down");
			}

			public byte[] sendRequest(String url, String postBody, int rangeStart, int length) {
				return null;
			}

			public byte[] sendRequestResponseBytes(String url, String postBody) {
				return new byte[0];
			}
		};
		agent.setHttpRequestCallback(callback);
		try {
			assertSame(callback, agent.getHttpRequestCallback());
			// No exception is expected here, even though the callback throws. The only check is
			// that the licenseManager.do request went through the callback.
			agent.updateSecureTime();
			assertTrue(urls.contains("http://license.example/ri/licenseManager.do"));
			try {
				// The SDK download goes through the same callback, and its 503 must surface as
				// Ncg2HttpException.
				agent.downloadAndDecryptByNcgSdkPrivateKey("http://license.example/sdk/data");
				fail();
			} catch (Ncg2HttpException expected) {
			}
			assertTrue(urls.contains("http://license.example/sdk/data"));
			// Reaches the agent's internal httpCallback through the NcgAgentImpl cast. When the
			// app's ranged sendRequest returns null, sendRequestWithOptions must give an empty
			// string.
			assertEquals("", ((NcgAgentImpl) agent).httpCallback.sendRequestWithOptions("http://license.example/range", "", 0, 16));
		} finally {
			agent.setHttpRequestCallback(null);
		}
	}
}

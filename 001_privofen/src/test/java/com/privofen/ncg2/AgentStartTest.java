package com.privofen.ncg2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentStartTest {

	@Test
	public void initRefusesNullContextOrPolicy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
		try {
			agent.init(context, null);
			fail();
		} catch (Ncg2Exception e) {
			assertTrue(e.getMessage().contains("policy == null"));
		}
		try {
			agent.init(null, new Ncg2Agent.OfflineSupportPolicy(true, 0));
			fail();
		} catch (Ncg2Exception e) {
			assertTrue(e.getMessage().contains("context == null"));
		}
		assertFalse(agent.isInitialized());
	}
}

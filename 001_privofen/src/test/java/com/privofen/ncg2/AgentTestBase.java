/*
 * Base class for tests that need a running agent. Before each test it takes the factory's agent
 * and starts it with offline support. It then fills 5000 bytes from a Random seeded with 7, so the
 * content is the same on every run. pack writes that content as <cid>.ncg in the files folder, and
 * the agent is released after each test.
 */
package com.privofen.ncg2;

import android.content.Context;

import com.privofen.ncg.jni.NcgPackager;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the agent on a Robolectric context over the core's stand-in, and packs content for it. */
public abstract class AgentTestBase {
	static final String CID = "TESTCID0001";
	static final String SID = "SITE";
	static final String CEK = "test-content-key";
	static final String URL = "http://license.example/license";

	protected Context context;
	protected Ncg2Agent agent;
	protected byte[] plain;

	@Before
	public void startAgent() throws Exception {
		context = RuntimeEnvironment.getApplication();
		agent = Ncg2SdkFactory.getNcgAgentInstance();
		agent.init(context, new Ncg2Agent.OfflineSupportPolicy(true, 0));
		// Subclasses may replace plain before calling pack, because pack reads the field when it
		// is called.
		plain = new byte[5000];
		new Random(7).nextBytes(plain);
	}

	@After
	public void releaseAgent() {
		agent.release();
	}

	protected File pack(String cid) throws Exception {
		File file = new File(context.getFilesDir(), cid + ".ncg");
		NcgPackager.pack(file, plain, cid, SID, URL, CEK);
		return file;
	}
}

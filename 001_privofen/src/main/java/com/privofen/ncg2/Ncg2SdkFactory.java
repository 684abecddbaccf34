/*
 * Returns whatever NcgAgentImpl.getInstance() gives, typed as Ncg2Agent.
 */
package com.privofen.ncg2;

/**
 * Where an app gets the NCG2 agent.
 */
public class Ncg2SdkFactory {
	public static Ncg2Agent getNcgAgentInstance() {
		return NcgAgentImpl.getInstance();
	}
}

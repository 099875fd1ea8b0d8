package com.tencent.external.tmassistantsdk;

/** The second version of the store app check; it answers as the first. */
public class TMAssistantCallYYB_V2 extends TMAssistantCallYYB_V1 {

	private static TMAssistantCallYYB_V2 instance;

	public static synchronized TMAssistantCallYYB_V2 getInstance() {
		if (instance == null) {
			instance = new TMAssistantCallYYB_V2();
		}
		return instance;
	}
}

package com.valriza;

import com.valriza.framework.CocosInterface;

public class GlobalInfo {
	private final ValriZaApi api;

	/**
	 * Throws ClassCastException unless ccInc is a ValriZaApi.
	 */
	public GlobalInfo(CocosInterface ccInc) {
		api = (ValriZaApi)ccInc;
	}
	
	public String getUID() {
		return api.getUid();
	}
	
	public String getSDKSig() {
		return "255";
	}
	
	public String getUIDGenTime() {
		return api.getUidGenTime();
	}

}

package com.valriza;

/**
 * Callbacks for the start and end of SDK init, and for exit.
 */
public interface ValriZaCallback {
	public void onInitStart();

	public void onInitFinished();

	public void onExit();
}

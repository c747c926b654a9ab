package com.valriza;

/**
 * The cell a SIM is camped on.
 */
class LocationServiceMainCell {
	public int lac = -1;

	public int cid = -1;

	@Override
	public String toString() {
		return "[lac: " + lac + ", cid: " + cid + "]";
	}
}

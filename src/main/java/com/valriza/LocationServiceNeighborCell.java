package com.valriza;

/**
 * A neighbouring cell seen by a SIM.
 */
class LocationServiceNeighborCell {
	public int cid = -1;

	public int rssi = -1;

	@Override
	public String toString() {
		return "[cid: " + cid + ", rssi: " + rssi + "]";
	}
}

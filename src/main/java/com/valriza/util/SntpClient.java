package com.valriza.util;

import android.os.SystemClock;

import com.valriza.LogTag;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client (RFC 4330) over UDP. After a successful requestTime, getNtpTime() is the
 * server's time at the moment SystemClock.elapsedRealtime() was getNtpTimeReference().
 */
public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_VERSION = 3;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_MODE_SERVER = 4;
	private static final int NTP_MODE_BROADCAST = 5;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	/** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private long mNtpTime;
	private long mNtpTimeReference;

	/**
	 * Asks host for the time, waiting at most timeout ms for the answer. False on any failure,
	 * an unresolvable host included.
	 */
	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			// Leap indicator 0, version 3 in bits 3-5 and mode 3 in bits 0-2, giving 0x1B.
			buffer[0] = (byte) (NTP_VERSION << 3 | NTP_MODE_CLIENT);

			// Wall time fills the NTP timestamps and elapsedRealtime measures durations, so a
			// clock change during the round trip does not skew the result.
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			// The copy is needed because receive overwrites buffer with the answer.
			byte[] request = buffer.clone();
			socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			// Response wall time comes from the monotonic delta, not from a second
			// currentTimeMillis read.
			long responseTime = requestTime + (responseTicks - requestTicks);

			// Mode is the low 3 bits. Stratum 0 is an unsynchronized or kiss-o'-death reply, and
			// values above 15 are invalid.
			int mode = buffer[0] & 0x7;
			int stratum = buffer[1] & 0xff;
			// A short reply would leave request bytes in buffer, so it is rejected before any
			// field is trusted.
			if (response.getLength() < NTP_PACKET_SIZE
					|| (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
					|| stratum < 1 || stratum > 15) {
				LogTag.warn("SNTP bad answer from %s: mode=%d stratum=%d", host, mode, stratum);
				return false;
			}
			// The server echoes our transmit timestamp as the originate timestamp.
			for (int i = 0; i < 8; i++) {
				if (buffer[ORIGINATE_TIME_OFFSET + i] != request[TRANSMIT_TIME_OFFSET + i]) {
					LogTag.warn("SNTP answer from %s does not match the request", host);
					return false;
				}
			}
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// Offset is ((T2-T1)+(T3-T4))/2. For example, T1=1000, T2=1600, T3=1610, T4=1030 gives
			// (600+580)/2 = 590 ms.
			long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;

			// This is server time at responseTicks; callers add the ticks elapsed since then.
			mNtpTime = responseTime + clockOffset;
			mNtpTimeReference = responseTicks;
			return true;
		} catch (Exception e) {
			LogTag.warn("SNTP request to %s failed: %s", host, e);
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	private static long read32(byte[] buffer, int offset) {
		// Only the first byte needs the long cast, so values above 0x7fffffff stay positive. The
		// lower shifts never reach the int sign bit.
		return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
				| ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
	}

	/** NTP timestamp (seconds since 1900 and 32-bit fraction) to Java ms. */
	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// fraction is below 2^32, so fraction*1000 fits in a long. For example, 0x80000000 becomes
		// 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + ((fraction * 1000L) >>> 32);
	}

	/** Java ms to NTP timestamp. */
	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long millis = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) seconds;
		// millis is below 1000, so the shift fits. For example, 500 ms gives 0x80000000.
		long fraction = (millis << 32) / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		buffer[offset] = (byte) fraction;
	}
}

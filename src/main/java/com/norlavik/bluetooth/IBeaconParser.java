package com.norlavik.bluetooth;

import com.google.common.primitives.Longs;
import com.google.common.primitives.Shorts;

import java.util.Arrays;
import java.util.UUID;

public class IBeaconParser {
	static class IBeacon {
		String uuid;
		int major;
		int minor;
		int txPower;
	}

	// manufacturer data prefix that marks an iBeacon advertisement
	private static final byte[] prefix = new byte[] {
			(byte) 0x4c, (byte) 0x00, (byte) 0x02, (byte) 0x15,
	};
	private static int offset = 5;

	public static IBeacon parse(byte[] scanData) {
		// Bytes 5 to 8 must equal the prefix. Short records are zero-filled to 30 bytes, so
		// records shorter than 30 bytes give zero fields.
		scanData = Arrays.copyOf(scanData, Math.max(scanData.length, 30));
		if (!Arrays.equals(Arrays.copyOfRange(scanData, offset, 9), prefix)) {
			return null;
		}

		IBeacon iBeacon = new IBeacon();
		{
			// UUID is bytes 9 to 24, big-endian, high half first.
			long msb = Longs.fromByteArray(Arrays.copyOfRange(scanData, offset + 4, offset + 12));
			long lsb = Longs.fromByteArray(Arrays.copyOfRange(scanData, offset + 12, offset + 20));
			iBeacon.uuid = new UUID(msb, lsb).toString();
		}

		{
			int major = Shorts.fromByteArray(Arrays.copyOfRange(scanData, offset + 20, offset + 22));
			// Reads a signed short and lifts it to 0..65535, e.g. 0xFFFF reads as -1 and becomes
			// 65535.
			iBeacon.major = major >= 0 ? major : (0x10000 + major);
		}

		{
			int minor = Shorts.fromByteArray(Arrays.copyOfRange(scanData, offset + 22, offset + 24));
			iBeacon.minor = minor >= 0 ? minor : (0x10000 + minor);
		}

		iBeacon.txPower = scanData[offset + 24]; // this one is signed
		return iBeacon;
	}

}

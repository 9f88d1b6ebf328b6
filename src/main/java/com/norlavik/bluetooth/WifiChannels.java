package com.norlavik.bluetooth;

/**
 * This is a class to help converting wifi channel frequencies to channels.
 * 
 * Frequencies without a known channel are mapped to 0, so there is always a
 * valid value.
 */
public class WifiChannels {
	/**
	 * 2.4 GHz channels 1 to 13 lie 5 MHz apart from 2412, so 2437 gives 6. 2484 is channel 14,
	 * outside that spacing. Only four 5 GHz frequencies map, and any other value gives 0.
	 */
	public static int frequencyToChannel(final int frequency) {
		final int channel;

		switch (frequency) {
		case 2412:
			channel = 1;
			break;
		case 2417:
			channel = 2;
			break;
		case 2422:
			channel = 3;
			break;
		case 2427:
			channel = 4;
			break;
		case 2432:
			channel = 5;
			break;
		case 2437:
			channel = 6;
			break;
		case 2442:
			channel = 7;
			break;
		case 2447:
			channel = 8;
			break;
		case 2452:
			channel = 9;
			break;
		case 2457:
			channel = 10;
			break;
		case 2462:
			channel = 11;
			break;
		case 2467:
			channel = 12;
			break;
		case 2472:
			channel = 13;
			break;
		case 2484:
			channel = 14;
			break;

		case 5180:
			channel = 36;
			break;
		case 5240:
			channel = 48;
			break;
		case 5260:
			channel = 52;
			break;
		case 5280:
			channel = 56;
			break;
		default:
			channel = 0;
			break;
		}
		return channel;
	}

}

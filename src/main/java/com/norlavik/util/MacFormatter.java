/*
 * Formats the low 48 bits of a long as six colon-separated, two-digit lowercase hex bytes, most
 * significant first; e.g. 0x0A0B0C0D0E0F gives "0a:0b:0c:0d:0e:0f", and any set upper bit throws.
 */
package com.norlavik.util;

public class MacFormatter {
	public static String toMacString(final long bssidAsLong) {
		final long mask = 0xffffffffffffL;
		if((bssidAsLong & (~mask)) != 0)
			throw new IllegalArgumentException("bssidAsLong (2most significant bytes have to be zero) "+bssidAsLong);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<6;i++){
			final long mask2 = 0xffL;
			final long shift = (6-i-1)*8;
			final long temp = ((bssidAsLong>>>shift) & mask2);
			if(temp < 16)
				sb.append('0');
			
			sb.append(Long.toHexString(temp));
			if(i != 5)
				sb.append(':');

				
		}
		return sb.toString();
	}
}

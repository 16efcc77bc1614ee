// Stand-in for the Ision CTI library helper com.obroro.util.Types: packs a digit string as BCD.
package com.obroro.util;

public class Types {

	/**
	 * Two digits per byte, high nibble first; an odd length is padded with 0xF.
	 */
	public static byte[] stringToBcd(String digits) {
		String s = digits == null ? "" : digits;
		byte[] bcd = new byte[(s.length() + 1) / 2];
		for (int i = 0; i < s.length(); i++) {
			int d = Character.digit(s.charAt(i), 10);
			if (d < 0) {
				throw new IllegalArgumentException("Not a digit: " + s.charAt(i));
			}
			bcd[i / 2] |= (byte) (i % 2 == 0 ? d << 4 : d);
		}
		if (s.length() % 2 == 1) {
			bcd[bcd.length - 1] |= 0x0F;
		}
		return bcd;
	}
}

/*
 * Turns a three-part dotted version into an integer: "2.3.15" gives 2*1000 + 3*100 + 15 = 2315.
 */
package com.obroro.apphost.util;

public class JIsionUtils {

	public static Integer parseVersionToInteger(String version) {
		String[] splited = version.split("\\.");
		return Integer.parseInt(splited[0]) * 1000 + Integer.parseInt(splited[1]) * 100 + Integer.parseInt(splited[2]);
	}
}

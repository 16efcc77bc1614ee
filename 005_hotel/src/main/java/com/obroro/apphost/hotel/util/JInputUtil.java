/*
 * Expands a string of numbers and dash ranges separated by commas into a list of single number
 * strings, keeping input order and duplicates.
 */
package com.obroro.apphost.hotel.util;

import java.util.ArrayList;
import java.util.List;

public class JInputUtil {

	/**
	 * Accepts one to twenty digits followed by any mix of -digits and ,digits groups, with no
	 * spaces, e.g. "101-103,105".
	 */
	private static final String INPUT_PATTERN = "\\d{1,20}((-\\d{1,20})|(,\\d{1,20})?)+";

	public static List<String> parseInputToSet(String input) throws IllegalArgumentException {

		// A null input throws NullPointerException here; a non-matching one throws
		// IllegalArgumentException.
		if (!input.matches(INPUT_PATTERN)) {
			throw new IllegalArgumentException("String fora do padrão: " + INPUT_PATTERN);
		}

		input = input.replaceAll("\\s+", "").replaceAll("[^\\d,-]", "").trim();

		List<String> numbers = new ArrayList<String>();

		for (String part : input.split(",")) {
			if (!part.contains("-")) {
				numbers.add(part.trim());
			} else {
				// e.g. "101-103,105" gives 101, 102, 103, 105.
				numbers.addAll(parseIntervalToSet(part));
			}
		}

		return numbers;
	}

	private static List<String> parseIntervalToSet(String interval) {

		List<String> numbers = new ArrayList<String>();

		// Only the first two dash-separated values are used; values beyond int range throw
		// NumberFormatException, and a start above the end yields nothing.
		int start = Integer.parseInt(interval.split("-")[0].trim());
		int end = Integer.parseInt(interval.split("-")[1].trim());

		while (start <= end) {
			// A leading zero on the range prefixes each output with one "0", e.g. "08-09" gives
			// "08", "09".
			if (interval.startsWith("0")) {
				numbers.add("0" + String.valueOf(start++));
			} else {
				numbers.add(String.valueOf(start++));
			}
		}

		return numbers;
	}

}

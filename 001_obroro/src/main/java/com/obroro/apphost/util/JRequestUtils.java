/*
 * Static helpers behind the list screens and the CDR buffer.
 */
package com.obroro.apphost.util;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.entity.JBufferCdr;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class JRequestUtils {

	/**
	 * Request parameters with their first value, to echo the filters back to the page.
	 */
	public static Map<String, String> getQueryParams(HttpServletRequest request) {
		Map<String, String> params = new LinkedHashMap<>();
		// Keeps only the first value of each parameter, in the request's order. An empty value
		// array becomes an empty string.
		request.getParameterMap().forEach((key, values) -> params.put(key, values.length > 0 ? values[0] : ""));
		return params;
	}

	/**
	 * The filters as a query string without "page", so page links can append their own.
	 */
	public static String getQueryParamsAsString(HttpServletRequest request) {
		// Drops page and URL-encodes each pair in UTF-8, so room=101, q=a b, page=3 gives
		// room=101&q=a+b.
		return getQueryParams(request).entrySet().stream()
				.filter(e -> !"page".equals(e.getKey()))
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}

	public static JCDRDto processBufferCdrToCdrDto(JBufferCdr buffer) {
		// Uses a new Gson per call. JSON keys with no matching JCDRDto field are ignored.
		return new Gson().fromJson(buffer.getCdr(), JCDRDto.class);
	}
}

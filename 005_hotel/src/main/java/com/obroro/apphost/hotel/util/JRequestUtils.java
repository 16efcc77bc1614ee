/*
 * Rebuilds a request's query parameters for list screens, either as a map or as a re-encoded query
 * string without page.
 */
package com.obroro.apphost.hotel.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Parâmetros da query das telas de listagem, para manter os filtros na paginação.
 */
public class JRequestUtils {

	/**
	 * Cada parâmetro com o seu primeiro valor, ex.: number=101 vira "number" -> "101".
	 */
	public static Map<String, ?> getQueryParams(HttpServletRequest request) {
		Map<String, String> params = new LinkedHashMap<>();
		// Only the first value of a repeated parameter is kept, and an empty value array becomes
		// an empty string.
		request.getParameterMap().forEach((key, value) -> params.put(key, value.length > 0 ? value[0] : ""));
		return params;
	}

	/**
	 * Os parâmetros sem "page", em formato de query, ex.: "number=101&limit=10".
	 */
	public static String getQueryParamsAsString(HttpServletRequest request) {
		// Every value of a repeated key is kept and URL-encoded as UTF-8, while keys are not
		// encoded; tag=a b and tag=c give "tag=a+b&tag=c".
		return request.getParameterMap().entrySet().stream()
				.filter(e -> !e.getKey().equals("page"))
				.flatMap(e -> java.util.Arrays.stream(e.getValue())
						.map(v -> e.getKey() + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8)))
				.collect(Collectors.joining("&"));
	}
}

/*
 * Spring bean whose two methods share one step: getQueryParams builds the filter map, and
 * getQueryParamsAsString encodes that same map. Both therefore always leave out page.
 */
package com.obroro.apphost.integrator.view;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * Filter parameters of the list screens, given back to the page and to its paging links.
 */
@Component
public class JRequestUtils {

    /**
     * Each request parameter (first value) under its own name, except the page number.
     */
    public Map<String, Object> getQueryParams(HttpServletRequest request) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Order follows getParameterMap, and only the first value is kept. A null or empty value
        // array gives an empty string.
        request.getParameterMap().forEach((key, value) -> {
            if (!"page".equals(key)) {
                params.put(key, value != null && value.length > 0 ? value[0] : "");
            }
        });
        return params;
    }

    /**
     * The same parameters as a URL query string, e.g. "room=101&level=ERROR".
     */
    public String getQueryParamsAsString(HttpServletRequest request) {
        // UTF-8 encoding turns spaces into plus signs, so level=ERROR and room=Sala 1 give
        // level=ERROR&room=Sala+1.
        return getQueryParams(request).entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }
}

/*
 * Adds constructors to the shared response type for an error alone, data alone, or data with one
 * error added to the inherited list.
 */
package com.obroro.apphost.hotel.service;

/**
 * Resposta da API REST do guest center: {@code data} e a lista {@code errors}.
 */
public class JResponse<T> extends com.obroro.apphost.commons.api.response.JResponse<T> {

	public JResponse(String error) {
		getErrors().add(error);
	}

	public JResponse(T data) {
		setData(data);
	}

	public JResponse(T data, String error) {
		setData(data);
		getErrors().add(error);
	}
}

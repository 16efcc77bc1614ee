/*
 * Gson needs the full type, such as JPage<JCdrDto>, to build typed content items.
 */
package com.obroro.apphost.entity;

import java.util.List;

/**
 * One page of a Flux API list, as Gson reads it.
 */
public class JPage<T> {

	private List<T> content;
	private int totalPages;

	public List<T> getContent() {
		return content;
	}

	public int getTotalPages() {
		return totalPages;
	}
}

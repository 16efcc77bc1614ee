// Stand-in for the Ision CTI library (com.obroro.mvccti): one protocol message, a command and its fields.
package com.obroro.mvccti;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Wire form: one line, the command then each field, tab separated, every field URL-encoded.
 */
public class MensagemCTI {

	private final String comando;
	private final String[] campos;

	public MensagemCTI(String comando, Object... campos) {
		this.comando = comando;
		this.campos = Arrays.stream(campos).map(String::valueOf).toArray(String[]::new);
	}

	public String getComando() {
		return comando;
	}

	public String[] getCampos() {
		return campos;
	}

	public String toLine() {
		StringBuilder sb = new StringBuilder(comando);
		for (String c : campos) {
			sb.append('\t').append(URLEncoder.encode(c, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public static MensagemCTI parse(String line) {
		String[] parts = line.split("\t", -1);
		String[] campos = new String[parts.length - 1];
		for (int i = 1; i < parts.length; i++) {
			campos[i - 1] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
		}
		return new MensagemCTI(parts[0], (Object[]) campos);
	}

	@Override
	public String toString() {
		return comando + Arrays.toString(campos);
	}
}

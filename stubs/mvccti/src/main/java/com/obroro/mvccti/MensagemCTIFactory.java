// Stand-in for the Ision CTI library (com.obroro.mvccti): builds the messages the integrator sends.
package com.obroro.mvccti;

import com.obroro.sistema256.enums.TipoLicenca;
import com.obroro.sistema256.enums.TipoServico;

public class MensagemCTIFactory {

	public static MensagemCTI slogin(int id, boolean login, TipoServico servico, String usuario, byte[] senhaBcd, String host) {
		StringBuilder hex = new StringBuilder();
		for (byte b : senhaBcd) {
			hex.append(String.format("%02x", b));
		}
		return new MensagemCTI("SLOGIN", id, login, servico, usuario, hex, host);
	}

	public static MensagemCTI enqEstado(int id) {
		return new MensagemCTI("ENQESTADO", id);
	}

	public static MensagemCTI getParamPessoais(int id, int revisao, String filtro) {
		return new MensagemCTI("GETPARAM", id, revisao, filtro);
	}

	public static MensagemCTI getLicenca(int id, TipoLicenca tipo, int qtd) {
		return new MensagemCTI("GETLICENCA", id, tipo, qtd);
	}

	public static MensagemCTI quitLicenca(int id, TipoLicenca tipo, int qtd) {
		return new MensagemCTI("QUITLICENCA", id, tipo, qtd);
	}

	public static MensagemCTI atzParamPessoais(int id, int idElemento, String mascara, String senha, String usuarioEmail,
			String dominio, String nome) {
		return new MensagemCTI("ATZPARAM", id, idElemento, mascara, senha, usuarioEmail, dominio, nome);
	}

	public static MensagemCTI enqAtual(int id) {
		return new MensagemCTI("ENQATUAL", id);
	}

	public static MensagemCTI checkInOut(int id, int idSessao, String ramal, String comando) {
		return new MensagemCTI("CHECKINOUT", id, idSessao, ramal, comando);
	}

	public static MensagemCTI sinalizacv(int id, int revisao, int idElemento, int novasMensagens) {
		return new MensagemCTI("SINALIZACV", id, revisao, idElemento, novasMensagens);
	}

	public static MensagemCTI confBilhe(int id, boolean ok, int seq, int reservado) {
		return new MensagemCTI("CONFBILHE", id, ok, seq, reservado);
	}

	public static MensagemCTI enqId(int id, String ramal) {
		return new MensagemCTI("ENQID", id, ramal);
	}
}

// Stand-in for the Ision CTI library (com.obroro.mvccti): replies of the PBX, no-op by default.
package com.obroro.mvccti;

import com.obroro.sistema256.enums.CodigoResposta;
import com.obroro.sistema256.enums.Familia;
import com.obroro.sistema256.enums.RetornoLicenca;
import com.obroro.sistema256.enums.TipoElemento;
import com.obroro.sistema256.enums.TipoLicenca;
import com.obroro.sistema256.enums.TipoLigacao;
import com.obroro.sistema256.enums.TipoNatureza;

public class MensagemAdapter {

	public void bilhete(int ctiEntity, int seq, int idOrig, long aDateTime, long cDateTime, TipoLigacao tipoLigacao,
			int duracao, int dttubem, int tatendimento, int tespera, int rota, String numeroDiscado, String bina,
			String ramalTransf, String senha, String linha, int reserved, long tStamp, String lossRate, int jitterIndex,
			long trackerSSRC, String nome, String email) {
	}

	public void licenca(int seq, TipoLicenca tipo, RetornoLicenca retorno, long id, TipoLicenca tipoPedido, int qtd,
			String validade, int saldo, int originador, long dataHora, int intervaloReteste, int intervaloPadrao,
			String extra) {
	}

	public void paramPessoais(int ctiEntity, CodigoResposta ocorrencia, int idElemento, String ramal, String senha,
			String email, String dominio, String nome, TipoNatureza tipoNatureza, TipoElemento tipoElemento, int revisao,
			String usuarioEmail, String dominioEmail) {
	}

	public void checkAck(int seq, int id, boolean ok) {
	}

	public void atual(int ctiEntity, int major, int minor, int release, int subRelease, int occurrence, int tipoCPU,
			Familia familia, int versaoCentral, String identificaCentral, String revision, long dataCompilacao,
			long janelaBase, int qualidadeVideo) {
	}
}

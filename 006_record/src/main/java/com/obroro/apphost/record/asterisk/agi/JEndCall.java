/*
 * Runs as a FastAGI script at the end of a call. It reads CDR and channel variables from the
 * current AGI session into a JCDRDto, then either keeps or discards the call's data. For an
 * answered call, the DTO is written as JSON into the recording spool under the linked ID. It is
 * then posted to the CDR REST service after the route digit is stripped from the destination. For
 * any other call, the recording files for that linked ID are deleted. Service beans are fetched
 * from JMain's Spring context on each request, and NoOp executions mark each stage in the dialplan
 * output.
 */
package com.obroro.apphost.record.asterisk.agi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.record.JMain;
import com.obroro.apphost.record.services.impl.JRoutesService;
import com.obroro.apphostcdrclient.service.impl.JCdrService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

import retrofit2.Response;

public class JEndCall extends BaseAgiScript {
	private final Logger LOGGER = LoggerFactory.getLogger(JEndCall.class);
	/**
	 * Both fields are reassigned at the start of every request in service(), and
	 * sendCdrAsteriskToRestCdr reads them after that.
	 */
	private JCdrService cdrService;
	private JRoutesService routesService;

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {
		try {
			exec("NoOp", new String[] { "Iniciada execução da AGI" });
			// Iniciando objetos de Negocio
			cdrService = JMain.ctx.getBean(JCdrService.class);
			routesService = JMain.ctx.getBean(JRoutesService.class);

			JCDRDto dto = getObjectTraceRec();
			// Only the exact status ANSWER counts as answered; a null status or any other value,
			// such as BUSY or NOANSWER, goes to the delete branch.
			if (dto.getDisposition() != null && dto.getDisposition().equals("ANSWER")) {
				saveToJson(dto);
				sendCdrAsteriskToRestCdr(dto);
			} else {
				// File.delete returns false for a file that does not exist and the result is
				// ignored, so a missing .json, .gsm or .mp3 file is not an error.
				new File("/var/spool/asterisk/recording/" + dto.getLinkedId() + ".json").delete();
				new File("/var/spool/asterisk/recording/" + dto.getLinkedId() + ".gsm").delete();
				new File("/var/spool/asterisk/recording/" + dto.getLinkedId() + ".mp3").delete();
			}
		} catch (AgiException | BeansException ex) {
			exec("NoOp", new String[] { "Ocorreu um erro inesperado na AGI" });
			LOGGER.error("Erro na AGI", ex);
		} finally {
			exec("NoOp", new String[] { "Execução da AGI finalizada" });
		}
	}

	public void saveToJson(JCDRDto dto) throws AgiException {
		try {
			exec("NoOp", new String[] { "Salvando arquivo json" });
			File fileRecJson = new File("/var/spool/asterisk/recording/" + dto.getLinkedId() + ".json");
			// Files.write with default options creates or truncates the target, so a JSON file
			// left by an earlier run is overwritten rather than appended to.
			if (!fileRecJson.exists()) {
				fileRecJson.createNewFile();
			}
			// Transforma o Objeto em uma String JSON
			String traceRecJsonStrs = new ObjectMapper().writeValueAsString(dto);
			// getBytes uses the platform default charset, which decides the encoding of the JSON
			// file.
			byte[] strJosnBytes = traceRecJsonStrs.getBytes();
			Files.write(fileRecJson.toPath(), strJosnBytes);

			exec("NoOp", new String[] { "Arquivo json salvo com sucesso" });
		} catch (IOException ex) {
			exec("NoOp", new String[] { "Erro ao salver arquivo json" });
			LOGGER.error(ex.getLocalizedMessage(), ex);
		}
	}

	public JCDRDto getObjectTraceRec() throws AgiException {
		JCDRDto cdrAstDto = new JCDRDto();
		// Each getVariable is a separate AGI round trip; the date fields are stored as the raw
		// strings Asterisk returns.
		cdrAstDto.setDateStart(getVariable("CDR(start)"));
		cdrAstDto.setDateAnswer(getVariable("CDR(answer)"));
		cdrAstDto.setDateEnd(getVariable("CDR(end)"));
		cdrAstDto.setLinkedId(getVariable("CHANNEL(linkedid)"));
		// TYPE_CALL is set by the dialplan; if the mapping yields null, sendCdrAsteriskToRestCdr
		// skips the route-digit stripping.
		cdrAstDto.setTicketType(ETicketType.valueOfTypeAsterisk(getVariable("TYPE_CALL")));
		cdrAstDto.setClid(getVariable("CDR(clid)"));
		cdrAstDto.setSource(getVariable("CALLERID(name)"));
		cdrAstDto.setDestination(getVariable("CDR(dst)"));
		cdrAstDto.setContext(getVariable("CDR(dcontext)"));
		cdrAstDto.setPeerSrc(getVariable("CDR(src)"));
		cdrAstDto.setPeerDst(getVariable("PEER"));
		// An unset or empty duration leaves the field unset. Integer.valueOf throws
		// NumberFormatException on a non-numeric duration.
		// service() does not catch it, so it propagates after the finally NoOp runs.
		String duration = getVariable("CDR(duration)");
		if (duration != null && !duration.isEmpty()) {
			cdrAstDto.setDuration(Integer.valueOf(duration));
		}
		// Disposition is taken from DIALSTATUS rather than a CDR field, and that is the value
		// service() compares with ANSWER.
		cdrAstDto.setDisposition(getVariable("DIALSTATUS"));
		return cdrAstDto;
	}

	/**
	 * Envia as informações da central para o cdr
	 * 
	 * @param dto
	 * @throws AgiException
	 */
	private void sendCdrAsteriskToRestCdr(JCDRDto dto) throws AgiException {
		try {
			exec("NoOp", new String[] { "Enviando CDR para AppHostCDR" + dto.toString() });
			// Stripping applies only when the ticket type is known and is not ORIGINATED and the
			// source peer is non-empty; every other call keeps its destination as dialed.
			if (routesService != null && dto.getTicketType() != null
					&& !dto.getTicketType().equals(ETicketType.ORIGINATED) && dto.getPeerSrc() != null
					&& !dto.getPeerSrc().isEmpty()) {
				// recupera o digito da rota pelo tronco
				String digit = routesService.getDigitByTrunk(dto.getPeerSrc());

				// Verifica se o digito de rota prefixado está no inicio da string de CDR
				if (dto.getDestination() != null && dto.getDestination().startsWith(digit)) {
					// captura a string
					String destination = dto.getDestination();
					// remove o digito de rota
					destination = destination.replaceFirst(digit, "");
					// seta novamente no objeto
					dto.setDestination(destination);
				}
			}
			// Chamada de serviço rest cdr
			Response<Boolean> response = cdrService.postCdrAsterisk(dto);
			if (response.isSuccessful()) {
				exec("NoOp", new String[] { "CDR enviado para AppHostCDR com sucesso" });
			} else {
				// A non-successful response becomes an IOException carrying the error body, so it
				// is handled by the same catch as transport failures, and neither path rethrows.
				throw new IOException(response.errorBody().string());
			}
		} catch (IOException | AgiException ex) {
			exec("NoOp", new String[] { "Erro ao enviar CDR para AppHostCDR" });
			LOGGER.error(ex.getLocalizedMessage(), ex);
		}
	}
}

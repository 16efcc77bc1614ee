package com.obroro.apphost.service;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.entity.JIntegrationLog;
import com.obroro.apphost.repository.IIntegrationLogRepository;

import java.util.Date;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

/**
 * Service para logar eventos.
 *
 */
@Service
public class JIntegrationLogService {

	@Autowired
	private IIntegrationLogRepository repository;


    /**
     * Gravar evento de informação
     *
     * @param typeEvent - Tipo do evento
     * @param data - objeto serializavel que contém as informações
     * @param eventType - Tipo do evento se foi enviado ou recebido
     * @param extension - ramal envolvido na ação
     */
    public void info(EIntegrationLog typeEvent, Object data, EEventType eventType, String extension) {
        // data is serialised to JSON with a new Gson on each call and stored at INFO level.
        log(typeEvent, new Gson().toJson(data), ELevel.INFO, eventType, extension);
    }

    /**
     * Shortcut that fixes the direction to RECEIVED.
     */
    public void receivedInfo(EIntegrationLog typeEvent, Object data, String extension) {
        info(typeEvent, data, EEventType.RECEIVED, extension);
    }

    /**
     * Shortcut that fixes the direction to SENT.
     */
    public void sentInfo(EIntegrationLog typeEvent, Object data, String extension) {
        info(typeEvent, data, EEventType.SENT, extension);
    }

    /**
     * Método para criar um evento a ser logado
     *
     * @param typeEvent - Tipo do evento
     * @param message - a messagem do evento
     * @param level - level do evento
     * @param eventType - Tipo do evento se foi enviado ou recebido
     * @param extension - ramal envolvido na ação
     */
    private void log(EIntegrationLog typeEvent, String message, ELevel level, EEventType eventType,
        String extension) {
        repository.save(new JIntegrationLog(typeEvent, message, level, eventType, extension));
    }

    /**
     * Variant where the caller supplies the event date.
     */
    public void log(EIntegrationLog typeEvent, String message, ELevel level, EEventType eventType,
        String extension, Date dateEvent) {
        repository.save(new JIntegrationLog(new DateTime(dateEvent), typeEvent, message, level, eventType, extension));
    }

    /**
     * Método para gravar uma exception no log
     *
     * @param eIntegrationLog
     * @param message
     * @param source
     */
    public void sentError(EIntegrationLog eIntegrationLog, String message, String source) {
        // Always ERROR and SENT, and source is passed in the extension slot.
        log(eIntegrationLog, message, ELevel.ERROR, EEventType.SENT, source);
    }

    /**
     * Método para gravar resposta com erro.
     *
     * @param response
     * @param type
     * @param extension
     * @param messageBody
     */
    public void sendResponseError(Response<ResponseBody> response, EIntegrationLog type, String extension, String messageBody) {
        // The status message and code come from the HTTP response. messageBody is inserted
        // unquoted as message_body, so it must itself be JSON for the result to parse. For
        // example, "Not Found", 404 and {"a":1} give { "message_response": "Not Found",
        // "message_code": 404,"message_body": {"a":1}}.
        try {
            String resp = response.message();
            int respCode = response.code();
            String body = messageBody;
						String fromJsonStr = "{ \"message_response\": \"" + resp + "\", \"message_code\": "+ respCode + ",\"message_body\": "+ body+ "}";
            sentError(type, fromJsonStr, extension);
        } catch (Exception ex) {
            // If building the text fails, for example because response is null, the exception text
            // is recorded instead.
            sentError(type, ex.toString(), extension);
        }

    }


}

/*
 * Wires the PBX event listeners and websocket clients as Spring beans, and forwards PBX data to
 * the guest center and the CDR service over asynchronous Retrofit calls. A received CDR always
 * goes to the CDR service. It also goes to the guest center when guest center integration is
 * enabled and that module reports itself installed. Each CDR send that fails, or that gets a
 * non-success status, is logged and stored in the CDR buffer with a target tag. Extension lists
 * follow the same routing, but their failures are only logged, not buffered. The websocket client
 * beans capture their URL and PBX type once, when the context creates them.
 */
package com.obroro.apphost.service.config;

import com.google.gson.Gson;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JExtensionList;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.util.JConvertEntityToEntityDto;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.ision.IIsion;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.retrofit.IFacilitiesHotel;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JIsionVersionService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphost.util.JIsionUtils;
import com.obroro.apphostwsclient.JPBXVmailWSClient;
import com.obroro.apphostwsclient.JPBXWSClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Configuration
public class JBeanConfig {

	private Logger log = LoggerFactory.getLogger(JBeanConfig.class);

	@Autowired
	private JIsionVersionService versionService;

	@Autowired
	private IFacilitiesHotel api;

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private IBufferCdrRepository bufferCdr;

	@Autowired
	private JRedirectRequestService moduleService;
	/**
	 * Each reported version replaces the value held by versionService, after conversion by
	 * JIsionUtils.parseVersionToInteger.
	 */
	@Bean
	public IIsion.VersionRequestListener getVersionRequestListener() {

		return version -> {
			log.info("Versão do ISION: " + version);
			versionService.setVersion(JIsionUtils.parseVersionToInteger(version));
		};

	}

	@Bean
	public IIsion.CDRReceivedListener getCDRReceivedListener() {
		return cdr -> {
			// A new SimpleDateFormat is made per event, so that this non-thread-safe class is
			// never shared between concurrent callbacks.
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

			// The status check runs only when integration is enabled.
			if (propertyService.isIntegrationGuestCenter() && moduleService.getModuleStatus("guestcenter")) {
				// The DTO and timestamp are built separately for each target, so the two sends may
				// carry timestamps a second apart. The timestamp travels as firstDateEvent and
				// ends up in any buffer row.
				sentCdrIsionToAppHost(JConvertEntityToEntityDto.cdrToCdrDto(cdr), format.format(new Date()));
			}
			sentCdrIsionToApphostCDR(JConvertEntityToEntityDto.cdrToCdrDto(cdr), format.format(new Date()));
		};
	}

	/**
	 * Returns at once: enqueue runs the POST asynchronously, and the callback decides what is
	 * logged and buffered.
	 */
	public void sentCdrIsionToAppHost(JCDRDto cdrDto, String firstDateEvent) {
		log.debug("sentCdrIsionToAppHost: " + cdrDto.toString());
		api.postCdr(propertyService.getGuestCenterCdrUrl(), cdrDto).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				log.info("response code " + response.code());
				if (response.isSuccessful()) {
					integrationLogService.sentInfo(EIntegrationLog.CDR, cdrDto, cdrDto.getSource());
				} else {
					integrationLogService.sendResponseError(response, EIntegrationLog.CDR, cdrDto.getSource(), new Gson().toJson(cdrDto));
					// Buffered rows tagged "GC" hold the DTO as JSON. The error text uses the HTTP
					// reason phrase, and a phrase longer than 254 characters is cut to its first
					// 240; for example, a 300-character message keeps 240.
					bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "GC", firstDateEvent, "Erro: "+response.code() + " - " + (response.message().length() > 254 ? response.message().substring(0, 240) : response.message()), cdrDto.getSource()));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				log.error(t.getMessage());
				integrationLogService.sentError(EIntegrationLog.CDR, t.getMessage(), cdrDto.getSource());
				// Network failures, or exceptions raised before any response arrives, are buffered
				// the same way, with the exception message as the error text.
				bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "GC", firstDateEvent, t.getLocalizedMessage(), cdrDto.getSource()));
			}
		});
	}

	public void sentCdrIsionToApphostCDR(JCDRDto cdrDto, String firstDateEvent) {
		log.debug("sentCdrIsionToApphostCDR: NOVO" + cdrDto.toString());
		// The full target is the base plus "/cdr/api/v1/cdr_pbx/ISION".
		api.postCdr(propertyService.getApphostCdrUrl()+"/ISION", cdrDto).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The try covers reading the error body. If that step or any later one throws, the
				// exception is only logged and nothing is buffered for this CDR.
				try {
					if (response.isSuccessful()) {
						log.info("Cdr enviado para IPHost com sucesso: " + response.code());
						integrationLogService.sentInfo(EIntegrationLog.CDR, cdrDto, cdrDto.getSource());
					} else {
						log.error("Erro ao enviar cdr para IPHost: " + response.code());
						// Unlike the guest center path, the stored error text comes from the
						// response body, decoded with the platform default charset. It is
						// truncated by the same 254/240 rule.
						byte[] error = response.errorBody().bytes();
						String errotStr = new String(error);
						integrationLogService.sendResponseError(response, EIntegrationLog.CDR, cdrDto.getSource(), new Gson().toJson(cdrDto));
						bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "CDR", firstDateEvent, "Erro: " + response.code()+ " - " + (errotStr.length() > 254 ? errotStr.substring(0,240) : errotStr), cdrDto.getSource()));
					}
				}
				catch(Exception ex){
					log.error("error: ",ex);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				log.error(t.getMessage());
				integrationLogService.sentError(EIntegrationLog.CDR, t.getMessage(), cdrDto.getSource());
				bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "CDR", firstDateEvent, t.getLocalizedMessage(), cdrDto.getSource()));
			}
		});
	}

	@Bean
	public IIsion.SyncExtensions getSyncMailBoxListener() {
		return mailBoxes -> {
			// The incoming extensions are copied into a new ArrayList inside one JExtensionList,
			// so both targets post the same object.
			JExtensionList list = new JExtensionList();
			list.setExtensions(new ArrayList<>(mailBoxes));
			if (propertyService.isIntegrationGuestCenter() && moduleService.getModuleStatus("guestcenter")) {
				postExtensionsGuestCenter(list);
			}

			// The CDR service receives the list whatever the guest center flag or module status.
			postExtensionsApphostCdr(list);
	
		};
	}

	/**
	 * Results are recorded through integrationLogService with an empty source, and are neither
	 * retried nor buffered.
	 */
	public void postExtensionsGuestCenter(JExtensionList list) {
		api.postExtensions(propertyService.getExtensionUrl(), list).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				log.info("Response code: " + response.code());

				if (response.isSuccessful()) {
					integrationLogService.sentInfo(EIntegrationLog.EXTENSIONS, list, "");
				} else {
					integrationLogService.sendResponseError(response, EIntegrationLog.EXTENSIONS, "", new Gson().toJson(list));
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				log.error(t.getMessage());
				integrationLogService.sentError(EIntegrationLog.EXTENSIONS, t.getMessage(), "");
			}
		});
	}

	public void postExtensionsApphostCdr(JExtensionList list) {
		api.postExtensions(propertyService.getApphostCdrExtensionUrl(), list).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				log.info("Response code: " + response.code());

				if (response.isSuccessful()) {
					integrationLogService.sentInfo(EIntegrationLog.EXTENSIONS, list, "");
				} else {
					integrationLogService.sendResponseError(response, EIntegrationLog.EXTENSIONS, "", new Gson().toJson(list));
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				log.error(t.getMessage());
				integrationLogService.sentError(EIntegrationLog.EXTENSIONS, t.getMessage(), "");
			}
		});
	}

	/**
	 * Created once at startup from the property values present then. Changing APPHOST_HOST,
	 * APPHOST_SECURE or PBX_TYPE later does not alter this client.
	 */
	@Bean
	public JPBXWSClient getPBXWSClient() {
		return new JPBXWSClient(propertyService.getGuestCenterConnectionUrl(), propertyService.getTypePBX(), "Integrador PBX");
	}
	
	@Bean
	public JPBXVmailWSClient getPBXVmailWSClient() {
		return new JPBXVmailWSClient(propertyService.getVoicemailConnectionUrl(), propertyService.getTypePBX(), "Integrador PBX VC");
	}

	/**
	 * Retrofit calls onResponse for every HTTP status, so any answer logs "PBX: " plus the type.
	 * Only transport failures log the exception message instead.
	 */
	public void updateTypePBX(String type) {
		api.updateTypePBX(propertyService.getPropertiesTypePBX(type)).enqueue(new Callback<JResponse<String>>() {
			@Override
			public void onResponse(Call<JResponse<String>> call, Response<JResponse<String>> response) {
				integrationLogService.receivedInfo(EIntegrationLog.PROTOCOL, "PBX: " + type, "");
			}

			@Override
			public void onFailure(Call<JResponse<String>> call, Throwable t) {
				integrationLogService.receivedInfo(EIntegrationLog.PROTOCOL, t.getMessage(), "");
			}
		});
	}


}

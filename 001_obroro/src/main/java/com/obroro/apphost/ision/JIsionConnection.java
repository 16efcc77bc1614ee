/*
 * Keeps one CTI session with the exchange over the MvcCti client, using the host, port and
 * credentials from JIsionParams. login registers an inner listener, starts the client, sends a
 * login and blocks until the listener's logged callback releases a latch. After that, the request
 * methods send messages whose answers arrive asynchronously on that same listener. The listener
 * turns call tickets, version replies and batches of personal-settings records into events. These
 * events go to subscribers stored in a map keyed by event interface, which holds one subscriber
 * per interface. Extension check-in and check-out are sent as a series of prefixed check messages.
 */
package com.obroro.apphost.ision;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JIsionParams;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.util.JNTPConverter;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.ision.IIsion.CDRReceivedListener;
import com.obroro.apphost.ision.IIsion.IsionEvent;
import com.obroro.apphost.ision.IIsion.SyncExtensions;
import com.obroro.apphost.ision.IIsion.VersionRequestListener;
import com.obroro.apphost.util.JTipoLigacaoUtil;
import com.obroro.mvccti.MensagemAdapter;
import com.obroro.mvccti.MensagemCTIFactory;
import com.obroro.mvccti.MvcCti;
import com.obroro.mvccti.MvcListener;
import com.obroro.sistema256.enums.CodigoResposta;
import com.obroro.sistema256.enums.Familia;
import com.obroro.sistema256.enums.RetornoLicenca;
import com.obroro.sistema256.enums.TipoElemento;
import com.obroro.sistema256.enums.TipoLicenca;
import com.obroro.sistema256.enums.TipoLigacao;
import com.obroro.sistema256.enums.TipoNatureza;
import com.obroro.sistema256.enums.TipoServico;
import com.obroro.util.Types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class JIsionConnection {

	private Logger log = Logger.getLogger(JIsionConnection.class);

	/**
	 * The same value serves as REVISION_HEAD in revision arguments and as the trailing argument of
	 * the ticket confirmation.
	 */
	private static final int CTI_NULL = 65535;
	
	public static final int REVISION_HEAD = CTI_NULL;
	
	private final MvcCti mvc;

	/** Type of service, as defined from Ision. **/
	private final TipoServico serviceType = TipoServico.SERV_APLIC;

	private final JListener listener;

	/**
	 * Holds at most one subscriber per event interface. Registering again for the same interface
	 * replaces the earlier subscriber.
	 */
	private final Map<Class<? extends IsionEvent>, IsionEvent> listeners;

	private int mbRevision = REVISION_HEAD;

	/**
	 * The latch is non-null only while login is waiting. The listener's logged callback counts it
	 * down only in that window.
	 */
	private CountDownLatch latch = null;

	private final JIsionParams connectionParams;

	/**
	 * Collects extensions from personal-settings replies until the end-of-base marker arrives. The
	 * set is then handed out and replaced.
	 */
	private Set<JExtension> extensions = new HashSet<>();
	
	/**
	 * Extension numbers and dialed numbers in this list are left out of both extension syncs and
	 * forwarded call records.
	 */
	private final List<String> VOICE_PORTALS = Arrays.asList("pcv01", "pmm01", "pvz01");  

	public JIsionConnection(JIsionParams params) {
		this.connectionParams = params;
		this.listeners = new HashMap<>();
		this.listener = new JListener();
		String host = connectionParams.getIp();
		Integer port = connectionParams.getPort();
		this.mvc = new MvcCti(host, port);
		log.info("Connecting to " + host + ":" + port);
	}

	public void login() {
		boolean auth = false;
		// The session id is a random value from 0 to 65534, because the cast truncates the product
		// with Math.random.
		int id = (int) (REVISION_HEAD * Math.random());
		
		// The latch is created and the listener is registered before start, so a logged callback
		// cannot arrive before there is something to release.
		latch = new CountDownLatch(1);

		mvc.addMvcListener(listener);
		mvc.addMensagemListener(listener);

		mvc.start();

		String strLog = "SEND LOGIN:";
		strLog += " ID:" + id;
		strLog += " - isLogin: " + "TRUE";
		strLog += " - Service: " + serviceType;
		strLog += " - User: " + this.connectionParams.getUser();
		strLog += " - Password: ****";
		strLog += " - Host: " + mvc.getEndereco().getHostAddress();
		log.trace(strLog);
		mvc.enviaMensagem(MensagemCTIFactory.slogin(id, true, serviceType, this.connectionParams.getUser(),
				Types.stringToBcd(this.connectionParams.getPassword()), mvc.getEndereco().getHostAddress()));

		try {
			// await returns false when the five seconds run out without a logged callback, and
			// that case is treated as a rejected login.
			auth = latch.await(5, TimeUnit.SECONDS);
			latch = null;
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}

		if (!auth) {
			String msg = "Ision authentication: invalid user or password.";
			log.warn(msg);
			// On failure the client is stopped and the listener is removed, so a later login
			// starts from a clean registration.
			mvc.stop();
			mvc.removeListener(listener);
			throw new IllegalStateException(msg);
		} else {
			log.info("Successfully logged in");
		}
	}

	public void logoff() {
		String strLog = "SEND LOGOFF:";
		strLog += " ID:" + mvc.getId();
		strLog += " - isConnected: " + (mvc.isConnected() ? "TRUE" : "FALSE");
		strLog += " - isLogin: " + "FALSE";
		strLog += " - Service: " + serviceType;
		strLog += " - User: " + this.connectionParams.getUser();
		strLog += " - Password: ****";
		strLog += " - Host: " + mvc.getEndereco().getHostAddress();
		log.info(strLog);
		// The logout message, the stop and the listener removal happen only when the client is
		// still connected. Otherwise the client is left as it is.
		if (mvc.isConnected()) {
			mvc.enviaMensagem(
					MensagemCTIFactory.slogin(mvc.getId(), false, serviceType, this.connectionParams.getUser(),
							Types.stringToBcd(this.connectionParams.getPassword()), mvc.getEndereco().getHostAddress()));
			mvc.stop();
			mvc.removeListener(listener);
			log.info("Logoff");
		} else {
			log.warn("MVC is not connected.");
		}
	}

	public <C extends IsionEvent> void on(Class<C> clazz, C listener) {
		listeners.put(clazz, listener);
	}

	public void removeEvent(Class<? extends IsionEvent> event) {
		listeners.remove(event);
	}

	@SuppressWarnings("unchecked")
	private void fireEvent(Class<? extends IsionEvent> clazz, Object data) {
		// The lookup uses the exact interface passed in, and an event with no registered
		// subscriber is silently dropped.
		IsionEvent<Object> e = (IsionEvent<Object>) listeners.get(clazz);
		if (e != null) {
			e.action(data);
		}
	}

	public void requestAssociatedExtentions() {
		mvc.enviaMensagem(MensagemCTIFactory.enqEstado(mvc.getId()));
	}

	public void requestPersonalSettings() {
		log.info("=========== Solicita base de dados ISION ==================");
		mvc.enviaMensagem(MensagemCTIFactory.getParamPessoais(mvc.getId(), REVISION_HEAD, "\0"));
	}

	public void requestLicenseGuestCenter() {
		mvc.enviaMensagem(MensagemCTIFactory.getLicenca(mvc.getId(), TipoLicenca.GUEST_CENTER, 1));
	}

	public void returnLicGCs() {
		mvc.enviaMensagem(MensagemCTIFactory.quitLicenca(mvc.getId(), TipoLicenca.GUEST_CENTER, 1));
	}

	public void requestIdElement(String idElement) {
		// The request is sent through the inner listener. Nothing in this class handles the reply.
		listener.getIdExtension(idElement);
	}

	public void changePersonalSettings(int idElement, String password, String userEmail, String domainEmail,
			String nameExtension) {
		mvc.enviaMensagem(MensagemCTIFactory.atzParamPessoais(mvc.getId(), idElement, "0000000", password,
				userEmail, domainEmail, nameExtension));
	}

	public void requestVersion(VersionRequestListener l) {
		// The subscriber is registered before the enquiry is sent, so the reply handled in atual
		// finds it.
		on(VersionRequestListener.class, l);
		mvc.enviaMensagem(MensagemCTIFactory.enqAtual(mvc.getId()));
		log.info("Requisitando versão para o ISION");
	}

	public boolean isConnected() {
		return mvc.isConnected();
	}

	public JIsionParams getConnectionParams() {
		return connectionParams;
	}

	public boolean isLogged() {
		return mvc.isLogged();
	}

	private void changeExtensionCheckInOut(String extension, EExtensionPrivilege privilege, ELanguage language,
			String email, String namePerson, String domain, Integer versionIsion) {

		log.debug("Extension=" + extension + " privilege=" + privilege + " language=" + language);
		// Every check-in or check-out sends a "p" and an "a" entry with the privilege number and
		// an "l" entry with the language number. For PRIVILEGED these are "p1" and "a1".
		mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "p" + privilege.getValue()));
        mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "a" + privilege.getValue()));
		mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "l" + language.getValue()));
		
		// versionIsion is unboxed here, so it must not be null. Values of 1409 or more, such as
		// 1409 or 2003, also send name, e-mail and domain entries. A value of 1300 sends only the
		// first three entries.
		if (versionIsion >= JVersionIsion.VERSION_ISION_ARM9 || versionIsion >= JVersionIsion.VERSION_ISION_SAMA5) { 
			mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "n" + namePerson));
			mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "e" + email));
			mvc.enviaMensagem(MensagemCTIFactory.checkInOut(mvc.getId(), mvc.getId(), extension, "E" + domain));
		}
		
	}

	public void changeExtensionCheckin(JPBXCheckinTicket checkin, Integer versionIsion) {
		// Check-in always grants the PRIVILEGED level. Language, e-mail parts and display name
		// come from the ticket.
		changeExtensionCheckInOut(checkin.getExtension(), EExtensionPrivilege.PRIVILEGED, checkin.getLanguage(),
				checkin.getEmailUser(), checkin.getDisplayName(), checkin.getEmailDomain(), versionIsion);
	}
	
	public void changeExtensionCheckout(String extension, Integer versionIsion) {
		// Check-out resets the extension to RESTRICTED (p3, a3) and Portuguese. It sets the e-mail
		// user to the extension number and the display name to "VAGO" plus the number, for example
		// "VAGO101", with a fixed domain.
		changeExtensionCheckInOut(extension, EExtensionPrivilege.RESTRICTED, ELanguage.PORTUGUESE,
				extension, "VAGO" + extension, "hotel.com.br", versionIsion);
	}

	public void notifyMailbox(JExtension extension, int newMessages) {
		mvc.enviaMensagem(MensagemCTIFactory.sinalizacv(mvc.getId(), REVISION_HEAD, extension.getElementId(), newMessages));
	}

	/**
	 * Receives every client callback. It runs the login handshake, confirms tickets, collects
	 * extensions and turns replies into events for the outer connection.
	 */
	private class JListener extends MensagemAdapter implements MvcListener {

		@Override
		public void bilhete(int ctiEntity, int seq, int idOrig, long aDateTime, long cDateTime, TipoLigacao tipoLigacao,
				int duracao, int dttubem, int tatendimento, int tespera, int rota, String numeroDiscado,
				String bina, String ramalTransf, String senha, String linha, int reserved, long tStamp,
				String lossRate, int jitterIndex, long trackerSSRC, String nome, String email) {

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JNTPConverter ntpConverter = new JNTPConverter();
			// The ticket time is an NTP timestamp, and it becomes the record's DateTime through
			// JNTPConverter.
			DateTime parseNTP = ntpConverter.parseNTP(aDateTime);

			// The timestamp is printed as text so that SimpleDateFormat can parse it again below
			// into epoch milliseconds.
			String aDateTime2 = parseNTP.toString(DateTimeFormat.forPattern("yyy-MM-dd HH:mm:ss"));

			log.info("\n================== Start cdr ision =======================" + "\narg0: " + ctiEntity + "\nseq: " + seq
					+ "\noriginador: " + idOrig + "\nbilhete dateTime: " + aDateTime + "\nbilhete dateTime: "
					+ aDateTime2 + "\ncall Date Time: " + cDateTime + "\ncall Type: " + tipoLigacao + "\nduracao bilhete: "
					+ duracao + "\nduracao chamada: " + dttubem + "\ntempo atendimento: " + tatendimento + "\ntempo espera: "
					+ tespera + "\nrota: " + rota + "\nnumero discado: " + numeroDiscado.replace(";", "") + "\ndiscador: "
					+ bina + "\nramal transferido: " + ramalTransf + "\nsenha: ****" + "\nlinha: " + linha + "\narg16: "
					+ reserved + "\ncallStamp: " + tStamp + "\nlossRate: " + lossRate + "\njitter index: " + jitterIndex
					+ "\ntracker  ssrc: " + trackerSSRC + "\nnome: " + nome + "\nemail: " + email
					+ "\n==========================================================");
			String destination = numeroDiscado.replace(";", "");
			// Every ticket is confirmed back to the exchange before any filtering, including
			// voice-portal and empty-destination tickets that are not forwarded.
			mvc.enviaMensagem(MensagemCTIFactory.confBilhe(mvc.getId(), true, seq, CTI_NULL));
			log.trace("Confirmou bilhete para ision!");

			if (!VOICE_PORTALS.contains(destination) && !destination.isEmpty()) {

				try {
					JCDR cdr = new JCDR();
					// Source and destination are swapped according to direction. On a received
					// call the caller id becomes the destination and the dialed field becomes the
					// source. Other ticket types leave both fields unset.
					switch (JTipoLigacaoUtil.parseToTicketType(tipoLigacao)) {
					case RECEIVED:
						cdr.setDestination(bina);
						cdr.setSource(destination);
						break;
					case ORIGINATED:
					case INTERNAL:
						cdr.setDestination(destination);
						cdr.setSource(bina);
						break;
					default:
						break;
					}

					cdr.setLinkedId(String.valueOf(tStamp));
					cdr.setDuration(dttubem);
					cdr.setTicketType(JTipoLigacaoUtil.parseToTicketType(tipoLigacao));
					cdr.setDateTime(parseNTP);
					// The reparse uses the default time zone of the JVM, so the long value depends
					// on where the host runs.
					cdr.setDateTimeLong(formatter.parse(aDateTime2).getTime());
					cdr.setTrunk(linha);
					cdr.setRoutePbx(rota);
					cdr.setTransfer_extension(ramalTransf);
					cdr.setDuration_ticket(duracao);
					cdr.setPasswordCall(senha);

					cdr.setAttributes(JTipoLigacaoUtil.parseAttibutes(tipoLigacao, cdr));

					try {
						// This blocks the callback thread for one second on each forwarded ticket,
						// so other callbacks wait behind it.
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						log.error("", ex);
					}

					fireEvent(CDRReceivedListener.class, cdr);
					log.trace("Enviando bilhete para ision!");
				} catch (ParseException ex) {
					log.error("", ex);
				}
			}
		}

		@Override
		public void licenca(int aSeq, TipoLicenca aTipo, RetornoLicenca aRetorno, long aId, TipoLicenca aTipoPedido,
				int aQtd, String aValidade, int aSaldo, int aOriginador, long aDataHora, int aIntervaloReteste,
				int aIntervaloPadrao, String aExtra) {

			// License replies only produce log lines. No event is fired and no state changes.
			switch (aRetorno) {
			case OK:
				log.info("Licença OK");
				break;
			case DEVOLUCAO_OK:
				log.info("Devolvendo licença ao Ision " + aRetorno.toString());
				break;
			case LIC_INEXISTENTE:
				log.info("Licença não existe na central ISION " + aRetorno.toString());
				break;
			default:
				log.info("Licença " + aRetorno.toString());
				break;
			}
		}

		@Override
		public void paramPessoais(int ctiEntity, CodigoResposta ocorrencia, int idElemento, String extensionNumber, String senha,
				String email, String dominio, String nome, TipoNatureza tipoNatureza, TipoElemento tipoElemento,
				int revisao, String usuarioEmail, String domian) {

			String strLog = "\n=====[ Log Parametros Pessoais ]=======";
			strLog += "\nctiEntity: " + ctiEntity;
			strLog += "\noccorencia: " + ocorrencia;
			strLog += "\nelementId: " + idElemento;
			strLog += "\nextensionNumber: " + extensionNumber;
			strLog += "\npassword: ****";
			strLog += "\nemailUser: " + usuarioEmail;
			strLog += "\nemailDomain: " + domian;
			strLog += "\ndisplayName: " + nome;

			log.trace(strLog);

			// BASE_EOL closes a batch. The collected set goes to the SyncExtensions subscriber,
			// and a new set is started, so the subscriber keeps the set it received.
			if (ocorrencia == CodigoResposta.BASE_EOL) {
				fireEvent(SyncExtensions.class, extensions);
				extensions = new HashSet<>();
			} else {
				JExtension extension = new JExtension(extensionNumber);
				extension.setElementId(idElemento);
				extension.setPassword(senha);
				// The e-mail address is built from the separate user and domain fields of the
				// reply.
				extension.setEmail(JStringUtils.buildEmail(usuarioEmail, domian));
				extension.setName(nome);
				
				if (!VOICE_PORTALS.contains(extensionNumber)) {
				
					extensions.add(extension);
				}
			}
		}

		@Override
		public void checkAck(int seq, int id, boolean ok) {
			// Only acknowledgements that carry this session's id are logged. Acknowledgements for
			// other ids are ignored.
			if (mvc.getId() == id) {
				if (ok) {
					log.info("Check-In/Out OK!");
				} else {
					log.info("Check-In/Out FAIL!");
				}
			}
		}

		@Override
		public void atual(int ctiEntity, int major, int minor, int release, int subRelease, int occurrence, int iipTipoCPU,
				Familia iipTipoCentral, int iipVersaoCentral, String iipIdentificaCentral, String revision,
				long dataCompilacao, long janelaBase, int qualidadeVideo) {

			// The version text keeps only the first three numbers, for example 3, 2 and 1 give
			// "3.2.1". subRelease and the other fields are dropped.
			String versaoCentral = String.valueOf(major) + "." + String.valueOf(minor) + "." + String.valueOf(release);

			fireEvent(VersionRequestListener.class, versaoCentral);

		}

		@Override
		public void connected() {
			log.debug("IPHost connected as CTI in ISION.");
		}

		@Override
		public void disconnected() {
			log.info("IPHost not connected as CTI in ISION.");
		}

		@Override
		public void logged() {
			log.info("IPHost logded as CTI in ISION.");
			// The latch is null outside login, so a logged callback then only writes a log line.
			if (latch != null) {
				latch.countDown();
			}
		}

		@Override
		public void nonLogged() {
			log.info("IPHost not logded as CTI in ISION.");
			// While the socket is still connected, a login is sent again with a new random id.
			// This happens outside login, so no latch waits for the result.
			if (mvc.isConnected()) {
				int id = (int) (REVISION_HEAD * Math.random());
				mvc.enviaMensagem(MensagemCTIFactory.slogin(id, true, serviceType, connectionParams.getUser(),
						Types.stringToBcd(connectionParams.getPassword()), mvc.getEndereco().getHostAddress()));
				log.info("Sent message login");
			}
		}

		public void getIdExtension(String extension) {
			mvc.enviaMensagem(MensagemCTIFactory.enqId(mvc.getId(), extension));
		}
	}

}

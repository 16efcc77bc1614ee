/*
 * Sends PBX actions to the backend chosen by the stored PBX type: an Ision connection held in
 * conn, or Flux calls through JClientApiFluxService. For Ision, connect() must run first, since
 * check-in, check-out, mailbox and status calls use conn directly. The CDR scheduler is started
 * for Flux and stopped when moving to Ision or to no PBX.
 */
package com.obroro.apphost.service;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JIsionParams;
import com.obroro.apphost.commons.entity.dto.JRoomExtensionDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.flux.service.JClientApiFluxService;
import com.obroro.apphost.ision.IIsion;
import com.obroro.apphost.ision.JIsionConnection;
import com.obroro.apphost.service.config.JTaskSchedulerCdr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service para o funcionamento do PBX (Ision e Flux)
 *
 *
 */
@Service
public class JPBXService
{
	private Logger log = LoggerFactory.getLogger(JPBXService.class);

	@Autowired
	private IIsion.VersionRequestListener versionRequestListener;

	@Autowired
	private IIsion.CDRReceivedListener cdrReceivedListener;

	@Autowired
	private IIsion.SyncExtensions mailBoxListener;

	@Autowired
	private JIsionVersionService versionService;

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JClientApiFluxService flux;

	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private JTaskSchedulerCdr schedulerCdr;
	
	/**
	 * Null until connect() builds it for Ision, and again after the no-PBX branch or
	 * restartConnectionIsion drops it.
	 */
	private JIsionConnection conn;

	public JPBXService()
	{
		log.info("CREATE PBX SERVICE");
	}

	public void connect()
	{
		switch(propertyService.getTypePBX())
		{
			case ISION:
				// A connection is built from the stored params only when none exists or the old
				// one is down, so a dropped conn is replaced, not reused.
				if (this.conn == null || !this.conn.isConnected())
				{
					this.conn = new JIsionConnection(propertyService.getPbxConnectionParams());

					try
					{
						this.conn.login();

						{
							this.conn.on(IIsion.CDRReceivedListener.class, this.cdrReceivedListener);
							this.conn.on(IIsion.SyncExtensions.class, this.mailBoxListener);
						}

						// Fixed two-second pause after login and listener setup, before the
						// version request goes out.
						Thread.sleep(2000);

						this.conn.requestVersion(this.versionRequestListener);

						requestPersonalSettings();

					}
					catch (Exception ex)
					{
						// Failures are only logged, so conn may stay set but not connected, and
						// the next connect() builds a new one.
						log.error(ex.getMessage(), ex);
					}
				}
				else
				{
					// Reached only with a live conn, so a second connect() on a connected Ision
					// link throws.
					if (this.conn.isConnected())
						throw new IllegalStateException("Already connected!!");

				}

				// Stops a CDR scheduler left running by an earlier Flux setup.
				if(schedulerCdr.getScheduleAtFixedRate() != null)
					schedulerCdr.stopSchedulerCdr();

				break;

			case FLUX:
				flux.getExtensionsFlux();
				schedulerCdr.startSchedulerCdr();
				break;

			// Any other type closes an open Ision connection; the scheduler is stopped only inside
			// that check.
			default:
				log.info("PBX desativado");
				if (this.conn != null)
				{
					this.conn.logoff();
					this.conn = null;

					if(schedulerCdr.getScheduleAtFixedRate() != null)
						schedulerCdr.stopSchedulerCdr();

				}
				
				break;
		}
	}

	/**
	 * Método para verificar se existe conexão ativa com o PABX.
	 * @return true -> conexão ativa/ false -> conexão inativa
	 */
	public boolean isConnected() {
		// Needs conn from connect(); isLogged has the same precondition.
		return this.conn.isConnected();
	}


	/**
	 * With no PBX type set, an error entry is logged against the ticket's extension and nothing is
	 * sent.
	 */
	public void checkin(JPBXCheckinTicket ticket) {
		{
			switch(propertyService.getTypePBX())
			{
				case ISION:
					this.conn.changeExtensionCheckin(ticket, versionService.getVersion());
					integrationLogService.receivedInfo(EIntegrationLog.CHECKIN, ticket, ticket.getExtension());
					break;

				case FLUX:
					// The display name fills both the first and fourth fields, and the language
					// goes in its Flux form.
					flux.checkin(new JRoomExtensionDto(ticket.getDisplayName(),ticket.getExtension(), ticket.getLanguage().getFluxAbbr(),ticket.getDisplayName(), "CHECK_IN"));
					break;

				default:
					log.info("Checkin, Não há PBX configurado!");
					integrationLogService.sentError(EIntegrationLog.CHECKIN, "Checkin não foi realizado. Não há PBX configurado", ticket.getExtension());
					break;
			}
		}
	}

	public void checkout(JPBXCheckoutTicket ticket) {
		{
			switch(propertyService.getTypePBX())
			{
				case ISION:
					this.conn.changeExtensionCheckout(ticket.getExtension(), versionService.getVersion());
					integrationLogService.receivedInfo(EIntegrationLog.CHECKOUT, ticket, ticket.getExtension());
					break;

				case FLUX:
					// The extension fills both name fields, with fixed language pt_BR and name
					// VAGO.
					flux.checkout(new JRoomExtensionDto(ticket.getExtension(),ticket.getExtension(),"pt_BR","VAGO", "CHECK_OUT"));
					break;

				default:
					log.info("Checkout, Não há PBX configurado!");
					integrationLogService.sentError(EIntegrationLog.CHECKOUT, "Checkout não foi realizado. Não há PBX configurado", ticket.getExtension());
					break;
			}
		}
	}

	public void logout()
	{
		this.conn.logoff();
	}

	/**
	 * Always goes to Flux, whatever PBX type is stored, with the same values as a Flux check-out.
	 */
	public void deleteRoom(JPBXCheckoutTicket ticket)
	{
		flux.deleteRoomExten(new JRoomExtensionDto(ticket.getExtension(),ticket.getExtension(),"pt_BR","VAGO", "CHECK_OUT"));
	}

	public void notifyMailbox(JExtension extension, int newMessages) {
		// Only Ision gets mailbox notices; for any other type this does nothing.
		if(this.propertyService.getTypePBX() == EPBXType.ISION) {
			this.conn.notifyMailbox(extension, newMessages);
			integrationLogService.receivedInfo(EIntegrationLog.MAILBOX, extension, extension.getExtensionNumber());
		}
	}

	public void requestPersonalSettings() {
		this.conn.requestPersonalSettings();
	}
	
	public JIsionParams getConnectionParams() {
		return this.conn.getConnectionParams();
	}
	
	/**
	 * Método para saber se existe uma conexão logada com o PABX
	 * @return true -> conexão logada/ false -> conexão não logada
	 */
	public boolean isLogged() {
		return this.conn.isLogged();
	}

	/**
	 * Dropping a live connection first keeps connect() from throwing and makes it build a new one
	 * from the stored params.
	 */
	public void restartConnectionIsion(JIsionParams pbxConnectionParams)
	{
		if(this.conn != null && this.conn.isConnected()) {
			logout();
			this.conn = null;
		}

		connect();
	}
}

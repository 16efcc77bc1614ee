/*
 * Serves the web pages that list and manage buffered call records waiting to be sent. The records
 * form two queues told apart by serviceApi: "CDR" rows go to the IPHost cdr service through
 * sentCdrIsionToApphostCDR, and "GC" rows go to GuestCenter through sentCdrIsionToAppHost. Each
 * queue has a paged listing, a delete-all, a delete-by-id, a resend-by-id and a resend-all
 * handler. Resending always deletes the buffered row first. A row that cannot be sent is saved
 * again as a new buffer entry with the current date and an error text, so it stays queued for a
 * later attempt. Deletes and successful sends are recorded through integrationLogService.
 */
package com.obroro.apphost.view;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.repository.IIntegrationLogRepository;
import com.obroro.apphost.repository.JCustomRepository;
import com.obroro.apphost.repository.JIntegrationLogWhere;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphost.service.config.JBeanConfig;
import com.obroro.apphost.util.JRequestUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/listbuffers")
public class JBuffersCDRController {
	private Logger LOGGER = Logger.getLogger(JBuffersCDRController.class);
	/**
	 * Page size for both listings, so each page shows at most 50 rows.
	 */
	private final Long DEFAULT_LIMIT = 50L;

	@Autowired
	private JIntegrationLogService log;
	@Autowired
	private IBufferCdrRepository cdrRepo;
	@Autowired
	private JPropertyService propertyService;
	@Autowired
	private JCustomRepository customRepo;
	@Autowired
	private JIntegrationLogService integrationLogService;
	@Autowired
	private JBeanConfig bean;
	@Autowired
	JRedirectRequestService moduleService;

	/**
	 * Parses the dateStart and dateFinish filter inputs as day/month/year with hours and minutes
	 * but no seconds; Joda's parseDateTime throws on text in any other shape.
	 */
	private final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
	
	/**
	 * Used only when a record has an empty firstDateEvent, to turn its dateEvent, seconds
	 * included, into the date string passed to the send call.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * A page below 1 is raised to 1. Page 3 becomes index 2 of 50-row pages, so the custom query
	 * asks for 50 rows starting at offset 100. Blank date inputs become null and go into the third
	 * and fourth slots of byWhere.
	 */
	@GetMapping("/listbufferscdr")
	public ModelAndView list(String dateStart, String dateFinish, @RequestParam(defaultValue = "1") Long page,
			HttpServletRequest request) {
		page = page < 1 ? 1 : page;
		DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
		DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;
		Pageable p = PageRequest.of(page.intValue() - 1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);
		String where = JIntegrationLogWhere.byWhere(null, null, _dateStart, _dateFinish, null, null, null, null, null);
		List<JBufferCdr> allCdr = customRepo.findAllBufferCdr(p.getPageSize(), (int) p.getOffset(), where);
		// countCdr takes no where clause, so the total is the size of the whole CDR queue whatever
		// dates were chosen.
		long countCdr = cdrRepo.countCdr();
		ModelAndView mv = new ModelAndView("listbufferscdr");
		// PageImpl only wraps the slice already fetched, so getContent hands back the same rows;
		// the view also receives the full count and the number of rows on this page.
		Page<JBufferCdr> pageContent = new PageImpl<>(allCdr, p, countCdr);
		mv.addObject("cdrs", pageContent.getContent());
		mv.addObject("countCdr", countCdr);
		mv.addObject("countCdrByPage", allCdr.size());
		// The request's query parameters go back into the model, and as a single string under
		// "params", so the view can reuse the current filters together with "url" and "page".
		mv.addAllObjects(JRequestUtils.getQueryParams(request));
		mv.addObject("params", JRequestUtils.getQueryParamsAsString(request));
		mv.addObject("url", "/listbuffers/listbufferscdr");
		mv.addObject("page", page);
		return mv;
	}

	@GetMapping("/listbufferscdr/delete/apphost")
	public ModelAndView deleteBufferAppHost() {
		// The count is taken before deleteAllCdr so the log message reports how many rows were
		// removed; counting afterwards would always give 0.
		long count = cdrRepo.countCdr();
		cdrRepo.deleteAllCdr();
		integrationLogService.sentInfo(EIntegrationLog.CDR, count
				+ " bilhete(s) excluido(s) do buffer de envio para o serviço cdr do IPHost", "");
		return new ModelAndView("redirect:/status");
	}
	
	@GetMapping("/listbufferscdr/delete/{id}/apphost")
	public ModelAndView deleteByIDBufferAppHost(@PathVariable String id) {
		// The path id goes through Long.valueOf, so non-numeric text throws NumberFormatException.
		JBufferCdr cdr = cdrRepo.findById(Long.valueOf(id)).orElse(null);
		cdrRepo.delete(cdr);
		integrationLogService.sentInfo(EIntegrationLog.CDR, cdr.toString()
				+ " bilhete excluido do buffer de envio para o serviço cdr do IPHost", "");
		return new ModelAndView("redirect:/listbuffers/listbufferscdr");
	}
	
	@GetMapping("/listbufferscdr/reinvite/{id}/apphost")
	public ModelAndView reinviteByIDBufferAppHost(@PathVariable String id) {		
		try {
			JBufferCdr buffer = cdrRepo.findById(Long.valueOf(id)).orElse(null);
			if (buffer != null) {
				// The row is removed before the send is tried; the else branch puts the record
				// back as a fresh entry rather than keeping the old one.
				cdrRepo.delete(buffer);
				// Only serviceApi "CDR" is sent; any other value, null included, is re-saved under
				// "CDR" with the current date, the original cdr, firstDateEvent and extension, and
				// an error text.
				if (buffer.getServiceApi() != null && buffer.getServiceApi().equals("CDR")) {
					// The date sent is firstDateEvent when it is not empty, otherwise dateEvent
					// formatted with seconds. Re-saved rows carry firstDateEvent forward, so
					// repeated resends keep the first event time.
					bean.sentCdrIsionToApphostCDR(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? 
							format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
					integrationLogService.sentInfo(EIntegrationLog.CDR, buffer.toString()
							+ " bilhete enviado do buffer para o serviço cdr do IPHost", "");
				} else {
					cdrRepo.save(new JBufferCdr(new Date(), buffer.getCdr(), "CDR", buffer.getFirstDateEvent(),
							"Erro: Não foi possivel re-enviar o bilhete para o cdr do IPHost", buffer.getExtension()));
				}
			} else {
				LOGGER.error("Objeto buffer null!");
			}
		} catch (Exception ex) {
			LOGGER.error("133", ex);
		}
		return new ModelAndView("redirect:/listbuffers/listbufferscdr");
	}
	
	@GetMapping("/listbufferscdr/reinvitecdr")
	public ModelAndView reinviteAllBufferAppHost() {
		// Handles every CDR row the same way as the single-id resend, but with no try/catch, so an
		// exception from one row stops the loop and propagates out of the handler.
		List<JBufferCdr> allCdrs = cdrRepo.findAllCDR();
			allCdrs.forEach(buffer -> {
				cdrRepo.delete(buffer);
				if (buffer.getServiceApi() != null && buffer.getServiceApi().equals("CDR")) {
					bean.sentCdrIsionToApphostCDR(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? 
							format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
					integrationLogService.sentInfo(EIntegrationLog.CDR, buffer.toString()
							+ " bilhete enviado do buffer para o serviço cdr do IPHost", "");
				} else {
					cdrRepo.save(new JBufferCdr(new Date(), buffer.getCdr(), "CDR", buffer.getFirstDateEvent(),
							"Erro: Não foi possivel re-enviar o bilhete para o cdr do IPHost", buffer.getExtension()));
				}
			});		
		return new ModelAndView("redirect:/status");
	}
	
	// ---------------------------------GUEST CENTER---------------------------------------------------------
	@GetMapping("/listbuffersgc")
	public ModelAndView listGc(String dateStart, String dateFinish, @RequestParam(defaultValue = "1") Long page,
			HttpServletRequest request) {
		// Works like the CDR listing, but fetches rows through findAllBufferGC and takes the total
		// from countGc.
		page = page < 1 ? 1 : page;
		DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
		DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;
		Pageable p = PageRequest.of(page.intValue() - 1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);
		String where = JIntegrationLogWhere.byWhere(null, null, _dateStart, _dateFinish, null, null, null, null, null);
		List<JBufferCdr> allCdrGc = customRepo.findAllBufferGC(p.getPageSize(), (int) p.getOffset(), where);
		long countCdrGc = cdrRepo.countGc();
		ModelAndView mv = new ModelAndView("listbuffersgc");
		Page<JBufferCdr> pageContent = new PageImpl<>(allCdrGc, p, countCdrGc);
		mv.addObject("cdrs", pageContent.getContent());
		mv.addObject("countGC", countCdrGc);
		mv.addObject("countGCByPage", allCdrGc.size());
		mv.addAllObjects(JRequestUtils.getQueryParams(request));
		mv.addObject("params", JRequestUtils.getQueryParamsAsString(request));
		mv.addObject("url", "/listbuffers/listbuffersgc");
		mv.addObject("page", page);
		return mv;
	}

	@GetMapping("/listbuffersgc/delete/apphost")
	public ModelAndView deleteBufferGC() {
		// As in the CDR delete-all, the count is read before the rows are removed so the logged
		// number is the amount deleted.
		long count = cdrRepo.countGc();
		cdrRepo.deleteAllGc();
		integrationLogService.sentInfo(EIntegrationLog.CDR, count
				+ " bilhete(s) excluido(s) do buffer de envio para o serviço cdr do GuestCenter", "");
		return new ModelAndView("redirect:/status");
	}
	
	@GetMapping("/listbuffersgc/delete/{id}/apphost")
	public ModelAndView deleteByIDBufferGC(@PathVariable String id) {
		JBufferCdr cdr = cdrRepo.findById(Long.valueOf(id)).orElse(null);
		cdrRepo.delete(cdr);
		integrationLogService.sentInfo(EIntegrationLog.CDR, cdr.toString()
				+ " bilhete excluido do buffer de envio para o serviço cdr do GuestCenter", "");
		return new ModelAndView("redirect:/listbuffers/listbuffersgc");
	}
	
	@GetMapping("/listbuffersgc/reinvite/{id}/apphost")
	public ModelAndView reinviteByIDBufferGC(@PathVariable String id) {		
		try {
			// The module status is asked for only when the GuestCenter integration property is on.
			// Otherwise the flag is false, and the row is always re-saved with the "connection not
			// enabled" error instead of being sent.
			boolean isIntegrationGuestCenter = propertyService.isIntegrationGuestCenter() ? moduleService.getModuleStatus("guestcenter") : false;
			JBufferCdr buffer = cdrRepo.findById(Long.valueOf(id)).orElse(null);
			if (buffer != null) {
				cdrRepo.delete(buffer);
				if (isIntegrationGuestCenter && buffer.getServiceApi() != null && buffer.getServiceApi().equals("GC")) {
					bean.sentCdrIsionToAppHost(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? 
							format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
					integrationLogService.sentInfo(EIntegrationLog.CDR, buffer.toString()
							+ " bilhete enviado do buffer para o serviço cdr do GuestCenter", "");
				} else {
					cdrRepo.save(new JBufferCdr(new Date(), buffer.getCdr(), "GC", buffer.getFirstDateEvent(),
							"Erro: Conexão com GuestCenter não esta habilitada", buffer.getExtension()));
				}
			} else {
				LOGGER.error("Objeto buffer null!");
			}
		} catch (Exception ex) {
			LOGGER.error("221", ex);
		}
		return new ModelAndView("redirect:/listbuffers/listbuffersgc");
	}

	@GetMapping("/listbuffersgc/reinvitegc")
	public ModelAndView reinviteAllBufferGC() {
		List<JBufferCdr> allCdrGc = cdrRepo.findAllGC();
		// Computed once before the loop, so every row in this run gets the same send-or-resave
		// decision.
		boolean isIntegrationGuestCenter = propertyService.isIntegrationGuestCenter() ?  moduleService.getModuleStatus("guestcenter") : false;

			allCdrGc.forEach(buffer -> {
				cdrRepo.delete(buffer);
				if (isIntegrationGuestCenter && buffer.getServiceApi() != null && buffer.getServiceApi().equals("GC")) {
					bean.sentCdrIsionToAppHost(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? 
							format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
					integrationLogService.sentInfo(EIntegrationLog.CDR, buffer.toString()
							+ " bilhete enviado do buffer para o serviço cdr do GuestCenter", "");
				} else {
					cdrRepo.save(new JBufferCdr(new Date(), buffer.getCdr(), "GC", buffer.getFirstDateEvent(),
							"Erro: Conexão com GuestCenter não esta habilitada", buffer.getExtension()));
				}
			});		
		return new ModelAndView("redirect:/status");
	}
}

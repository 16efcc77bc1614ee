/*
 * Shows the integration event log as a filtered, paged list and lets the user purge old entries.
 * The listing turns request parameters into a where clause through JIntegrationLogWhere.byWhere
 * and fetches one 50-row page through JCustomRepository, while the total comes from the
 * repository's count. The purge writes its own WARN entry before deleting. A separate GET handler
 * fills the log with generated entries.
 */
package com.obroro.apphost.view;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.entity.JIntegrationLog;
import com.obroro.apphost.repository.IIntegrationLogRepository;
import com.obroro.apphost.repository.JCustomRepository;
import com.obroro.apphost.repository.JIntegrationLogWhere;
import com.obroro.apphost.service.EEventType;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.util.JRequestUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/eventos")
public class JEventsController {
	
	private final Long DEFAULT_LIMIT = 50L;
	
	@Autowired
	private IIntegrationLogRepository logService;
	@Autowired
	private JIntegrationLogService log;
	@Autowired
	private JCustomRepository customRepo;
	
	private final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
	

	/**
	 * Spring binds the enum filters from their constant names. Unlike the buffer listings, the
	 * dates go into the first two byWhere slots here. A page below 1 is raised to 1.
	 */
	@GetMapping
	public ModelAndView list(
			String dateStart,
			String dateFinish,
			String extension,
			EIntegrationLog type,
			ELevel level,
			String message,
			EEventType eventType,
			@RequestParam(defaultValue="1")Long page,
			HttpServletRequest request
			) {
		page = page < 1 ? 1 : page;
		DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
		DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;
		Pageable p = PageRequest.of(page.intValue() - 1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);
		String where = JIntegrationLogWhere.byWhere(_dateStart, _dateFinish, null, null, extension, type, level, message, eventType);
		List<JIntegrationLog> findAllLogs = customRepo.findAllLog(p.getPageSize(), (int) p.getOffset(), where);
		// The total counts every stored log, not just the filtered ones, and it also drives the
		// size warning below.
		long count = logService.count();
		ModelAndView mv = new ModelAndView("events/list");
		Page<JIntegrationLog> pageContent = new PageImpl<>(findAllLogs, p, count);
		mv.addObject("logs", pageContent.getContent());
		mv.addObject("logTypes", EIntegrationLog.values());
		mv.addObject("eventTypes", EEventType.values());
		mv.addObject("levels", ELevel.values());
		mv.addAllObjects(JRequestUtils.getQueryParams(request));
		mv.addObject("params", JRequestUtils.getQueryParamsAsString(request));
		// Once the table holds more than 50000 entries, the view gets an alerMaxEvents message
		// asking the user to delete old events.
		if(count > 50000){
		  mv.addObject("alerMaxEvents", "Exclua os registros de eventos dos últimos dias!");  
		}
		mv.addObject("url", "/eventos");
		mv.addObject("page", page);
		return mv;
	}
	
	@PostMapping("/delete")
	public String delete(@RequestParam Integer days){
		// The cutoff is the start of the day days-1 days ago. With days=7 it is the start of the
		// day six days back, so today and the six days before survive. With days=1 it is the start
		// of today.
		DateTime date = LocalDate.now().minusDays(days - 1).toDateTimeAtStartOfDay();
		// This entry is written before the delete with its date set to the cutoff itself, so a
		// strictly-before delete leaves it in place.
		log.log(EIntegrationLog.PROTOCOL, "Apagado log de eventos via interface web do sistema e mantido os logs até dia: " + date.toString() , ELevel.WARN, EEventType.RECEIVED, "", date.toDate() );
		logService.deleteByDateEventBefore(date.toDate());
		return "redirect:/eventos";
	}
	/**
	 * Shares the name delete with the POST handler but is a separate GET mapping. It writes 100
	 * CHECKIN INFO SENT entries, one per day from now back 99 days, with i passed as the fifth
	 * argument.
	 */
	@GetMapping("/insere")
	public String delete(){
		for(int i = 0 ; i < 100 ; i++){
			DateTime date = DateTime.now().minusDays(i);	
			log.log(EIntegrationLog.CHECKIN, date.toString() , ELevel.INFO, EEventType.SENT, i +"", date.toDate() );
		}
		
		return "redirect:/eventos";
	}

}

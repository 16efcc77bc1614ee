/*
 * Pages and filters the integration event log, and deletes older events. The list handler clamps
 * the page, parses optional date filters and builds a where clause from dates, room, type, level
 * and message. It fetches one page through the custom repository and wraps it with the unfiltered
 * total count. When that total passes 20000 the page also gets a warning text. The delete handler
 * removes every event before the start of a chosen day.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.log.api.repositories.JCustomRepository;
import com.obroro.apphost.log.api.repositories.JIntegrationLogWhere;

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
	
	/**
	 * Fifty events per page; page 2 starts at offset 50.
	 */
	private final Long DEFAULT_LIMIT = 50L;
	
	@Autowired
	private IIntegrationLogRepository logService;
	@Autowired
	private JRequestUtils requestUtils;
	/**
	 * Same repository type as logService; the handlers here use logService for counting and
	 * deleting.
	 */
	@Autowired
	private IIntegrationLogRepository log;
	@Autowired
	private JCustomRepository customRepo;

	private final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");

	@GetMapping
	public ModelAndView list(
		String dateStart, 
		String dateFinish,
		String room, 
		EIntegrationLog type, 
		ELevel level, 
		String message, 
		@RequestParam(defaultValue = "1") Long page,
		HttpServletRequest request) {

		// Pages below 1 are treated as page 1.
		page = page<1?1:page;

		//Parse datas
		DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
		DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;

		//Pagination
		Pageable p = PageRequest.of(page.intValue()-1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);
		
		//Where customizado
		String where = JIntegrationLogWhere.byWhere(_dateStart, _dateFinish, null, null, room, type, level, message);

		//Consulta com paginação e where
		List<JIntegrationLog> findAllLogs = customRepo.findAllLog(p.getPageSize(), (int) p.getOffset(), where);

		// Total over all events, not the filtered ones, so the page total ignores the filter.
		long count = this.logService.count();
		
		ModelAndView mv = new ModelAndView("events/list");

		//Result            
		Page<JIntegrationLog> pageContent = new PageImpl<JIntegrationLog>(findAllLogs, p, count);
		mv.addObject("logs", pageContent.getContent());
		mv.addObject("logTypes", EIntegrationLog.values());
		mv.addObject("levels", ELevel.values());

		//Itens filtro
		mv.addAllObjects(requestUtils.getQueryParams(request));
		mv.addObject("params", requestUtils.getQueryParamsAsString(request));

		//Alerta sobre lentidão no acesso a tela.
		if(count>20000) mv.addObject("alerMaxEvents", "Exclua os registros de eventos dos últimos dias. Para tirar a lentidão do acesso a pagina de Registro de eventos!");

		//Pagination
		mv.addObject("url","/eventos");
        mv.addObject("page", page);

		return mv;
	}

	@PostMapping("/delete")
	public String delete(@RequestParam Integer days) {
		// The cutoff is the start of the day days-1 ago: days=1 deletes everything before today,
		// days=7 keeps today and the six days before, and days=0 gives the start of tomorrow.
		DateTime date = LocalDate.now().minusDays(days-1).toDateTimeAtStartOfDay();
		System.out.println("apagar ate: "+date);
		this.logService.deleteByDateEventBefore(date.toDate());
		return "redirect:/eventos";
	}

}

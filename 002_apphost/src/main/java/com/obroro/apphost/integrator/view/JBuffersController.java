/*
 * Lists and clears the two ticket buffers kept for integration, one page at a time. Each list
 * handler clamps the page number, parses optional date filters and builds a date-only where
 * clause. It then reads one page through the custom repository and wraps it in a page whose total
 * is the repository's full count, and puts the rows, counts and the query parameters back into the
 * model. The delete handlers remove one ticket or every ticket from a buffer, write a WARN
 * integration log with what was removed and redirect.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.config.JBeanConfiguration;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.log.api.repositories.JCustomRepository;
import com.obroro.apphost.log.api.repositories.JIntegrationLogWhere;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTickets;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;

import java.text.SimpleDateFormat;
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
public class JBuffersController {
    
    private Logger LOGGER = Logger.getLogger(JBuffersController.class);

    /**
     * Page size shared by both listings: page 3 gives page index 2, offset 100 and at most 50
     * rows.
     */
    private final Long DEFAULT_LIMIT = 50L;

    @Autowired
    private JLogsIntegration logsIntegrationService;
    /**
     * Holds JBufferTickets and serves the listbuffersapphost page, its count and its deletes.
     */
    @Autowired
    private IBufferTicketsRepository bufferFromApphost;
    /**
     * Holds JBufferTicketsApphost and serves the listbufferspms page, its count and its deletes.
     */
    @Autowired
    private IBufferTicketsApphostRepository bufferFromPms;
    @Autowired
    private JCustomRepository customRepo;
    @Autowired
    private JRequestUtils requestUtils;
    @Autowired
    private JBeanConfiguration bean;

    /**
     * Parses both date filters; a value that does not match day/month/year plus hours and minutes
     * makes Joda throw IllegalArgumentException before any query runs.
     */
    private final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    @GetMapping("/listbuffersapphost")
    public ModelAndView list(
		String dateStart, 
		String dateFinish,
        @RequestParam(defaultValue = "1") Long page, 
        HttpServletRequest request) {
        
        // Zero or negative page numbers become 1, so the page index below is never negative.
        page = page < 1 ? 1 : page;
        
        //Parse datas
		DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
		// A blank or missing filter becomes null, and byWhere then gets no bound on that side.
		DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;

        //Pagination
        Pageable p = PageRequest.of(page.intValue() - 1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);
        
        //Where customizado
        String where = JIntegrationLogWhere.byWhere(null, null, _dateStart, _dateFinish, null, null, null, null);

        // Rows come from the custom where, so the date filter applies here but not to the count
        // below.
        List<JBufferTickets> allBuffersTickets = customRepo.findAllBuffersTickets(p.getPageSize(), (int) p.getOffset(), where);

        // Unfiltered total of the whole buffer, used as the page total, so with a date filter it
        // still counts every ticket.
        long countTicketsApphost = this.bufferFromApphost.count();

        ModelAndView mv = new ModelAndView("listbuffersapphost");

        Page<JBufferTickets> pageContent = new PageImpl<>(allBuffersTickets, p, countTicketsApphost);

        mv.addObject("ticketsAppHost", pageContent.getContent());
        mv.addObject("countTickets", countTicketsApphost);
        // Rows on this page, from 0 up to DEFAULT_LIMIT.
        mv.addObject("countTicketByPage", allBuffersTickets.size());

        //Itens filtro
        mv.addAllObjects(requestUtils.getQueryParams(request));
        // Query parameters go back into the model so the filter form keeps its values and the
        // paging links can repeat them.
        mv.addObject("params", requestUtils.getQueryParamsAsString(request));
        mv.addObject("url", "/listbuffers/listbuffersapphost");

        //Pagination
        mv.addObject("page", page);

        return mv;
    }

    /**
     * Apaga todos os bilhetes de listbuffersapphost
     * 
     * @return
     */
    @GetMapping("/listbuffersapphost/delete/apphost")
    public ModelAndView deleteBufferAppHost() {

        // Counted before deleteAll, so the log line records how many tickets were removed.
        long count = this.bufferFromApphost.count();

        this.bufferFromApphost.deleteAll();

        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.EXCLUDED_BUFFER, count + " bilhete(s) excluido(s) do buffer de envio para o PMS", ELevel.WARN, ""));
        
        return new ModelAndView("redirect:/status");

    }

    /**
     * Apaga o bilhete selecionado no buffer de listbuffersapphost
     * 
     * @param id
     * @return
     */
    @GetMapping("/listbuffersapphost/delete/{id}/apphost")
    public ModelAndView deleteByIDBufferAppHost(@PathVariable String id) {
        // Long.valueOf throws NumberFormatException when the id path segment is not numeric.
        JBufferTickets ticketsApphost = this.bufferFromApphost.findById(Long.valueOf(id)).orElse(null);
        this.bufferFromApphost.delete(ticketsApphost);
        
        // The removed ticket's toString goes into the log message so the entry identifies what was
        // deleted.
        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.EXCLUDED_BUFFER, ticketsApphost.toString() + " bilhete excluido do buffer de envio para o PMS", ELevel.WARN, ""));

        return new ModelAndView("redirect:/listbuffers/listbuffersapphost");
    }

    /**
     * Same flow as list, but reads JBufferTicketsApphost rows through findAllBuffersTicketsPMS and
     * totals with bufferFromPms; model keys end in PMS so the listbufferspms view can tell them
     * apart.
     */
    @GetMapping("/listbufferspms")
    public ModelAndView listGx(
	 String dateStart, 
     String dateFinish,
     @RequestParam(defaultValue = "1") Long page,
     HttpServletRequest request) {

     page = page < 1 ? 1 : page;

      //Parse datas
	 DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
	 DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;

	 //Pagination
	 Pageable p = PageRequest.of(page.intValue() - 1, DEFAULT_LIMIT.intValue(), IIntegrationLogRepository.ORDER_BY_DATE_DESC);

	 //Where customizado
	 String where = JIntegrationLogWhere.byWhere(null, null, _dateStart, _dateFinish, null, null, null, null);
     
     List<JBufferTicketsApphost> allBuffersTicketsPMS = customRepo.findAllBuffersTicketsPMS(p.getPageSize(), (int) p.getOffset(), where);

     long countTicketsApphost = this.bufferFromPms.count();

     ModelAndView mv = new ModelAndView("listbufferspms");

        Page<JBufferTicketsApphost> pageContent = new PageImpl<>(allBuffersTicketsPMS, p, countTicketsApphost);

        mv.addObject("ticketsAppHostPMS", pageContent.getContent());
        mv.addObject("countTicketsPMS", countTicketsApphost);
        mv.addObject("countTicketByPagePMS", allBuffersTicketsPMS.size());

        //Itens filtro
        mv.addAllObjects(requestUtils.getQueryParams(request));
        mv.addObject("params", requestUtils.getQueryParamsAsString(request));
        mv.addObject("url", "/listbuffers/listbufferspms");

        //Pagination
        mv.addObject("page", page);

        return mv;
    }

    /**
     * Apaga todos os bilhetes de listbufferspms
     * 
     * @return
     */
    @GetMapping("/listbufferspms/delete/pms")
    public ModelAndView deleteBufferGC() {

        // Read before deleteAll so the logged number is the amount removed.
        long count = this.bufferFromPms.count();

        this.bufferFromPms.deleteAll();

		logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.EXCLUDED_BUFFER, count + " bilhete(s) excluido(s) do buffer de envio para o GuestCenter", ELevel.WARN, ""));

        return new ModelAndView("redirect:/status");

    }

    /**
     * Apaga o bilhete selecionado no buffer de listbufferspms
     * 
     * @param id
     * @return
     */
    @GetMapping("/listbufferspms/delete/{id}/pms")
    public ModelAndView deleteByIDBufferGC(@PathVariable String id) {
        // Long.valueOf throws NumberFormatException for a non-numeric id.
        JBufferTicketsApphost ticketPms = this.bufferFromPms.findById(Long.valueOf(id)).orElse(null);
        this.bufferFromPms.delete(ticketPms);

		logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.EXCLUDED_BUFFER, ticketPms.toString() + " bilhete excluido do buffer de envio para o GuestCeneter", ELevel.WARN, ""));

        return new ModelAndView("redirect:/listbuffers/listbufferspms");
    }

}

/*
 * Lists integration log events with optional filters and paging, and purges events older than a
 * given number of days. list turns the query strings into a JCriteria, then fetches one page of
 * logs and the total count using that same criteria. It echoes the query parameters back so the
 * view can keep the filters across page links. delete computes a start-of-day cutoff and removes
 * everything before it.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.criteria.AIntegrationLogCriteria;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.hotel.util.JRequestUtils;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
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
     * Page size used when the request carries no limit.
     */
    private final Long DEFAULT_LIMIT = 10l;

    @Autowired
    private JIntegrationLogService logService;

    /**
     * Date filters must follow this day/month/year plus 24-hour time pattern; any other text makes
     * parseDateTime throw.
     */
    private final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");

    @GetMapping
    public ModelAndView list(String dateStart, String dateFinish, String room, EIntegrationLog type,
            ELevel level, String message, @RequestParam(defaultValue = "1") Long page, HttpServletRequest request,
            Long limit) {
        // Pages below 1 are clamped to 1 so the offset is never negative.
        page = page < 1 ? 1 : page;
        limit = limit == null ? DEFAULT_LIMIT : limit;

        // Blank or missing dates become null instead of being parsed.
        final DateTime _dateStart = !JStringUtils.isBlank(dateStart) ? FORMATTER.parseDateTime(dateStart) : null;
        final DateTime _dateFinish = !JStringUtils.isBlank(dateFinish) ? FORMATTER.parseDateTime(dateFinish) : null;

        final JCriteria criteria = JCriteria
                .of(AIntegrationLogCriteria.DATE_TIME_GE, _dateStart)
                .put(AIntegrationLogCriteria.DATE_TIME_LE, _dateFinish)
                .put(AIntegrationLogCriteria.ROOM_EQ, room)
                .put(AIntegrationLogCriteria.TYPE_EQ, type)
                .put(AIntegrationLogCriteria.LEVEL_EQ, level)
                .put(AIntegrationLogCriteria.MESSAGE_ILIKE, message);

        final ModelAndView mv = new ModelAndView("events/list");
        // The offset is limit times (page - 1): page 3 with limit 10 skips 20 rows.
        mv.addObject("logs", logService.readByCriteria(criteria, limit, limit * (page - 1)));
        mv.addObject("logTypes", EIntegrationLog.values());
        mv.addObject("levels", ELevel.values());
        mv.addAllObjects(JRequestUtils.getQueryParams(request));
        mv.addObject("params", JRequestUtils.getQueryParamsAsString(request));
        mv.addObject("url", "/eventos");
        mv.addObject("page", page);
        // The count uses the same criteria, so it matches the filtered set rather than the whole
        // table.
        mv.addObject("count", logService.countByCriteria(criteria));
        return mv;
    }

    @PostMapping("/delete")
    public String delete(@RequestParam Integer days) {
        // The cutoff is the start of the day (days - 1) days ago. With days = 1 it is today's
        // midnight, so only today's events remain. With days = 7, events before midnight six days
        // ago are deleted.
        final DateTime date = LocalDate.now().minusDays(days - 1).toDateTimeAtStartOfDay();
        logService.deleteByDateEventLT(date);
        return "redirect:/eventos";
    }

}

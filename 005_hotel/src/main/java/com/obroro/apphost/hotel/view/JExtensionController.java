/*
 * Shows a paged list of extensions filtered by a fragment of the number, together with the
 * display-name options and the current display-name setting. The same criteria feed both the page
 * query and the total count. Query parameters are echoed back so paging links keep the filter.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.enums.ESettingsDisplayname;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.criteria.AExtensionCriteria;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.hotel.util.JRequestUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class JExtensionController {

    @Autowired
    private JExtensionService extensionService;
    @Autowired
    private JPropertyService propertyService;

    @GetMapping("/extensions")
    public ModelAndView listExtensions(@RequestParam(defaultValue = "1") Long page,
                                       @RequestParam(defaultValue = "10") Long limit,
                                       HttpServletRequest request, String number) {
        // page is clamped to at least 1; limit defaults to 10 but is not clamped.
        page = page < 1 ? 1 : page;
        final ModelAndView mv = new ModelAndView("extensions/list");
        // A missing number is put into the criteria as null.
        final JCriteria criteria = new JCriteria().put(AExtensionCriteria.EXTENSION_NUMBER_CONTAINS, number);
        // The offset is limit * (page - 1): page 2 with limit 10 starts at row 10.
        mv.addObject("extensions", extensionService.readByCriteria(criteria, limit, limit * (page - 1)));
        mv.addObject("displayNamelist", ESettingsDisplayname.values());
        // The current display-name setting, shown next to the list of all options.
        mv.addObject("SETTINGS_NAME", propertyService.getSettingsDisplayName());
        mv.addAllObjects(JRequestUtils.getQueryParams(request));
        mv.addObject("params", JRequestUtils.getQueryParamsAsString(request));
        mv.addObject("url", "/extensions");
        mv.addObject("page", page);
        mv.addObject("count", extensionService.countByCriteria(criteria));
        return mv;
    }


}

/*
 * Lets users list, delete and download log files, all through logUtils. Deletion redirects back to
 * the listing.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.util.JLogUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/logs")
@Controller
public class JLogsController {

    @Autowired
    private JLogUtils logUtils;

    @GetMapping
    public ModelAndView listLogs() throws IOException {
        final ModelAndView mv = new ModelAndView("logs/list");
        mv.addObject("files", logUtils.listLogFiles());
        return mv;
    }

    @PostMapping
    public ModelAndView deleteLogs(String[] file) throws IOException {
        if (file != null)
            for (String string : file) {
                logUtils.deleteLogFile(string);
            }
        return new ModelAndView("redirect:/logs");
    }


    /**
     * The ".+" pattern keeps the extension in the name; without it, Spring treats the part after
     * the last dot as a format suffix and drops it.
     */
    @GetMapping(value = "/{fileName:.+}", produces = MediaType.IMAGE_JPEG_VALUE)
    public void listLogs(@PathVariable String fileName, HttpServletResponse res) throws IOException {
        // The whole file is read into memory and written in a single call.
        res.getOutputStream().write(logUtils.readLogFile(fileName));
    }
}

/*
 * Lists, shows and deletes log files through JLogUtils, and passes on only names that have no path
 * part.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.commons.util.JLogUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/logs")
public class JLogsController {
	
	@Autowired
	private JLogUtils logUtils;
	
	@GetMapping
	public ModelAndView listLogs() throws IOException {

		ModelAndView mv = new ModelAndView("logs/list");
		
		mv.addObject("files", this.logUtils.listLogFiles());
		
		return mv;
		
	}
	
	@PostMapping
	public ModelAndView deleteLogs(String[] file) throws IOException {
		if(file!=null) {
			for(String name: file) {
				if(isPlainFileName(name)) {
					this.logUtils.deleteLogFile(name);
				}
			}
		}
		return new ModelAndView("redirect:/logs");
	}
	
	/**
	 * The .+ pattern keeps the part after the last dot in fileName, so extensions reach the
	 * handler.
	 */
	@GetMapping("/{fileName:.+}")
	public void listLogs(
			@PathVariable String fileName, 
			HttpServletResponse res) throws IOException {
		if(!isPlainFileName(fileName)) {
			// Names with a path part get 404 without reading anything.
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		res.setContentType("text/plain");
		// The whole file is read into memory and sent as plain text.
		res.getOutputStream().write(this.logUtils.readLogFile(fileName));
	}
	
	/**
	 * Accepts only bare names: no empty string, no dot or double dot, no slash, backslash or NUL.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null
				&& !name.isEmpty()
				&& !name.equals(".")
				&& !name.equals("..")
				&& name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}

}

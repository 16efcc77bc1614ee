/*
 * Lists, shows and deletes application log files through JLogUtils. Every file name taken from the
 * request goes through isLogFileName first, so only a bare name with no directory part reaches
 * readLogFile or deleteLogFile.
 */
package com.obroro.apphost.view;

import com.obroro.apphost.commons.util.JLogUtils;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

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
    public ModelAndView listLogs() throws IOException{
        ModelAndView mv = new ModelAndView("logs/list"); 
        mv.addObject("files", logUtils.listLogFiles());
        return mv;
    }
    
    @PostMapping
    public ModelAndView deleteLogs(String[] file) throws IOException{
        if(file != null){
            for(String fileName : file){
                if(isLogFileName(fileName)){
                    logUtils.deleteLogFile(fileName);
                }
            }
        }
        return new ModelAndView("redirect:/logs");
    }
    
    /**
     * The .+ pattern lets the path variable keep its dots, so "app.log" arrives whole. This
     * overload shares its name with the listing handler.
     */
    @GetMapping("/{fileName:.+}")
    public void listLogs(@PathVariable String fileName, HttpServletResponse res) throws IOException{ 
        if(!isLogFileName(fileName)){
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        res.setContentType("text/plain");
        // The whole file is read into one byte array and written as plain text. Names that fail
        // the check get a 404 before any file access.
        res.getOutputStream().write(logUtils.readLogFile(fileName));
    }
    
    /**
     * A name is accepted only if it equals its own last path element. "app.log" passes;
     * "a/app.log" yields "app.log", which differs from the input, so it fails. Null, empty, "."
     * and "..", and text the file system rejects as a path, are refused.
     */
    private static boolean isLogFileName(String fileName){
        if(fileName == null || fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)){
            return false;
        }
        try{
            Path name = Paths.get(fileName).getFileName();
            return name != null && name.toString().equals(fileName);
        } catch(InvalidPathException e){
            return false;
        }
    }
    
    
}

/*
 * Serves the wake-up alarm prompt stored as alarm.sln in the per-language sound directory that
 * propertyService resolves. It offers a listing page, playback converted to WAV, replacement by
 * upload, and reset from a default copy. Every handler resolves the same file name under
 * getAsteriskSoundsDir(language), so a file written by saveNewAudio or resetAudio is the one
 * streamed by the alarm.wav endpoint. The write handlers redirect back to the listing page.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.util.JSln2WavConverter;
import com.obroro.apphost.database.service.JPropertyService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/despertador")
public class JAlarmClockController {

    @Autowired
    private JPropertyService propertyService;

    @GetMapping
    public ModelAndView alarmClock() throws IOException {
        // Only the system language's file is checked here; files for other languages are reached
        // through the per-language routes.
        final Path path = propertyService.getAsteriskSoundsDir(propertyService.getSystemLanguage());
        final Path alarmFile = path.resolve("alarm.sln");

        final ModelAndView mv = new ModelAndView("alarm/list");
        // The flag reports whether the file exists, so the page can tell a missing alarm apart
        // from a present one.
        mv.addObject("existsStatusMenuFile", Files.exists(alarmFile));
        mv.addObject("languages", ELanguage.values());
        mv.addObject("sayDateTime", propertyService.sayDateTimeOnAlarmWakeUp());
        return mv;
    }

    @GetMapping("/{language}/alarm.wav")
    public void alarmClock(@PathVariable ELanguage language, HttpServletResponse res) throws IOException {
        Path path = propertyService.getAsteriskSoundsDir(language);
        Path alarmFile = path.resolve("alarm.sln");

        // A missing file gets 404 with an empty body before any content type is set, so the
        // converter never runs on an absent path.
        if (Files.notExists(alarmFile)) {
            res.setStatus(404);
            return;
        }

        // The content type is set before the output stream is written, since headers are committed
        // once body bytes go out.
        res.setContentType("audio/wav");
        JSln2WavConverter converter = new JSln2WavConverter(alarmFile);
        converter.writeToOutputStream(res.getOutputStream());
    }

    @GetMapping("/{language}/alterar")
    public ModelAndView updateAudio(@PathVariable ELanguage language){
        ModelAndView mv = new ModelAndView("alarm/form");
        mv.addObject("language", language);
        return mv;
    }

    @GetMapping("/{language}/reset")
    public ModelAndView resetAudio(@PathVariable ELanguage language) throws IOException {
        final Path asteriskSoundsDir = propertyService.getAsteriskSoundsDir(language);
        // Copies default/alarm.sln over the live file. If the default is absent, readAllBytes
        // throws IOException before anything is written, so the live file stays as it was.
        final byte[] bytes = Files.readAllBytes(asteriskSoundsDir.resolve("default/alarm.sln"));
        Files.write(asteriskSoundsDir.resolve("alarm.sln"), bytes);

        return new ModelAndView("redirect:/despertador");
    }

    @PostMapping("/{language}/alterar")
    public ModelAndView saveNewAudio(@PathVariable ELanguage language, @RequestParam("file") MultipartFile uploadfile) throws IOException {
        Path path = propertyService.getAsteriskSoundsDir(language);
        Path alarmFile = path.resolve("alarm.sln");
        // Uploaded bytes are written unchanged, creating or truncating the file with the default
        // options of Files.write. No format check or conversion happens, and the bytes are later
        // fed straight to the SLN-to-WAV converter.
        Files.write(alarmFile, uploadfile.getBytes());
        
        return new ModelAndView("redirect:/despertador");
    }

}

/*
 * Manages room-status audio prompts: JAsteriskStatus records kept by statusService, each tied to
 * an audio file that JAsteriskStatusFileUtil stores under the record's file name and language,
 * plus one menu-status prompt per system language. Create and delete go through statusService.
 * Update also moves or replaces the stored audio before it persists the record. Playback endpoints
 * read the stored bytes and pass them through JSln2WavConverter to the response as WAV. Default
 * loads map the configured PMS, treating DESBRAVADOR like CMNET, and do nothing when no PMS is
 * set.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.JAsteriskStatus;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.util.JSln2WavConverter;
import com.obroro.apphost.database.service.JAsteriskStatusService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.utils.JAsteriskStatusFileUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
@RequestMapping("/room-status")
public class JAsteriskStatusController {

    private static final Logger log = LoggerFactory.getLogger(JAsteriskStatusController.class);

    @Autowired
    private JAsteriskStatusService statusService;

    @Autowired
    private JPropertyService propertyService;

    @GetMapping
    private ModelAndView listStatus() throws IOException {
        final ModelAndView mv = new ModelAndView("room-status/list");
        // The status list is read outside the try, so a failure here propagates instead of
        // rendering the error view.
        mv.addObject("statuses", statusService.readAll());
        try {
            // The menu-file check and the PMS lookup run inside the try. Any exception is logged
            // and the error_portal view is rendered in place of the list.
            mv.addObject("existsStatusMenuFile", statusService.existsStatusMenuFile(propertyService.getSystemLanguage()));
            if (propertyService.getPMS() == EPMS.NONE){
                // The string "true" is set only when the PMS is NONE, which is the case where both
                // default-load endpoints do nothing.
                mv.addObject("errorTypePms", "true");
            }
            return mv;

        }catch (Exception e){
            log.error("", e);
            return new ModelAndView("error_portal");
        }
    }

    @GetMapping("/form")
    public ModelAndView form(JAsteriskStatus status) {
        final ModelAndView mv = new ModelAndView("room-status/form");
        mv.addObject("languages", ELanguage.values());
        mv.addObject("status", status);
        return mv;
    }

    @PostMapping("/form")
    public String save(JAsteriskStatus status, @RequestParam("file") MultipartFile uploadfile) throws IOException {
        // The client's original file name becomes the key that streamFile later passes to getFile.
        statusService.create(status, uploadfile.getBytes(), uploadfile.getOriginalFilename());
        return "redirect:/room-status";
    }

    @GetMapping("/{id}.wav")
    public void streamFile(@PathVariable Long id, HttpServletResponse response) throws IOException {
        final JAsteriskStatus status = statusService.readById(id);
        // Audio is looked up by the stored file name and language, the same pair used when the
        // file was saved.
        final byte[] bytes = JAsteriskStatusFileUtil.getFile(status.getFileName(), status.getLanguage());
        response.setContentType("audio/wav");
        JSln2WavConverter converter = new JSln2WavConverter(bytes);
        converter.writeToOutputStream(response.getOutputStream());
    }

    @GetMapping("/{id}/delete")
    public String delete(@PathVariable Long id) throws IOException {
        statusService.delete(id);
        return "redirect:/room-status";
    }

    @GetMapping("/{id}/update")
    public ModelAndView update(@PathVariable Long id) throws IOException {
        return form(statusService.readById(id));
    }

    @PostMapping("/{id}/update")
    public ModelAndView update(@PathVariable Long id, @RequestParam("file") MultipartFile uploadfile, JAsteriskStatus status) throws IOException {
        final JAsteriskStatus original = statusService.readById(id);

        // There are three cases. A non-empty upload replaces the audio under the submitted
        // language and renames the record's file. With no upload but a changed language, the
        // existing bytes are copied under the same name into the new language's storage. Otherwise
        // the audio is left as it is.
        if (uploadfile.getSize() > 0) {
            JAsteriskStatusFileUtil.saveSingleStatusFile(
                    uploadfile.getBytes(),
                    uploadfile.getOriginalFilename(),
                    status.getLanguage()
            );
            // The bound status carries the form's fields; its file name is overwritten only when a
            // new file arrives.
            status.setFileName(uploadfile.getOriginalFilename());
        } else if (original.getLanguage() != status.getLanguage()) {
            final byte[] originalBytes = JAsteriskStatusFileUtil.getFile(original.getFileName(), original.getLanguage());
            // This copy leaves the file under the original language in place; nothing here deletes
            // it.
            JAsteriskStatusFileUtil.saveSingleStatusFile(originalBytes, original.getFileName(), status.getLanguage());
        }

        // The status bound from the form is what gets persisted; the id path variable is used only
        // to read the original.
        statusService.update(status);
        return new ModelAndView("redirect:/room-status");
    }

    @PostMapping("/menu-status/form")
    public String saveMainStatusAudio(@RequestParam("file") MultipartFile uploadfile) throws IOException {
        // The menu prompt is stored for the current system language only, which is the same
        // language getMainStatusAudio reads back.
        JAsteriskStatusFileUtil.saveMenuStatusFile(uploadfile.getBytes(), propertyService.getSystemLanguage());
        return "redirect:/room-status";
    }

    @GetMapping("/menu-status.wav")
    public void getMainStatusAudio(HttpServletResponse response) throws IOException {
        final byte[] bytes = JAsteriskStatusFileUtil.getMenuStatusFile(propertyService.getSystemLanguage());
        response.setContentType("audio/wav");
        JSln2WavConverter converter = new JSln2WavConverter(bytes);
        converter.writeToOutputStream(response.getOutputStream());
    }

    @GetMapping("/load-default")
    public String loadDefaultStatus() throws IOException{

        // DESBRAVADOR uses CMNET's defaults. getPMS is called twice, so for any other PMS the
        // value is read a second time.
        final EPMS pms = propertyService.getPMS() == EPMS.DESBRAVADOR
                ? EPMS.CMNET
                : propertyService.getPMS();

        // With no PMS nothing is loaded, and the redirect happens without any message.
        if (pms != EPMS.NONE) {
            final ELanguage lang = propertyService.getSystemLanguage();
            statusService.loadDefaultStatusFiles(lang, pms);
        }

        return "redirect:/room-status";
    }

    @GetMapping("/load-default-menu")
    public String loadDefaultMenuStatus() throws IOException {

        // The same PMS mapping as in loadDefaultStatus, applied to the single menu prompt.
        final EPMS pms = propertyService.getPMS() == EPMS.DESBRAVADOR
                ? EPMS.CMNET
                : propertyService.getPMS();

        if (pms != EPMS.NONE) {
            final ELanguage lang = propertyService.getSystemLanguage();
            statusService.loadDefaultStatusMenuFile(lang, pms);
        }

        return "redirect:/room-status";
    }
}

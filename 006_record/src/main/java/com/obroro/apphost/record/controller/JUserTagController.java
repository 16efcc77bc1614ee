/*
 * Exposes a GET endpoint that returns every user tag the tag service provides, sent as the bare
 * response body without a JResponse envelope.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.services.IUserTagService;
import com.obroro.apphostauthclient.JUserTag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JUserTagController {

    @Autowired
    private IUserTagService service;

    @GetMapping("/all-tags")
    public List<JUserTag> allTags(){
        // The service's list is returned unchanged, and Spring serializes it directly.
        return this.service.getAllTags();
    }
}

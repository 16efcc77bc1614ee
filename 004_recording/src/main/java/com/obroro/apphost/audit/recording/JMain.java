/*
 * Entry point that creates one JAuditService and starts it, letting any exception escape main.
 */
package com.obroro.apphost.audit.recording;

import com.obroro.apphost.audit.recording.service.JAuditService;

public class JMain {

    public static void main(String[] args) throws Exception{
        final JAuditService service = new JAuditService();
        service.start();
    }
}

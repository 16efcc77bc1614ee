/*
 * Sends disk alert mails at two levels, ordinary and critical.
 */
package com.obroro.apphost.record.services;

public interface IEmailAlertService {
    
    void sendDiskAlert();
	
    void sendDiskAlertCritical();
    
}

/*
 * Emails HTML alerts, written in Portuguese, to every user whose role list holds the admin role
 * and who has an email address. Three builders produce the page for a backup or restore error
 * report, a disk usage warning with the measured percentage, and a fixed critical disk warning.
 * Each builder re-reads the stored properties and hands its page to the common sender, which
 * fetches the users and counts the messages sent. Disk alerts are requested by raising a flag, and
 * a scheduled check sends them later, each kind at most once per day, keeping the flag raised
 * until a send reaches someone.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.dto.JBackupStatusDTO;
import com.obroro.apphost.record.services.IEmailAlertService;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;
import com.obroro.apphostlibmail.model.JServiceLocator;
import com.obroro.apphostlibmail.model.entity.JProperties;
import com.obroro.apphostlibmail.model.service.JPropertyService;
import com.obroro.apphostlibmail.service.JEmailService;
import com.obroro.licensesclient.JLicenseService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import org.hibernate.bytecode.BytecodeLogging;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import retrofit2.Response;

@Service
public class JEmailAlertService implements IEmailAlertService {

    /**
     * Pending request for the ordinary disk warning, raised by sendDiskAlert and lowered by the
     * scheduled check only after at least one admin was emailed, so a failed or empty send is
     * retried on the next run.
     */
    private boolean sendDiskAlert;
    /**
     * The same kind of pending flag for the critical warning; the two kinds are tracked apart so
     * one does not hold back the other.
     */
    private boolean sendDiskAlertCritical;
    /**
     * Time of the last ordinary warning that reached an admin; null means none yet, which lets the
     * first request go out at once.
     */
    private Date sentDiskAlert = null;
    /**
     * Time of the last critical warning that reached an admin, null until one does.
     */
    private Date sentDiskAlertCritical = null;


    @Autowired
    private IFileService fileService;

    @Autowired
    private JLicenseService licenseService;
    /**
     * Stored settings, including the host alias. They are read when the bean is built and read
     * again at the start of each page builder, so an alias changed later shows up in the next
     * alert.
     */
    private JProperties properties;
    /**
     * Taken from the service locator in the field initializer, which runs before the constructor
     * body, so the constructor below can already use it.
     */
    private JPropertyService propertyService = JServiceLocator.getPropertyService();

    @Autowired
    private JAuthenticationService authenticationService;

    public JEmailAlertService() {
        properties = propertyService.readAllProperties();
    }

    /**
     * Sends the same HTML page to each admin with a non-empty email and returns how many sends did
     * not throw. The subject gets a host prefix when the alias is not blank: alias "sala1" and
     * subject "Aviso" give "[IPHost sala1] Aviso", while a blank alias leaves the subject as it
     * is. Returns 0 when the user lookup fails, has no body or lists nobody.
     */
    public int sendAlertEmail(String subject, String htmlContent) throws IOException {

        String ipHostSubject = "";
        if (this.properties.getIpHostAlias() != null && !this.properties.getIpHostAlias().trim().isEmpty()) {
            ipHostSubject = "[IPHost " + this.properties.getIpHostAlias() + "] " + subject;
        }else{
            ipHostSubject=subject;
        }

        int sent=0;
        Response<List<JUser>> users = null;
        // The remote user lookup may throw IOException, which is not caught here and reaches the
        // caller.
        users = this.authenticationService.getUsers();

        // An unsuccessful HTTP answer is treated like an empty list and yields 0.
        if (users != null && users.isSuccessful()) {
            List<JUser> userList = users.body();
            if(userList==null || userList.isEmpty()){
                return 0;
            }
            System.out.println("administradores para enviar email " + userList.toString());
            BytecodeLogging.LOGGER.info("administradores para enviar email " + userList.toString());
            for (JUser user : userList) {
                // Users without the admin role, or with a null or empty email, are skipped without
                // being counted.
                if (user.getUserRole().contains(ERole.ROLE_ADMIN) && user.getEmail() != null && !user.getEmail().isEmpty()) {
                    try {
                        System.out.println("enviar email para " + user.getEmail());
                        JEmailService.getInstance().sendHtmlMessage(user.getEmail(), ipHostSubject, htmlContent);
                        sent++;
                    } catch (MessagingException ex) {
                        BytecodeLogging.LOGGER.error("Error sending mail to " + user.getEmail());
                        BytecodeLogging.LOGGER.error("reason: " + ex.getLocalizedMessage(), ex);
                    }
                }
            }
            return sent;
        }
        return 0;
    }

    /**
     * Builds and sends the error report for a backup run when export is true, or for a restore
     * when it is false; the flag picks every wording difference in the page and the subject.
     * Returns the number of admins emailed, as counted by sendAlertEmail.
     */
    public int sendErrorFilesOnExportImportBackupToAdmin(JBackupStatusDTO backupStatus, boolean export) throws IOException {
        properties = propertyService.readAllProperties();

        String initialDate = "";
        String finalDate = "";

        // Only strings of ten or more characters are cut to their first ten, the date part;
        // shorter or missing ones leave the value empty.
        if(backupStatus.getInitialDate()!=null&& !backupStatus.getInitialDate().isEmpty() && backupStatus.getInitialDate().length() > 9){
            initialDate =backupStatus.getInitialDate().substring(0, 10);
        }
        if(backupStatus.getFinalDate()!=null&& !backupStatus.getFinalDate().isEmpty() && backupStatus.getFinalDate().length() > 9){
            finalDate =backupStatus.getFinalDate().substring(0, 10);
        }
        // When both cut values match, as for a run that starts and ends on the same day, the full
        // original strings are shown instead so the period is not the same text twice. Two empty
        // values also match, so short or missing dates fall back to the originals.
        if(initialDate.equals(finalDate)){
            initialDate =backupStatus.getInitialDate();
            finalDate=backupStatus.getFinalDate();
        }

        String htmlContent="<!DOCTYPE html PUBLIC \'-//W3C//DTD XHTML 1.0 Transitional//EN\' \'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\'>"+
                "<html xmlns:th=\'http://www.thymeleaf.org\' xmlns=\'http://www.w3.org/1999/xhtml\'>"+
                "<head>"+
                    "    <title></title>"+
                    "    <meta http-equiv=\'Content-Type\' content=\'text/html; charset=UTF-8\' />"+
                    "    <meta name=\'viewport\' content=\'width=device-width, initial-scale=1.0\' />"+
                    "    <link href=\'http://fonts.googleapis.com/css?family=Roboto\' rel=\'stylesheet\' type=\'text/css\' />"+
                    "    <style>"+
                        "        body {"+
                            "            font-family: \'Roboto\', sans-serif;"+
                        "        }"+
                        "        table {"+
                            "            border-collapse: collapse;"+
                        "        }"+
                        "        th {"+
                            "            text-align: center;"+
                            "            height: 40px;"+
                            "            color: #0082A8;"+
                        "        }"+
                    "    </style>"+
                "</head>"+
                "<body style=\'margin: 0; padding: 0;\'>"+
                    "    <table align=\'center\' border=\'0\' cellspacing=\"0\" rules=\"none\" cellpadding=\'0\' cellspacing=\'0\' width=\'600\'"+
                        "        style=\'border-collapse: collapse;\'>"+
                        "        <tr>"+
                            "            <td style=\'padding: 30px 30px 40px 30px;\'>"+
                                "                Este email é um alarme de erro de "+(export?"":"restauração de")+" backup do Ultra Rec."+
                                "                <p>Abaixo a quantidade de arquivos que foram processados "+(export?"no backup":"na restauração")+".</p>"+
                            "            </td>"+
                        "        </tr>" +
                        "        <tr>"+
                            "            <td style=\'padding: 30px 10px 30px 10px;\'>"+
                                "                <table width=\"700px\" style=\"border-radius: 6px;font-family: 'Courier New', Courier, monospace; font-size: 13px;\">"+
                                    "                    <tr style=\"background-color: #D1E8EF;\">"+
                                        "                        <th><b>PERÍODO</b></th>"+
                                        "                        <th><b>"+initialDate+" a "+finalDate+"</b></th>"+
                                    "                    </tr>";

        // Three data rows follow: files done, files failed (in red) and total processed, each
        // value taken straight from the status object.
        htmlContent+="<tr style = \'background-color: white; height: 25px;padding: 4px 2px 3px 20px;padding: 4px 2px 3px 20px;text-align: center;\'>"+
                "<td><b>Arquivos "+(export?"com sucesso":"restaurados")+":</b></td>"+"<td>";
        htmlContent+=backupStatus.getExported()+"</td>"+"<tr>";

        htmlContent+="<tr style = \'background-color: #E8F4F7; height: 25px;padding: 4px 2px 3px 20px;padding: 4px 2px 3px 20px;text-align: center;color: red\'>"+
                "<td><b>Arquivos com falha "+(export?"no backup":"na restauração")+":</b></td>"+"<td>";
        htmlContent+=backupStatus.getErrors()+"</td><tr>";

        htmlContent+= "<tr style = \'background-color: white; height: 25px;padding: 4px 2px 3px 20px;padding: 4px 2px 3px 20px;text-align: center;\'>"+
                "<td><b>Total de arquivos processados:</b></td>"+"<td>";

        htmlContent+=backupStatus.getTotalElement()+"</td><tr>";

        // Footer identity: the host alias when it is set and not blank, otherwise the license
        // serial number fetched from the license service.
        String ipHostSubject = "<small style=\'color: white\'>" + ((this.properties.getIpHostAlias() == null || this.properties.getIpHostAlias().trim().equals("")) ? "Número de Série - <i>" + licenseService.getSerial() : "<id>" + this.properties.getIpHostAlias());
        ipHostSubject += "</i></small>";

           htmlContent+= "               <tr>"+
                        "                        <td colspan=\"4\">"+
                            "                            <div style=\'padding: 4px 2px 3px 20px;min-height: 30px;background-color: #D1E8EF;\'></div>"+
                        "                        </td>"+
                    "                    </tr>"+
                        "                </table>"+
                    "            </td>"+
                "        </tr>"+
                "        <tr>"+
                    "            <td bgcolor=\'#0082A8\' color=\'white\' style=\'padding: 30px 30px 30px 30px;border-radius: 5px 5px 5px 5px;\'>"+
                        "                <b><small style=\'color: white\'>IPHost - Acme Networks</small></b><br>"+ ipHostSubject +
                    "            </td>"+
                "        </tr>"+
            "      </table>"+
        "   </body>"+
        "</html>";

        // The subject also gets the host prefix inside sendAlertEmail.
        return sendAlertEmail("Ultra Rec - Erro "+(export?"na realização":"na restauração")+" do backup",htmlContent);
    }

    /**
     * Builds and sends the ordinary disk warning with the measured percentage; the scheduled check
     * passes the value from getStorageUsage.
     */
    public int sendDiscUsageAlertToAdmin(double percentage) throws IOException {

        properties = propertyService.readAllProperties();

        String ipHostSubject = "<small style=\'color: white\'>" + ((this.properties.getIpHostAlias() == null || this.properties.getIpHostAlias().trim().equals("")) ? "Número de Série - <i>" + licenseService.getSerial() : "<id>" + this.properties.getIpHostAlias());
        ipHostSubject += "</i></small>";

        // The percentage is printed with one decimal by String.format, so 87.46 shows as 87.5; the
        // decimal mark follows the default locale.
        String htmlContent ="<!DOCTYPE html PUBLIC \'-//W3C//DTD XHTML 1.0 Transitional//EN\' \'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\'>"+
                "<html xmlns:th=\'http://www.thymeleaf.org\' xmlns=\'http://www.w3.org/1999/xhtml\'>"+
                "<head>"+
                "    <title></title>"+
                "    <meta http-equiv=\'Content-Type\' content=\'text/html; charset=UTF-8\' />"+
                "    <meta name=\'viewport\' content=\'width=device-width, initial-scale=1.0\' />"+
                "    <link href=\'http://fonts.googleapis.com/css?family=Roboto\' rel=\'stylesheet\' type=\'text/css\' />"+
                "    <style>"+
                "        body {"+
                "            font-family: \'Roboto\', sans-serif;"+
                "        }"+
                "        table {"+
                "            border-collapse: collapse;"+
                "        }"+
                "        th {"+
                "            text-align: center;"+
                "            height: 40px;"+
                "            color: #0082A8;"+
                "        }"+
                "    </style>"+
                "</head>"+
                "<body style=\'margin: 0; padding: 0;\'>"+
                "    <table align=\'center\' border=\'0\' cellspacing=\\\"0\\\" rules=\\\"none\\\" cellpadding=\'0\' cellspacing=\'0\' width=\'600\'"+
                "        style=\'border-collapse: collapse;\'>"+
                "        <tr>"+
                "            <td style=\'padding: 30px 30px 40px 30px;\'>"+
                "              Este email é um alarme de de utilização de Disco do Ultra Rec"+
                "                      <p>A utilização de disco está em <b>"+String.format("%.1f", percentage)+"% da capacidade</b>. Ao Atingir 95% o funcionamento do sistema estará comprometido.</p>"+
                "            </td>"+
                "        </tr>"+
                "        <tr>"+
                "            <td style=\'padding: 30px 10px 30px 10px;\'>"+
                "                            </td>"+
                "        </tr>"+
                "        <tr>"+
                "            <td bgcolor=\'#0082A8\' color=\'white\' style=\'padding: 30px 30px 30px 30px;border-radius: 5px 5px 5px 5px;\'>"+
                "                <b><small style=\'color: white\'>IPHost - Acme Networks</small></b><br>"+ ipHostSubject +
                "            </td>"+
                "        </tr>"+
                "      </table>"+
                "   </body>"+
                "</html>";

        // Returns the count from sendAlertEmail, which the scheduled check uses to decide whether
        // the request is done.
        return this.sendAlertEmail("Ultra Rec - Alerta de utilização de disco",htmlContent);
    }

    /**
     * Builds and sends the critical disk warning; the page states a fixed 95% and takes no
     * measured value.
     */
    public int sendTotalDiscUsageAlertToAdmin() throws IOException {
        properties = propertyService.readAllProperties();

        String ipHostSubject = "<small style=\'color: white\'>" + ((this.properties.getIpHostAlias() == null || this.properties.getIpHostAlias().trim().equals("")) ? "Número de Série - <i>" + licenseService.getSerial() : "<id>" + this.properties.getIpHostAlias());
        ipHostSubject += "</i></small>";

        String htmlContent ="<!DOCTYPE html PUBLIC \'-//W3C//DTD XHTML 1.0 Transitional//EN\' \'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\'>"+
                "<html xmlns:th=\'http://www.thymeleaf.org\' xmlns=\'http://www.w3.org/1999/xhtml\'>"+
                "<head>"+
                "    <title></title>"+
                "    <meta http-equiv=\'Content-Type\' content=\'text/html; charset=UTF-8\' />"+
                "    <meta name=\'viewport\' content=\'width=device-width, initial-scale=1.0\' />"+
                "    <link href=\'http://fonts.googleapis.com/css?family=Roboto\' rel=\'stylesheet\' type=\'text/css\' />"+
                "    <style>"+
                "        body {"+
                "            font-family: \'Roboto\', sans-serif;"+
                "        }"+
                "        table {"+
                "            border-collapse: collapse;"+
                "        }"+
                "        th {"+
                "            text-align: center;"+
                "            height: 40px;"+
                "            color: #0082A8;"+
                "        }"+
                "    </style>"+
                "</head>"+
                "<body style=\'margin: 0; padding: 0;\'>"+
                "    <table align=\'center\' border=\'0\' cellspacing=\\\"0\\\" rules=\\\"none\\\" cellpadding=\'0\' cellspacing=\'0\' width=\'600\'"+
                "        style=\'border-collapse: collapse;\'>"+
                "        <tr>"+
                "            <td style=\'padding: 30px 30px 40px 30px;\'>"+
                "              Este email é um alarme de utilização de disco crítica do Ultra Rec"+
                "                      <p>A utilização de disco está em <b>95% da capacidade</b>. O funcionamento do sistema está comprometido e pode parar a qualquer momento.</p>"+
                "            </td>"+
                "        </tr>"+
                "        <tr>"+
                "            <td style=\'padding: 30px 10px 30px 10px;\'>"+
                "                            </td>"+
                "        </tr>"+
                "        <tr>"+
                "            <td bgcolor=\'#0082A8\' color=\'white\' style=\'padding: 30px 30px 30px 30px;border-radius: 5px 5px 5px 5px;\'>"+
                "                <b><small style=\'color: white\'>IPHost - Acme Networks</small></b><br>"+ ipHostSubject +
                "            </td>"+
                "        </tr>"+
                "      </table>"+
                "   </body>"+
                "</html>";

        return this.sendAlertEmail("Ultra Rec - Alerta de utilização de disco crítica",htmlContent);
    }

    /**
     * Only records the request; the email goes out on a later run of checkAndSendDiskAlertEmail,
     * so the caller returns without waiting for mail.
     */
    @Override
    public void sendDiskAlert() {
        this.sendDiskAlert=true;
    }
    /**
     * Same as sendDiskAlert, for the critical warning.
     */
    @Override
    public void sendDiskAlertCritical() {
        this.sendDiskAlertCritical=true;
    }

    /**
     * Percentage of used storage from the file service, from 0 to 100; that service returns 0 when
     * the disk info cannot be fetched.
     */
    public double getStorageUsage() {
        return this.fileService.getUsedStoragePercent();
    }

    /**
     * Runs with a gap of two minutes (120000 ms) between the end of one run and the start of the
     * next. A raised flag is acted on when no warning of that kind has gone out yet, or when at
     * least one whole day has passed since the last one: 30 hours convert to 1 day and send, while
     * 23 hours convert to 0 and wait. The absolute value makes a clock that moved backwards count
     * by the size of the jump.
     */
    @Scheduled(fixedDelay = 120000)
    public void checkAndSendDiskAlertEmail(){

        if (this.sendDiskAlert&&(this.sentDiskAlert==null|| (TimeUnit.DAYS.convert(java.lang.Math.abs(new Date().getTime() - this.sentDiskAlert.getTime()), TimeUnit.MILLISECONDS))>=1)){
            try {
                BytecodeLogging.LOGGER.info("Sending disk usage alert email to system admin");
                // Only a send that reached at least one admin stores the time and lowers the flag;
                // otherwise the request stays and is tried again two minutes later.
                if (this.sendDiscUsageAlertToAdmin(this.getStorageUsage())>0){
                    this.sentDiskAlert=new Date();
                    this.sendDiskAlert=false;
                }
            } catch (IOException e) {
                BytecodeLogging.LOGGER.error("Error sending critical disk usage alert email to system admin");
            }
        }
        // Checked independently of the ordinary warning, so both kinds can go out in the same run.
        if (this.sendDiskAlertCritical&&(this.sentDiskAlertCritical==null|| (TimeUnit.DAYS.convert(java.lang.Math.abs(new Date().getTime() - this.sentDiskAlertCritical.getTime()), TimeUnit.MILLISECONDS))>=1)){
            try {
                BytecodeLogging.LOGGER.info("Sending critical disk usage alert email to system admin");
                // Sends the critical disk usage email. The timestamp and flag are kept separately
                // for the critical kind.
                if (this.sendTotalDiscUsageAlertToAdmin()>0){
                    this.sentDiskAlertCritical=new Date();
                    this.sendDiskAlertCritical=false;
                }
            } catch (IOException e) {
                BytecodeLogging.LOGGER.error("Error sending critical disk usage alert email to system admin");
            }
        }
    }

}

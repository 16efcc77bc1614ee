/*
 * Builds the data a PBX needs to check a guest into an extension. The factory combines the
 * extension, the hosting record, the room number and the display-name setting. From these it
 * derives the language, the e-mail split into user and domain, and the display name.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.ESettingsDisplayname;

/**
 * Checkin de um ramal no PBX: número do ramal, idioma, e-mail e nome exibido do hóspede.
 */
public class JPBXCheckinTicket extends JBaseTicket {

    private String extension;
    private ELanguage language;
    private String emailUser;
    private String emailDomain;
    private String displayName;

    public JPBXCheckinTicket() {
    }

    /**
     * O e-mail é o do hóspede, ou o do ramal quando o hóspede não tem. O nome exibido segue a
     * configuração {@code SETTINGS_DISPLAY_NAME} ({@link ESettingsDisplayname}); um valor
     * desconhecido usa o nome do hóspede.
     */
    public static JPBXCheckinTicket fromLodgingAndExtension(JExtension extension, JHosting lodging, String roomNumber,
            String displayNameSetting) {
        JPBXCheckinTicket ticket = new JPBXCheckinTicket();
        // Both extension and lodging are read without checks, so neither may be null.
        ticket.extension = extension.getExtensionNumber();
        ticket.setRoomNumber(roomNumber);
        // A hosting record with no language falls back to PORTUGUESE.
        ticket.language = lodging.getLanguage() != null ? lodging.getLanguage() : ELanguage.PORTUGUESE;

        // A blank guest e-mail counts as missing. The guest's address is trimmed, but the
        // extension's address is used as it is.
        String email = lodging.getEmail() != null && !lodging.getEmail().trim().isEmpty()
                ? lodging.getEmail().trim() : extension.getEmail();
        if (email != null && email.contains("@")) {
            ticket.emailUser = email.substring(0, email.indexOf('@'));
            ticket.emailDomain = email.substring(email.indexOf('@') + 1);
        } else {
            // Without an @, the whole address becomes the user part, or an empty string when the
            // address is null.
            ticket.emailUser = email == null ? "" : email;
            ticket.emailDomain = "";
        }

        // Null name parts become empty strings, and trim drops the joining space, so a guest with
        // only a last name shows just that name.
        String guest = ((lodging.getGuestName() == null ? "" : lodging.getGuestName()) + " "
                + (lodging.getGuestLastName() == null ? "" : lodging.getGuestLastName())).trim();
        ESettingsDisplayname setting;
        try {
            // valueOf is case-sensitive, so room_number falls back to GUEST_NAME; a null setting
            // throws NullPointerException and also falls back.
            setting = ESettingsDisplayname.valueOf(displayNameSetting);
        } catch (IllegalArgumentException | NullPointerException e) {
            setting = ESettingsDisplayname.GUEST_NAME;
        }
        switch (setting) {
            case ROOM_NUMBER:
                // A null roomNumber leaves displayName null.
                ticket.displayName = roomNumber;
                break;
            case ROOM_AND_GUEST:
                ticket.displayName = (roomNumber + " " + guest).trim();
                break;
            default:
                ticket.displayName = guest;
                break;
        }
        return ticket;
    }

    public String getExtension() {
        return extension;
    }

    public ELanguage getLanguage() {
        return language;
    }

    public String getEmailUser() {
        return emailUser;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "JPBXCheckinTicket{extension=" + extension + ", room=" + getRoomNumber() + ", language=" + language
                + ", emailUser=" + emailUser + ", emailDomain=" + emailDomain + ", displayName=" + displayName + '}';
    }
}

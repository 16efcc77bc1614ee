package com.obroro.apphost.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JLogin;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The HTML screens, used as a browser would, signed in through the sign-in stand-in.
 */
class JScreensTest extends AGuestCenterTest {

    private static String location(HttpResponse<?> r) {
        return r.headers().firstValue("Location").orElse("").replaceAll("[?&]appVersion=[^&]*$", "");
    }

    private static String id(String json, String key, String value) {
        Matcher m = Pattern.compile("\"id\":(\\d+),\"" + key + "\":\"" + value + "\"").matcher(json);
        assertTrue(m.find(), json);
        return m.group(1);
    }

    @Test
    void signInTokenLinkAndLogout() throws Exception {
        HttpClient b = browser();
        assertTrue(location(get(b, "/dashboard")).endsWith("/guestcenter/login"));
        assertTrue(location(form(b, "/login", "username=recepcao@hotel.example&password=errada")).endsWith("/login?error"));
        assertTrue(location(form(b, "/login", "username=admin&password=senha1")).endsWith("/login?error"));
        assertTrue(location(form(b, "/login", "username=recepcao@hotel.example&password=senha1")).endsWith("/guestcenter/dashboard"));
        HttpResponse<String> dashboard = get(b, "/dashboard");
        assertEquals(200, dashboard.statusCode());
        assertTrue(dashboard.body().contains("Quartos: <span>"), dashboard.body());
        assertTrue(location(get(b, "/logout")).endsWith("/login?logout"));
        assertTrue(location(get(b, "/dashboard")).endsWith("/guestcenter/login"));

        String token = new JAuthAPI("test").getTokenService().login(new JLogin("recepcao@hotel.example", "senha1")).body().getToken().getToken();
        HttpClient t = browser();
        assertTrue(location(get(t, "/" + token + "/login")).endsWith("/guestcenter/dashboard"));
        assertEquals(200, get(t, "/dashboard").statusCode());
        assertTrue(location(get(browser(), "/token-desconhecido/login")).endsWith("/guestcenter/login"));

        String noAccess = new JAuthAPI("test").getTokenService().login(new JLogin("semacesso@hotel.example", "senha2")).body().getToken().getToken();
        HttpClient n = browser();
        assertFalse(location(get(n, "/" + noAccess + "/login")).endsWith("/dashboard"));
        assertTrue(location(get(n, "/dashboard")).endsWith("/guestcenter/login"));
    }

    @Test
    void roomsCreationIsRefusedWithoutLicenceAndRoomsAreManaged() throws Exception {
        HttpClient b = signedIn();
        get(b, "/rooms");
        assertTrue(get(b, "/rooms/form").body().contains("A quantidade de licenças para criar quartos é de: 0"));
        assertTrue(location(form(b, "/rooms/form", "numbers=901-903&associateSameExtension=true")).contains("/rooms"));
        assertTrue(get(b, "/rooms").body().contains("Não possui mais licenças!. Não é possível criar mais quartos!"));
        assertFalse(json("GET", "/api/v1/rooms", null).body().contains("\"number\":\"901\""));
        assertTrue(get(b, "/rooms/form").body().contains("A quantidade de licenças"));

        String roomId = id(json("GET", "/api/v1/rooms/910", null).body(), "number", "910");
        json("POST", "/api/v1/pbx/extension", "{\"extensions\":[{\"extensionNumber\":\"9101\",\"name\":\"Ramal 9101\"}]}");
        String extId = id(json("GET", "/api/v1/extensions?number=9101", null).body(), "extensionNumber", "9101");
        form(b, "/rooms/add-extension", "roomId=" + roomId + "&extensionId=" + extId);
        assertTrue(get(b, "/rooms?number=910").body().contains("<span>9101 </span>"));
        assertTrue(follow(b, form(b, "/rooms/add-extension", "roomId=" + roomId + "&extensionId=999999")).body().contains("Ramal não encontrado."));
        get(b, "/rooms/" + roomId + "/clear-extensions");
        assertFalse(get(b, "/rooms?number=910").body().contains("9101 </span>"));

        json("POST", "/api/v1/rooms/910/checkin", "{\"guestName\":\"Lia\",\"checkoutDate\":\"2030-01-02\"}");
        form(b, "/rooms/delete", "rooms=" + roomId);
        assertTrue(get(b, "/rooms?number=910").body().contains("<td>910</td>"));
        json("POST", "/api/v1/rooms/910/checkout", null);
        get(b, "/rooms/" + roomId + "/delete");
        assertFalse(get(b, "/rooms?number=910").body().contains("<td>910</td>"));
    }

    @Test
    void extensionsEventsAndLogsLists() throws Exception {
        HttpClient b = signedIn();
        json("POST", "/api/v1/pbx/extension", "{\"extensions\":[{\"extensionNumber\":\"7701\",\"name\":\"Lobby\"},{\"extensionNumber\":\"7702\"}]}");
        String ext = get(b, "/extensions?number=770").body();
        assertTrue(ext.contains("<td>7701</td>") && ext.contains("<td>7702</td>") && ext.contains("<td>Lobby</td>"), ext);

        json("GET", "/api/v1/rooms/771", null);
        json("POST", "/api/v1/rooms/771/alarms", "{\"dateTime\":\"2020-01-01T07:00:00.000Z\"}");
        String events = get(b, "/eventos?room=771&type=ALARM_PMS&level=ERROR").body();
        assertTrue(events.contains("Essa data já passou"), events);
        assertFalse(get(b, "/eventos?room=771&level=INFO").body().contains("Essa data já passou"));
        form(b, "/eventos/delete", "days=0");
        assertFalse(get(b, "/eventos?room=771").body().contains("Essa data já passou"));

        Files.write(DIR.resolve("logs/antigo.log"), "linha de log antiga".getBytes(StandardCharsets.UTF_8));
        assertTrue(get(b, "/logs").body().contains("antigo.log"));
        assertEquals("linha de log antiga", get(b, "/logs/antigo.log").body());
        form(b, "/logs", "file=antigo.log");
        assertFalse(Files.exists(DIR.resolve("logs/antigo.log")));
    }

    @Test
    void alarmAudioAndRoomStatusPrompts() throws Exception {
        HttpClient b = signedIn();
        Path sounds = DIR.resolve("sounds");
        json("PUT", "/api/v1/properties/ASTERISK_SOUNDS_DIR", "{\"value\":\"" + sounds + "\"}");
        json("PUT", "/api/v1/properties/CMNET/type-pms", null);
        Path pt = sounds.resolve("pt_BR");
        Files.createDirectories(pt.resolve("default/ura_hotelaria/cmnet"));
        Files.write(pt.resolve("default/alarm.sln"), new byte[]{1, 0, 1, 0});
        Files.write(pt.resolve("default/ura_hotelaria/cmnet/1_livre.sln"), new byte[]{3, 0});
        Files.write(pt.resolve("default/ura_hotelaria/cmnet/status_menu.sln"), new byte[]{4, 0});

        assertEquals(404, get(b, "/despertador/ENGLISH/alarm.wav").statusCode());
        multipart(b, "/despertador/PORTUGUESE/alterar", Map.of(), "novo.sln", new byte[]{5, 0, 6, 0, 7, 0});
        HttpResponse<String> wav = get(b, "/despertador/PORTUGUESE/alarm.wav");
        assertEquals("audio/wav", wav.headers().firstValue("Content-Type").orElse(""));
        assertTrue(wav.body().startsWith("RIFF"));
        assertTrue(get(b, "/despertador").body().contains("Áudio do despertador configurado"));
        get(b, "/despertador/PORTUGUESE/reset");
        assertEquals(4, Files.size(pt.resolve("alarm.sln")));

        multipart(b, "/room-status/form", Map.of("code", "5", "description", "Sujo", "language", "PORTUGUESE"), "5_sujo.sln", new byte[]{9, 0});
        String list = get(b, "/room-status").body();
        assertTrue(list.contains("<td>Sujo</td>") && list.contains("5_sujo.sln"), list);
        Matcher m = Pattern.compile("room-status/(\\d+)\\.wav").matcher(list);
        assertTrue(m.find());
        assertTrue(get(b, "/room-status/" + m.group(1) + ".wav").body().startsWith("RIFF"));
        multipart(b, "/room-status/" + m.group(1) + "/update",
                Map.of("id", m.group(1), "code", "5", "description", "Sujo 2", "language", "PORTUGUESE", "fileName", "5_sujo.sln"), "", new byte[0]);
        assertTrue(get(b, "/room-status").body().contains("<td>Sujo 2</td><td>PORTUGUESE</td><td>5_sujo.sln</td>"));
        get(b, "/room-status/" + m.group(1) + "/delete");
        assertFalse(Files.exists(pt.resolve("ura_hotelaria/5_sujo.sln")));

        get(b, "/room-status/load-default");
        get(b, "/room-status/load-default-menu");
        list = get(b, "/room-status").body();
        assertTrue(list.contains("<td>1</td><td>livre.sln</td>") && list.contains("menu-status.wav"), list);
        multipart(b, "/room-status/menu-status/form", Map.of(), "menu.sln", new byte[]{8, 0, 8, 0});
        assertEquals(48, get(b, "/room-status/menu-status.wav").body().getBytes(StandardCharsets.ISO_8859_1).length);
        json("PUT", "/api/v1/properties/NONE/type-pms", null);
    }

    @Test
    void settingsPagesAndPasswordChange() throws Exception {
        HttpClient b = signedIn();
        assertTrue(form(b, "/settings/alarm-code", "ALARM_CODE=*55").body().contains("value=\"*55\""));

        form(b, "/settings/billing", "BASE_NUMBER=1130031234&LOCAL_CALL_COST=0,10&GROUP_ID__1=2.5");
        String billing = get(b, "/settings/billing").body();
        assertTrue(billing.contains("value=\"1130031234\"") && billing.contains("value=\"2.5"), billing);
        assertEquals("Campinas", get(b, "/settings/billing/city?number=1932311234").body());
        assertEquals("São Paulo", get(b, "/settings/billing/city?number=30611234").body());
        form(b, "/settings/billing", "GROUP_ID__1=");

        form(b, "/settings/buffers", "PMS_BUFFER_ENABLED=true");
        String buffers = get(b, "/settings/buffers").body();
        assertTrue(buffers.contains("name=\"PMS_BUFFER_ENABLED\" value=\"true\" checked"), buffers);
        assertFalse(buffers.contains("name=\"PBX_BUFFER_ENABLED\" value=\"true\" checked"));

        form(b, "/settings/connections", "CTI_HOST=127.0.0.1&CTI_VOIP_MODULE_PORT=5060");
        String conn = get(b, "/settings/connections").body();
        assertTrue(conn.contains("value=\"127.0.0.1\"") && !conn.contains("name=\"ASTERISK_ENABLED\" value=\"true\" checked"), conn);
        form(b, "/settings/connections", "ASTERISK_ENABLED=true&CTI_HOST=localhost");
        assertTrue(get(b, "/settings/connections").body().contains("name=\"ASTERISK_ENABLED\" value=\"true\" checked"));

        HttpClient g = browser();
        form(g, "/login", "username=gerente@hotel.example&password=senha3");
        assertTrue(get(g, "/settings/update-password").body().contains("Gerente"));
        assertTrue(follow(g, form(g, "/settings/update-password", "password=nova3")).body().contains("Senha alterada com sucesso!"));
        assertTrue(location(form(browser(), "/login", "username=gerente@hotel.example&password=nova3")).endsWith("/dashboard"));
        assertTrue(follow(g, form(g, "/settings/update-password", "password=")).body().contains("Não foi possível alterar a senha."));
        form(g, "/settings/update-password", "password=senha3");
    }
}

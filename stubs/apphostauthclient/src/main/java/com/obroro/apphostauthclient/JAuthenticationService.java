/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient). Logins are
 * checked against the local users file (JUserStore); the tokens it issues are kept in a file beside
 * it, so a token is valid in every program on this machine that reads the same users file. Answers
 * are retrofit2 responses as the real client gives them: 200 with a body, or 401 / 404 with an
 * error body.
 */
package com.obroro.apphostauthclient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class JAuthenticationService {

    private final String baseUrl;
    private final JUserStore store;

    JAuthenticationService(String baseUrl, JUserStore store) {
        this.baseUrl = baseUrl;
        this.store = store;
    }

    public Response<JLoginResponse> login(JLogin login) throws IOException {
        if (login == null || login.getLogin() == null || login.getPassword() == null) {
            return error(401, "Usuário ou senha inválidos");
        }
        Optional<JUser> user = store.find(login.getLogin());
        if (!user.isPresent() || !login.getPassword().equals(user.get().getPassword())) {
            return error(401, "Usuário ou senha inválidos");
        }
        String token = UUID.randomUUID().toString();
        store.addToken(token, user.get().getEmail());
        return Response.success(new JLoginResponse(store.publicCopy(user.get()), new JToken(token)));
    }

    public Response<JUser> validateToken(String token, String module) throws IOException {
        return validateToken(token);
    }

    public Response<JUser> validateToken(String token) throws IOException {
        String email = token == null ? null : store.tokenEmail(token.trim());
        Optional<JUser> user = email == null ? Optional.empty() : store.find(email);
        if (!user.isPresent()) {
            return error(401, "Token inválido");
        }
        return Response.success(store.publicCopy(user.get()));
    }

    /** Changes the password of the user with the same e-mail; the users file is written back. */
    public Response<ResponseBody> updateUser(JUser user) throws IOException {
        if (user == null || user.getPassword() == null || user.getPassword().isEmpty()) {
            return error(400, "Senha inválida");
        }
        if (!store.updatePassword(user.getEmail(), user.getPassword())) {
            return error(404, "Usuário não encontrado");
        }
        return Response.success(ResponseBody.create(MediaType.get("text/plain"), ""));
    }

    public Response<List<JUser>> getUsers() throws IOException {
        List<JUser> users = new ArrayList<>();
        store.all().forEach(u -> users.add(store.publicCopy(u)));
        return Response.success(users);
    }

    public Response<List<JUserTag>> getTags() throws IOException {
        Map<String, JUserTag> tags = new LinkedHashMap<>();
        for (JUser u : store.all()) {
            for (String name : u.getTagAsList()) {
                tags.computeIfAbsent(name, JUserTag::new).getUserList().add(store.publicCopy(u));
            }
        }
        return Response.success(new ArrayList<>(tags.values()));
    }

    private static <T> Response<T> error(int code, String message) {
        return Response.error(code, ResponseBody.create(MediaType.get("text/plain"), message));
    }

    @Override
    public String toString() {
        return "JAuthenticationService{" + baseUrl + "}";
    }
}

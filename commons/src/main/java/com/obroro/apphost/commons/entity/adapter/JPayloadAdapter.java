/*
 * Gson adapter that wraps each ticket in a two-member object naming its runtime class, and on the
 * way back rebuilds the matching subclass from that name. Only the simple class name is stored, so
 * only ticket classes in the same package as JBaseTicket can be read back.
 */
package com.obroro.apphost.commons.entity.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obroro.apphost.commons.entity.websocket.JBaseTicket;

import java.lang.reflect.Type;

/**
 * Converte o {@code payload} de um evento de websocket (declarado como {@link JBaseTicket}) de e
 * para JSON, guardando a classe concreta do ticket:
 * {@code {"type":"JPBXMailboxTicket","data":{...ticket...}}}. O ticket é sempre o último membro,
 * de modo que o texto termina com o fecha-chaves do envelope.
 */
public class JPayloadAdapter implements JsonSerializer<JBaseTicket>, JsonDeserializer<JBaseTicket> {

    private static final String TYPE = "type";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(JBaseTicket src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(TYPE, src.getClass().getSimpleName());
        // Serializes against the runtime class rather than the declared JBaseTicket, so the
        // subclass's own fields are written under data.
        wrapper.add(DATA, context.serialize(src, src.getClass()));
        return wrapper;
    }

    @Override
    public JBaseTicket deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject wrapper = json.getAsJsonObject();
        if (!wrapper.has(TYPE) || !wrapper.has(DATA)) {
            throw new JsonParseException("Payload sem tipo ou sem conteúdo: " + json);
        }
        String type = wrapper.get(TYPE).getAsString();
        Class<?> clazz;
        try {
            // Example: type JPBXMailboxTicket resolves to
            // com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket. A class in any other
            // package is not found, and the parse fails.
            clazz = Class.forName(JBaseTicket.class.getPackage().getName() + "." + type);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException("Tipo de ticket desconhecido: " + type, e);
        }
        // Rejects a class that exists in that package but is not a ticket.
        if (!JBaseTicket.class.isAssignableFrom(clazz)) {
            throw new JsonParseException("Tipo de ticket desconhecido: " + type);
        }
        return context.deserialize(wrapper.get(DATA), clazz);
    }
}

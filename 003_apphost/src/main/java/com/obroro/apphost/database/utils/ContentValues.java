/*
 * Collects column-value pairs for one row in insertion order, converting enums as they arrive, for
 * JDatabase to turn into column lists and bound parameters.
 */
package com.obroro.apphost.database.utils;

import com.obroro.apphost.commons.entity.enums.IEnumValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Colunas e valores de uma linha, na ordem em que foram inseridos.<br>
 * Enumeradores {@link IEnumValue} são gravados pelo valor numérico, os demais enumeradores
 * pelo texto. Um valor nulo é gravado como NULL.
 */
public class ContentValues {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, IEnumValue value) {
        values.put(key, value == null ? null : value.getValue());
    }

    public void put(String key, Long value) {
        values.put(key, value);
    }

    /**
     * The runtime check sends an IEnumValue passed as Object to its numeric form. Putting a key
     * twice replaces its value but keeps its first position.
     */
    public void put(String key, Object value) {
        if (value instanceof IEnumValue) {
            put(key, (IEnumValue) value);
        } else if (value instanceof Enum) {
            values.put(key, value.toString());
        } else {
            values.put(key, value);
        }
    }

    public Set<Map.Entry<String, Object>> valueSet() {
        return values.entrySet();
    }
}

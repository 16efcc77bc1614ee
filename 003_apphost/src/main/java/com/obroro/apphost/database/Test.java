/*
 * Scratch class with an empty main and private helpers that pick a random fruit name,
 * integration-log type or log level. Each helper seeds a fresh Random with the current
 * millisecond, so calls made within the same millisecond return the same pick.
 */
package com.obroro.apphost.database;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Test {

    /**
     * Ten fixed names, so getFruit draws an index from 0 to 9.
     */
    static List<String> fruits = Arrays.asList("apple", "banana", "kiwi", "lemon", "lime", "mango",
            "orange", "pear", "pineapple", "plum");

    public static void main(String[] args) {

    }

    //------------------------------------------------------------------------------------------------------------------
// Métodos privados
//------------------------------------------------------------------------------------------------------------------	
    private static String getFruit() {
        Random r = new Random(System.currentTimeMillis());
        // nextInt(bound) returns 0 up to bound minus one, so the index always fits the list; with
        // size 10 it is 0..9.
        int i = r.nextInt(fruits.size());

        return fruits.get(i);
    }

    //------------------------------------------------------------------------------------------------------------------
// Métodos privados
//------------------------------------------------------------------------------------------------------------------	
    private static EIntegrationLog getType() {
        Random r = new Random(System.currentTimeMillis());
        // The same bound applies to the enum values; an enum with no constants would make nextInt
        // throw IllegalArgumentException.
        int i = r.nextInt(EIntegrationLog.values().length);

        return EIntegrationLog.values()[i];
    }

    //------------------------------------------------------------------------------------------------------------------
// Métodos privados
//------------------------------------------------------------------------------------------------------------------	
    private static ELevel getLevel() {
        Random r = new Random(System.currentTimeMillis());
        int i = r.nextInt(ELevel.values().length);

        return ELevel.values()[i];
    }

}

/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): a tag and the
 * users that carry it (embedded as plain fields in recording documents).
 */
package com.obroro.apphostauthclient;

import java.util.ArrayList;
import java.util.List;

public class JUserTag {

    private String name;
    private List<JUser> userList = new ArrayList<>();

    public JUserTag() {
    }

    JUserTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<JUser> getUserList() {
        return userList;
    }
}

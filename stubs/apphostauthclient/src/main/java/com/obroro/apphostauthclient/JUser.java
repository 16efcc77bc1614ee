/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): a user as the
 * sign-in service returns it (without its password), also bound from forms and JSON.
 */
package com.obroro.apphostauthclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JUser {

    /** Local administrator of the integrators (their own admin login, not in the users file). */
    public static final JUser ADMIN_USER = new JUser("Administrador", "admin@vendor.example",
            Collections.singletonList(ERole.ROLE_ADMIN), null, null);

    private String name;
    private String email;
    private String password;
    private List<ERole> userRole = new ArrayList<>();
    /** Tags separated by commas. */
    private String tag;
    private String extension;

    public JUser() {
    }

    JUser(String name, String email, List<ERole> userRole, String tag, String extension) {
        this.name = name;
        this.email = email;
        this.userRole = userRole;
        this.tag = tag;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    /** The login of the user, which is its e-mail. */
    public String getUsername() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<ERole> getUserRole() {
        return userRole;
    }

    public String getTag() {
        return tag;
    }

    public String[] getTagAsList() {
        if (tag == null || tag.trim().isEmpty()) {
            return new String[0];
        }
        return tag.trim().split("\\s*,\\s*");
    }

    public String getExtension() {
        return extension;
    }
}

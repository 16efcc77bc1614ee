/*
 * Immutable pair of first and last name used as a value. Equality and hash code cover both names
 * and accept nulls, so guests can key maps and sets.
 */
package com.obroro.apphost.pms.cmnet.db;

import java.util.Objects;

public class JGuest {

    private final String firstName;
    private final String lastName;

    public JGuest(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstName, lastName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain JGuest.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final JGuest other = (JGuest) obj;
        return Objects.equals(firstName, other.firstName) && Objects.equals(lastName, other.lastName);
    }

    @Override
    public String toString() {
        return "{firstName:" + firstName + ", lastName:" + lastName + '}';
    }
}

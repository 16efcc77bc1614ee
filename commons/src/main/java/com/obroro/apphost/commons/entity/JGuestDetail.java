/*
 * Value object that counts adults and children. Equality and hashing use both counts, so any two
 * details with the same numbers can stand in for each other.
 */
package com.obroro.apphost.commons.entity;

import java.util.Objects;

/**
 * Quantidade de hóspedes (adultos e crianças) de uma hospedagem.
 */
public class JGuestDetail {

    private int adults;
    private int children;

    /**
     * Leaves both counts at zero; there are no setters, so nonzero counts come only from the
     * two-argument constructor.
     */
    public JGuestDetail() {
    }

    public JGuestDetail(int adults, int children) {
        this.adults = adults;
        this.children = children;
    }

    public int getAdults() {
        return adults;
    }

    public int getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JGuestDetail)) {
            return false;
        }
        JGuestDetail other = (JGuestDetail) o;
        return adults == other.adults && children == other.children;
    }

    @Override
    public int hashCode() {
        return Objects.hash(adults, children);
    }

    @Override
    public String toString() {
        return "JGuestDetail{adults=" + adults + ", children=" + children + '}';
    }
}

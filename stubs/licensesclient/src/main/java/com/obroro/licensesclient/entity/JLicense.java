/*
 * Stand-in for the maker's licence client library (com.obroro.licensesclient): a granted licence.
 * The stand-in never grants one.
 */
package com.obroro.licensesclient.entity;

public class JLicense {

    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "JLicense{quantity=" + quantity + "}";
    }
}

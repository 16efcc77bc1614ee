/*
 * One consumed minibar item, pairing a product code with the replaced quantity; JMinibarTicket
 * holds a list of these and turns each into one PMS line.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Item de frigobar consumido: código do produto e quantidade reposta.
 */
public class JMinibar {

    private String productCode;
    /**
     * Written as three zero-padded digits in the CMNet line, so 2 becomes 002.
     */
    private int replacementQuantity;

    public JMinibar() {
    }

    public JMinibar(String productCode, int replacementQuantity) {
        this.productCode = productCode;
        this.replacementQuantity = replacementQuantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getReplacementQuantity() {
        return replacementQuantity;
    }

    @Override
    public String toString() {
        return "JMinibar{productCode=" + productCode + ", replacementQuantity=" + replacementQuantity + '}';
    }
}

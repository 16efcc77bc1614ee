/*
 * Maps the public_access_token table. Each row holds one token value, keyed by its name, with a
 * visibility flag and an optional expiry. Only the expiry can change after construction, so a
 * token can be extended or cut short without changing its value or name.
 */
package com.obroro.apphost.record.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Token that opens the API without a login (ROLE_TOKEN). The name identifies it: a label chosen
 * by an administrator (visible) or the e-mail a download link was sent to (not visible).
 */
@Entity
@Table(name = "public_access_token")
public class JPublicAccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name is the primary key, so there is at most one token per label or e-mail.
     */
    @Id
    private String name;

    /**
     * The unique constraint stops two names from sharing a value, so a value found in a request
     * points to exactly one row.
     */
    @Column(unique = true)
    private String value;

    private Boolean visible;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "expiration_date")
    private Date expirationDate;

    public JPublicAccessToken() {
    }

    /**
     * visible arrives as a primitive and is boxed, so rows built here never hold null for it.
     */
    public JPublicAccessToken(String name, String value, boolean visible, Date expirationDate) {
        this.name = name;
        this.value = value;
        this.visible = visible;
        this.expirationDate = expirationDate;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Boolean getVisible() {
        return visible;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String toString() {
        // value is left out, so logging a token does not write its secret into the log.
        return "JPublicAccessToken{" + "name=" + name + ", visible=" + visible + ", expirationDate=" + expirationDate + '}';
    }

}

/*
 * Contract for public access tokens: lookup by name, value or id, filtering by visibility,
 * listing, saving, deleting by string id, and producing random strings of a given character count.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JPublicAccessToken;

import java.util.List;
import java.util.Optional;

public interface IPublicAccessTokenService {

    Optional<JPublicAccessToken> findByName(final String name);

    Optional<JPublicAccessToken> findByValue(final String value);

    /**
     * Same lookup as findByName: the name is the id.
     */
    Optional<JPublicAccessToken> findById(final String name);

    List<JPublicAccessToken> findByVisible(final Boolean visible);

    List<JPublicAccessToken> findAll();

    JPublicAccessToken save(final JPublicAccessToken publicAccessToken);

    void deleteById(final String id);

    String getRandomHexString(final int numchars);
    
}

/*
 * Manages public access tokens through IPublicAccessTokenRepository, keyed by token name.
 * findByValue searches by the token string itself, and visibility filters the listings. It also
 * makes random lowercase hex strings from SecureRandom, suited to token values.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.entity.JPublicAccessToken;
import com.obroro.apphost.record.repository.IPublicAccessTokenRepository;
import com.obroro.apphost.record.services.IPublicAccessTokenService;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPublicAccessTokenServiceImpl implements IPublicAccessTokenService {

    @Autowired
    private IPublicAccessTokenRepository accessTokenRepository;

    @Override
    public Optional<JPublicAccessToken> findByName(String name) {
        return accessTokenRepository.findById(name);
    }

    @Override
    public Optional<JPublicAccessToken> findById(String name) {
        // Same lookup as findByName, because the name is the repository key.
        return findByName(name);
    }

    @Override
    public Optional<JPublicAccessToken> findByValue(String value) {
        return accessTokenRepository.findByValue(value);
    }

    @Override
    public List<JPublicAccessToken> findByVisible(Boolean visible) {
        return accessTokenRepository.findByVisible(visible);
    }

    @Override
    public List<JPublicAccessToken> findAll() {
        return accessTokenRepository.findAll();
    }

    @Override
    public JPublicAccessToken save(JPublicAccessToken publicAccessToken) {
        return accessTokenRepository.save(publicAccessToken);
    }

    @Override
    public void deleteById(String name) {
        accessTokenRepository.deleteById(name);
    }

    /**
     * @param size - tamanho do token
     */
    @Override
    public String getRandomHexString(int size) {
        Random r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Integer.toHexString drops leading zeros, so each pass adds one to eight characters.
        // Looping until size is reached and then cutting gives an exact length. For size 10,
        // passes of 8 and 7 characters make 15, which is trimmed to 10. Size 0 yields an empty
        // string, and a negative size makes substring throw.
        while (sb.length() < size) {
            sb.append(Integer.toHexString(r.nextInt()));
        }
        return sb.toString().substring(0, size);
    }
}

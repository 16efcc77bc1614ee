/*
 * Spring Data repository for JPublicAccessToken entities with String ids, adding derived queries
 * that look up or delete a token by its value and filter tokens by their visible flag.
 */
package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JPublicAccessToken;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface IPublicAccessTokenRepository extends CrudRepository<JPublicAccessToken, String>,
        JpaSpecificationExecutor<JPublicAccessToken>{
    
    Optional<JPublicAccessToken> findByValue(String value);
    
    void deleteByValue(String value);

    List<JPublicAccessToken> findByVisible(Boolean visible);

    /**
     * Narrows CrudRepository's Iterable return type to List, so callers can index and size the
     * result directly.
     */
    @Override
    List<JPublicAccessToken> findAll();
    
}

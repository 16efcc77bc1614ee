package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JProperty;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Properties are keyed by a String id. CRUD and specifications come from Spring Data.
 */
public interface IPropertyRepository extends JpaRepository<JProperty, String>, JpaSpecificationExecutor<JProperty> {

}

package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Properties are keyed by their EProperty name. CRUD and specifications come from Spring Data.
 */
public interface IPropertyRepository extends JpaRepository<JProperty, EProperty>, JpaSpecificationExecutor<JProperty> {

}

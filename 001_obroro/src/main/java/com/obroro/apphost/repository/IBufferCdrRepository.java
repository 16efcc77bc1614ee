/*
 * Spring Data repository over buffered CDR rows, split by the serviceApi column into 'GC' and
 * 'CDR' groups. Each group has its own count, full list and bulk delete written as JPQL, and each
 * delete reports how many rows it removed.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.entity.JBufferCdr;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA Repository para a entidade Buffer CDR
 * 
 * @see JBufferCdr
 *
 */
public interface IBufferCdrRepository extends JpaRepository<JBufferCdr,Long>
{
	/**
	 * Sort for callers that pass one, with the newest dateEvent first.
	 */
	public static final Sort ORDER_BY_DATE_DESC = Sort.by(Sort.Direction.DESC, "dateEvent");

	@Query("SELECT count(cdr) FROM JBufferCdr cdr WHERE cdr.serviceApi = 'GC'")
	long countGc();

	@Query("SELECT count(cdr) FROM JBufferCdr cdr WHERE cdr.serviceApi = 'CDR'")
	long countCdr();

	@Query("SELECT cdr FROM JBufferCdr cdr WHERE cdr.serviceApi = 'GC'")
	List<JBufferCdr> findAllGC();

	@Query("SELECT cdr FROM JBufferCdr cdr WHERE cdr.serviceApi = 'CDR'")
	List<JBufferCdr> findAllCDR();
	
	@Transactional
	@Modifying
	@Query("DELETE FROM JBufferCdr cdr WHERE cdr.serviceApi = 'CDR'")
	int deleteAllCdr();

	@Transactional
	@Modifying
	@Query("DELETE FROM JBufferCdr cdr WHERE cdr.serviceApi = 'GC'")
	int deleteAllGc();
}

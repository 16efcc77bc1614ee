/*
 * Country-group service that adds three DAO queries: load groups together with their countries,
 * set a group's cost by id, and find a group by country code. Each runs on its own connection with
 * SQLException wrapped.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.dao.JCountryGroupDAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class JCountryGroupService extends ABaseService<JCountryGroup> {

  public JCountryGroupService() {
    super(new JCountryGroupDAO());
  }


  public List<JCountryGroup> readAllWithCountries() {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      return  ((JCountryGroupDAO) dao).readAllWithCountries(conn);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }


  public void updateCostById(String costAsString, Long id) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {

      // A blank or whitespace-only string clears the cost to null. Otherwise a comma is turned
      // into a dot, so "12,50" becomes 12.50. Any other non-numeric text makes BigDecimal throw
      // NumberFormatException, which this method does not catch.
      BigDecimal cost = costAsString.trim().isEmpty() ? null
          : new BigDecimal(costAsString.replace(",", "."));

      ((JCountryGroupDAO) dao).updateCostById(conn, cost, id);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public JCountryGroup getGroupAndCountryByCountryCode(final String countryCode) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      return ((JCountryGroupDAO) dao).getGroupAndCountryByCountryCode(conn, countryCode);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Loads every group through readAll. An empty table gives true, because allMatch is true on an
   * empty stream.
   */
  public Boolean allGroupsCostsAreNull() {
    List<JCountryGroup> groups = readAll();
    return groups.stream().allMatch(g -> g.getCost() == null);
  }
}

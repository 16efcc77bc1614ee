/*
 * Country service whose one extra method asks the DAO for the country code matching a cut-out
 * code. It runs on a fresh connection and wraps SQLException unchecked.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JCountry;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.dao.JCountryDAO;

import java.sql.Connection;
import java.sql.SQLException;

public class JCountryService extends ABaseService<JCountry> {

  public JCountryService() {
    super(new JCountryDAO());
  }

  public String getCodeByCutOut(final String cutOutCode) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      return ((JCountryDAO) dao).getCodeByCutOut(conn, cutOutCode);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }
}

/*
 * Call detail record service that has only the generic base operations over JCDRDAO.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.database.dao.JCDRDAO;

public class JCDRService extends ABaseService<JCDR> {

  public JCDRService() {
    super(new JCDRDAO());
  }

}

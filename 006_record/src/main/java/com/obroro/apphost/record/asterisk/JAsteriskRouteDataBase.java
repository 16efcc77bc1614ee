/*
 * Spring service that looks up route records through the route service, either one by user or all
 * in a numeric group, and passes the results back unchanged.
 */
package com.obroro.apphost.record.asterisk;

import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.services.impl.JAsteriskRouteServiceImpl;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JAsteriskRouteDataBase {

  @Autowired
  private JAsteriskRouteServiceImpl asteriskRouteService;
  
  /**
   * Empty Optional when no route matches the user.
   */
  public Optional<JAsteriskRoute> getAsteriskRoute(String user) {
    return this.asteriskRouteService.findByUser(user);
  }

  public List<JAsteriskRoute> getGroup(int group) {
    return this.asteriskRouteService.findByGroup(group);
  }
  
}

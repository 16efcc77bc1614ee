/*
 * Keeps an in-memory lookup from a route's user to its take-line digit, built from the route
 * repository after the bean is created and rebuilt on each reloadMap call.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.repository.IAsteriskRouteRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JRoutesService {

    @Autowired
    private IAsteriskRouteRepository repository;

    private Map<String, String> map = new HashMap<>();

    @PostConstruct
    public void reloadMap() {

        // Cleared first so routes removed from the repository drop out; when two routes share a
        // user, the later one in findAll order wins.
        this.map.clear();
        List<JAsteriskRoute> list = this.repository.findAll();
        list.stream().filter(r -> r.getDigitTakeLine() != null && !r.getDigitTakeLine().isEmpty()).forEach(r -> {
            map.put(r.getUser(), r.getDigitTakeLine());
        });
    }

    /**
     * Returns an empty string for an unknown trunk or for one whose route had no digit, never
     * null.
     */
    public String getDigitByTrunk(String trunk) {
        String digit = map.get(trunk);
        if (digit == null) {
            digit = "";
        }
        return digit;
    }
}

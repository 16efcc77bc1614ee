/*
 * Reads and writes properties keyed by EProperty. isBannedUser reads the BANNED_TAGS value on each
 * call, as a JSON array of strings parsed by findBannedTags, so a saved change applies at once.
 * findByName never yields an absent result.
 */
package com.obroro.apphost.record.services.impl;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphost.record.repository.IPropertyRepository;
import com.obroro.apphost.record.services.IPropertyService;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JUser;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPropertyServiceImpl implements IPropertyService {

    @Autowired
    private IPropertyRepository propertyRepository;

    @Override
    public JProperty findByName(EProperty name) {
        // orElse builds a default property on every call, even when a row exists. The default is
        // returned unsaved, so nothing is stored until save is called.
        return propertyRepository.findById(name).orElse(new JProperty(name, name.getDefaultValue()));
    }

    @Override
    public JProperty save(JProperty property) {
        return propertyRepository.save(property);
    }

    @Override
    public boolean isBannedUser(JUser user) {

        if (user.getUserRole().contains(ERole.ROLE_ROOT)) {
            return true;
        }

        if (findBannedTags().size() > 0) {

            String[] tags = user.getTagAsList();
            if (tags != null) {
                // Banned only when every user tag is in the list: tags [a, b] against banned [a]
                // gives false. An empty tag array gives true, because containsAll holds on an
                // empty list.
                return findBannedTags().containsAll(Arrays.asList(tags));
            }
        }

        return false;
    }

    @Override
    public List<String> findBannedTags() {
        // The anonymous TypeToken subclass keeps the generic List<String> type for Gson.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(findByName(EProperty.BANNED_TAGS).getValue(), type);
    }

}

/*
 * Keeps an in-memory list of user tags, refreshed on a fixed schedule from the authentication
 * client, and answers both lookups from it. The refresh replaces the whole list only on a
 * successful response, so a failed call or IOException keeps the previous list. Until the first
 * successful fetch, both lookups return an empty list.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.services.IUserTagService;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUserTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import retrofit2.Response;

@Service
public class JUserTagServiceImpl implements IUserTagService {

    private Logger log = LoggerFactory.getLogger(JUserTagServiceImpl.class);

    @Autowired
    private JAuthenticationService service;

    private List<JUserTag> tags;

    /**
     * Spring scheduling runs this every 300000 ms, which is five minutes.
     */
    @Scheduled(fixedRate = 300000)
    private void updateTags() {
        try {
            Response<List<JUserTag>> res = service.getTags();
            if (res.isSuccessful()) {
                log.debug("atualizando tags");
                this.tags = res.body();
            }
        } catch (IOException ex) {
            log.error("falha ao buscar tags", ex);
        }
    }

    @Override
    public List<JUserTag> findByExtension(String extension) {
        List<JUserTag> userTagList = new ArrayList<>();
        if (this.tags != null && !this.tags.isEmpty()) {
            for (JUserTag tag : this.tags) {
                // A tag is added once for each matching user, so a tag with two users on the same
                // extension appears twice in the result.
                tag.getUserList().stream().filter(u -> StringUtils.equals(u.getExtension(), extension))
                        .forEach(user -> userTagList.add(tag));
            }
        }
        return userTagList;
    }

    @Override
    public List<JUserTag> getAllTags() {
        return this.tags != null ? this.tags : new ArrayList<>();
    }

}

/*
 * Contract for listing JUserTag entries, either all of them or those matching an extension string.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphostauthclient.JUserTag;

import java.util.List;

public interface IUserTagService {
    List<JUserTag> findByExtension(String extension);

    List<JUserTag> getAllTags();
}

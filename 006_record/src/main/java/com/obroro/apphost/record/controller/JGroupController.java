/*
 * Serves REST endpoints under /api/v1/trunk/group that list groups of a given type, fetch one
 * group, save a list of groups and delete a group, with replies wrapped in JResponse. Group names
 * are unique per type: saving rejects a name already used by a different group of the same type.
 * Deletion is refused while the group still has linked routes. A save failure anywhere in the
 * batch is thrown after the loop, and the POST handler marks the transaction rollback-only.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JGroupDto;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.enums.EType;
import com.obroro.apphost.record.services.IGroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1")
public class JGroupController {

    private final Logger LOGGER = LoggerFactory.getLogger(JGroupController.class);

    @Autowired
    private IGroupService groupService;

    // lista todos os grupos do tipo informado
    @GetMapping(value = "/trunk/group")
    public ResponseEntity<JResponse<List<JGroup>>> listGroups(String type) {

        JResponse<List<JGroup>> response = new JResponse<>();
        LOGGER.info("Getting all group");
        response.setData(groupService.findAllByType(EType.valueOf(type)));

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // obtem um grupo pelo id
    @GetMapping(value = "/trunk/group/{id}")
    public ResponseEntity<JResponse<JGroup>> getGroupById(@PathVariable Integer id) {
        JResponse<JGroup> response = new JResponse<>();
        LOGGER.info("Getting group by id: " + id);
        // A missing id leaves data unset and still answers 200.
        groupService.findById(id).ifPresent(found -> {
            response.setData(found);
        });

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Salva ou altera a lista de grupos
    @Transactional
    @PostMapping(value = "/trunk/group")
    public ResponseEntity<JResponse<List<JGroup>>> saveGroup(@Valid @RequestBody JListWrapper<JGroupDto> dtoList, BindingResult result) {

        JResponse<List<JGroup>> response = new JResponse<>();

        // Validation errors are returned with status 500 before any group is looked up or saved.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        try {
            response.setData(this.saveGroups(dtoList.getList()));
        } catch (Exception ex) {
            // The exception is swallowed here, so without this rollback mark the groups saved
            // before the failure would be committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Remove um grupo
    @DeleteMapping(value = "/trunk/group")
    public ResponseEntity<JResponse<String>> deleteGroup(@RequestParam int id) {

        JResponse<String> response = new JResponse<>();

        try {
            LOGGER.info("Deleting group by id: " + id);
            Optional<JGroup> found = groupService.findById(id);
            if (!found.isPresent()) {
                throw new Exception("Group already deleted!");
            }
            JGroup group = found.get();
            // A group with linked routes cannot be removed; the client must first move or delete
            // those routes.
            if (!group.getJAsteriskRouteList().isEmpty()) {
                throw new Exception("Cannot delete group with routes related");
            }

            // This uses the request id, which the lookup above has just confirmed exists.
            groupService.deleteById(id);
            response.setData("Delete successful!");
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    /**
     * This method has no transaction annotation of its own. It runs inside saveGroup's transaction
     * and returns the saved groups for items without a clash, in input order.
     */
    private List<JGroup> saveGroups(List<JGroupDto> dtoList) throws Exception {
        LOGGER.info("Saving group");
        List<JGroup> saveList = new ArrayList<>();
        List<String> error = new ArrayList<>();
        dtoList.forEach(item -> {
                    // Uniqueness is by name and type together. "Main" may exist once as CHIPWAY
                    // and once as GATEWAY, but a second CHIPWAY "Main" with another id, or with no
                    // id, is rejected.
                    Optional<JGroup> asteriskRoute = groupService.findByNameAndType(item.getName(), EType.valueOf(item.getType()));
                    if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
                        error.add("Group " + item.getName() + " already exists!");
                    } else {
                        // Each group is built fresh from the DTO with only id, name and type, for
                        // both new and existing ids.
                        JGroup aux = new JGroup();
                        aux.setId(item.getId());
                        aux.setName(item.getName());
                        aux.setType(EType.valueOf(item.getType()));
                        saveList.add(groupService.save(aux));
                    }
                });

        // Items are all checked before this throw, and the collected per-group messages are not
        // returned to the client.
        if (error.size() > 0)
            throw new Exception("Can't create group with same name");

        return saveList;
    }

}

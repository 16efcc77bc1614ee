/*
 * REST endpoints under /api/v1/trunk/group list groups of a requested type, fetch one by id, save
 * a list of groups and delete a group, always answering with a JResponse. Saving runs in the
 * transaction of saveGroup. saveGroups stores the items one by one and rejects any whose name and
 * type pair already belongs to another id; on failure the caller marks the transaction
 * rollback-only. Deletion is refused while the group still has related routes.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JGroupDTO;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.entity.JGroup;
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

	/**
	 * The type argument has no annotation, so Spring binds it from the optional query parameter of
	 * the same name; when that parameter is absent, null is passed to findAllByType.
	 */
	@GetMapping(value = "/trunk/group")
	public ResponseEntity<JResponse<List<JGroup>>> listGroups(String type) {

		JResponse<List<JGroup>> response = new JResponse<>();

		LOGGER.info("Getting all group");
		response.setData(this.groupService.findAllByType(type));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping(value = "/trunk/group/{id}")
	public ResponseEntity<JResponse<JGroup>> getGroupById(@PathVariable("id") Integer id) {

		final JResponse<JGroup> response = new JResponse<>();

		LOGGER.info("Getting group by id: " + id);
		// An unknown id answers 200 with no data.
		this.groupService.findById(id).ifPresent(found -> {
			response.setData(found);
		});

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	@PostMapping(value = "/trunk/group")
	public ResponseEntity<JResponse<List<JGroup>>> saveGroup(@Valid @RequestBody JListWrapper<JGroupDTO> dtoList,
			BindingResult result) {

		final JResponse<List<JGroup>> response = new JResponse<>();

		// Validation failures answer 500 with every default message, before any lookup or save.
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(saveGroups(dtoList.getList()));
		} catch (Exception ex) {
			// Rolling back here undoes the groups saved earlier in the same request, before the
			// clash was found.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@DeleteMapping(value = "/trunk/group")
	public ResponseEntity<JResponse<String>> deleteGroup(@RequestParam int id) {

		final JResponse<String> response = new JResponse<>();

		try {
			LOGGER.info("Deleting group by id: " + id);
			Optional<JGroup> found = this.groupService.findById(id);
			if (!found.isPresent()) {
				throw new Exception("Group already deleted!");
			}

			JGroup group = found.get();
			// A group that still lists related routes is kept, and the call answers 500 with this
			// message; only an empty list reaches deleteById.
			if (!group.getJAsteriskRouteList().isEmpty()) {
				throw new Exception("Cannot delete group with routes related");
			}

			this.groupService.deleteById(id);
			response.setData("Delete successful!");

		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	private List<JGroup> saveGroups(List<JGroupDTO> dtoList) throws Exception {

		LOGGER.info("Saving group");
		List<JGroup> saveList = new ArrayList<JGroup>();
		List<String> error = new ArrayList<String>();

		dtoList.forEach(item -> {
			// Uniqueness is per name and type pair, so the same name under another type is
			// accepted. Example: a stored group is ("sales", X, id 2). An item ("sales", X, 2)
			// updates row 2, ("sales", X, null) records an error, and ("sales", Y, null) is saved
			// as a new group.
			Optional<JGroup> asteriskRoute = this.groupService.findByNameAndType(item.getName(), item.getType());
			if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
				error.add("Group " + item.getName() + " already exists!");
			} else {
				JGroup aux = new JGroup();
				aux.setId(item.getId());
				aux.setName(item.getName());
				aux.setType(item.getType());
				saveList.add(this.groupService.save(aux));
			}
		});

		// Any clash fails the whole call with this one message, after the other items were already
		// saved; the rollback in saveGroup undoes them.
		if (error.size() > 0) {
			throw new Exception("Can't create group with same name");
		}

		return saveList;
	}
}

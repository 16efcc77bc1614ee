/*
 * REST endpoints list, add and remove the extensions kept in INoRecExtenService, answering with a
 * JResponse. Adding accepts a list of extension and participant pairs and skips any extension
 * already stored; removing takes an array of ids. Both helper methods work item by item and
 * collect problems as they go, then throw one exception whose message is the whole list of
 * problems. The endpoint returns that message with status 500 and no data.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JNoRecExtenDTO;
import com.obroro.apphost.record.entity.JNoRecExtension;
import com.obroro.apphost.record.services.INoRecExtenService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * @Description It represents extensions that are not recorded
 *
 */
@RestController
@RequestMapping(value = "/api/v1")
public class JNoRecExtenController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JNoRecExtenController.class);
	
	@Autowired
	private INoRecExtenService repoNoRecExten;
	
	@GetMapping(value="/extensions")
	public ResponseEntity<JResponse<List<JNoRecExtension>>> getExtensions(){
		JResponse<List<JNoRecExtension>> response = new JResponse<>();
		LOGGER.info("Getting all extensions no recording");
		// All stored extensions are returned, unfiltered.
		response.setData(this.repoNoRecExten.findAll());
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@PostMapping(value="/extension")
	public ResponseEntity<JResponse<List<JNoRecExtension>>> saveExtensions(@Valid @RequestBody JListWrapper<JNoRecExtenDTO> dto, BindingResult result) {
		
		final JResponse<List<JNoRecExtension>> response =  new JResponse<>();
		
		// Validation failures answer 500 with every default message, and nothing is saved.
		if(result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		
		try {
			response.setData(saveExtensions(dto.getList()));
		}catch(Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(),ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		
		return ResponseEntity.status(HttpStatus.OK).body(response);
		
	}
	
	@DeleteMapping(value="/extension")
	public ResponseEntity<JResponse<List<JNoRecExtension>>> deleteExtension(@RequestParam Integer[] ids) {
		
		final JResponse<List<JNoRecExtension>> response =  new JResponse<>();
		
		try {
			response.setData(deleteExtensions(ids));
		}catch(Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(),ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * 
	 * @param dtoList
	 * @return List<JNoRecExtension>
	 * @throws Exception
	 */
	private List<JNoRecExtension> saveExtensions(List<JNoRecExtenDTO> dtoList) throws Exception {
		LOGGER.info("Saving extensions no recording");
		List<JNoRecExtension> saveList = new ArrayList<>();
		
		List<String> error = new ArrayList<String>();
		// Each item is looked up by extension number only. New entities are built without an id,
		// so a stored extension is never updated here, only reported.
		dtoList.forEach( item -> {
			Optional<JNoRecExtension> noRec = this.repoNoRecExten.findByExtension(item.getExtension());
			if(!noRec.isPresent()) {
				JNoRecExtension aux = new JNoRecExtension();
				aux.setExtension(item.getExtension());
				aux.setParticipant(item.getParticipant());
				// Items that are not duplicates are saved as the loop reaches them, before any
				// exception below is thrown.
				saveList.add(this.repoNoRecExten.save(aux));
			}else {
				error.add("Extension "+item.getExtension()+" already exists!");
			}
		});
		
		if(error.size() > 0) {
			// The message is the list's toString. For example, two clashes give "[Extension 100
			// already exists!, Extension 200 already exists!]".
			throw new Exception(error.toString());
		}
		
		return saveList;
	}
	
	private List<JNoRecExtension>  deleteExtensions(Integer[] dtoList) throws Exception {
		LOGGER.info("Remove extensions no recording");
		List<JNoRecExtension> saveList = new ArrayList<>();
		List<String> error = new ArrayList<String>();
		// Ids are handled in array order, and each found one is deleted at once; a missing id does
		// not stop the loop. Example: for ids [3, 9] with only 3 stored, 3 is deleted, then the
		// call throws "[Can't remove extension by id:9]" and the caller answers 500 with no list.
		for(Integer id : dtoList) {
			Optional<JNoRecExtension> noRec = this.repoNoRecExten.findById(id);
			if(noRec.isPresent()) {
				this.repoNoRecExten.deleteById(id);
				// The entity read before deletion is what goes into the returned list.
				saveList.add(noRec.get());
			}else {
				error.add("Can't remove extension by id:"+ id);
			}
		}
		if(error.size() > 0) {
			throw new Exception(error.toString());
		}
		return saveList;
	}
	
}

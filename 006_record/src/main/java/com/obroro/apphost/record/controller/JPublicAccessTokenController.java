/*
 * Lists, creates and deletes public access tokens. Creation uses the request body as the token's
 * identification, a random hex value, visible set to true and an expiry seven days ahead. It
 * retries until the value is not already stored, then saves the token.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.entity.JPublicAccessToken;
import com.obroro.apphost.record.services.IPublicAccessTokenService;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JPublicAccessTokenController {

	private final Logger LOGGER = LoggerFactory.getLogger(JPublicAccessTokenController.class);

	@Autowired
	private IPublicAccessTokenService publicAccessTokenService;

	@GetMapping(value = "/public-access-token")
	public ResponseEntity<List<JPublicAccessToken>> getPublicAccessTokenList() {

		// Only tokens whose visible flag is true are returned.
		List<JPublicAccessToken> listPublicAccessToken = publicAccessTokenService
			.findByVisible(true);

		LOGGER.info("Getting all public access tokens.");

		return ResponseEntity.status(HttpStatus.OK).body(listPublicAccessToken);
	}

	@PostMapping(value = "/public-access-token")
	public ResponseEntity<JPublicAccessToken> createPublicAccessToken(
		@RequestBody String tokenIdentification) {

		LOGGER.info("Saving public access token");

		JPublicAccessToken publicAccessToken;
		// The value is regenerated until findByValue finds no match, so at the time of the check
		// the saved value differs from every stored one. The loop has no retry limit.
		do {
			publicAccessToken = new JPublicAccessToken(
				tokenIdentification,
				publicAccessTokenService.getRandomHexString(25),
				true,
				new DateTime().plusDays(7).toDate()
			);
		} while (publicAccessTokenService.findByValue(publicAccessToken.getValue()).isPresent());

		return ResponseEntity.status(HttpStatus.OK)
							 .body(publicAccessTokenService.save(publicAccessToken));
	}

	/**
	 * The name parameter is passed as the id. An IllegalArgumentException from the service is
	 * answered with 404 and no body, while other exceptions propagate.
	 */
	@DeleteMapping(value = "/public-access-token")
	public ResponseEntity<?> deletePublicAccessToken(@RequestParam String name) {

		try {

			publicAccessTokenService.deleteById(name);
			LOGGER.info("Public access token removed.");

			return ResponseEntity.status(HttpStatus.OK).build();

		} catch (IllegalArgumentException e) {

			LOGGER.error(e.getMessage());
			return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
		}
	}
}

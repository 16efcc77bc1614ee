/*
 * Logs users into the recording module through an external authentication client and re-validates
 * existing tokens. Both endpoints send the fixed module ULTRA_REC upstream. After the upstream
 * check passes, they still refuse users that the property service reports as banned.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.record.services.IPropertyService;
import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostauthclient.JLoginResponse;
import com.obroro.apphostauthclient.JToken;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import retrofit2.Response;

@RestController
@RequestMapping("/api/v1")
public class JAuthController {

	@Autowired
	private JAuthenticationService service;
	
	@Autowired
	private IPropertyService propertyService;
	
	@PostMapping("/login")
	public ResponseEntity<JLoginResponse> login(@RequestBody JLogin login) throws IOException {
		// The module sent by the client is overwritten, so every login is checked against this
		// module only.
		login.setModule(EModule.ULTRA_REC.name());
		Response<JLoginResponse> res = service.login(login);
		if (res.isSuccessful()) {
			JLoginResponse loginResponse = res.body();
			if (loginResponse != null) {
				// Only the first role the collection's iterator yields is compared. A user whose
				// first role is ROLE_NO_ACCESS falls through to the 403 below, as does a null
				// response body; an empty role collection makes next() throw.
				if(!loginResponse.getUser().getUserRole().iterator().next().equals(ERole.ROLE_NO_ACCESS)) {
					JUser user = loginResponse.getUser();
					if(!propertyService.isBannedUser(user)) {
						return ResponseEntity.status(HttpStatus.OK).body(loginResponse);
					}
					return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
				}
			}
			return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
		}
		// A failed upstream login passes its status code through, so a 401 from the auth service
		// stays 401.
		return ResponseEntity.status(HttpStatus.resolve(res.code())).build();
	}
	
	@PostMapping("/refresh-token")
    public ResponseEntity<JLoginResponse> refreshToken(@RequestBody String token) throws IOException {
		// The raw request body is taken as the token itself, not as a JSON object.
		Response<JUser> res = service.validateToken(token, EModule.ULTRA_REC.name());
		if(res.isSuccessful()) {
			JUser user = res.body();
			if(!propertyService.isBannedUser(user)) {
				// No new token is issued: the validated token is echoed back together with the
				// user.
				return ResponseEntity.status(HttpStatus.OK).body(new JLoginResponse(user, new JToken(token)));
			}
			return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
		}
		// Unlike login, every failed validation becomes 401, whatever code the auth service
		// returned.
		return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
	}
}

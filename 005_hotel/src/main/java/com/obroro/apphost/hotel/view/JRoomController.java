/*
 * Serves the room pages: a paged listing filtered by number, single and bulk deletion, batch
 * creation limited by a license quota, and linking rooms to phone extensions. Creation takes two
 * requests. The GET form stores the remaining quota in countPermitRoom, and the POST uses it and
 * then resets it to zero, so a new GET must come before each batch. License errors found while
 * creating rooms are stored on the license service, and the next listing shows them once and
 * clears them.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.criteria.ARoomCriteria;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.hotel.service.JLicenseGuestCenterService;
import com.obroro.apphost.hotel.service.pbx.JPBXService;
import com.obroro.apphost.hotel.util.JInputUtil;
import com.obroro.apphost.hotel.util.JRequestUtils;
import com.obroro.licensesclient.entity.JErrorResponse;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class JRoomController {

	private final Logger log = Logger.getLogger( JRoomController.class );

	@Autowired
	private JRoomService roomService;

	@Autowired
	private JExtensionService extensionService;

	@Autowired
	private JPBXService pbxService;

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JLicenseGuestCenterService licService;

	@Autowired
	private JIntegrationLogService logService;

	@Autowired
	private JHostingService hostingService;

	/**
	 * Counts rooms created in the current batch; it is a field because the forEach lambda must
	 * increment it, which a local variable would not allow.
	 */
	private int roomsCreated = 0;
	
	private String errorCreateRooms = "";
	
	/**
	 * Remaining license slots, computed by the GET form as license quantity minus stored rooms; it
	 * can be negative, which the POST treats like zero.
	 */
	private long countPermitRoom;

	@GetMapping( "/rooms" )
	public ModelAndView list( @RequestParam( defaultValue = "1" ) Long page, @RequestParam( defaultValue = "10" ) Long limit, HttpServletRequest request, String number ) {

		// Pages start at 1, so a page of 0 or below is clamped to 1; with limit 10, page 3 reads
		// from offset 20.
		page = page < 1 ? 1 : page;
		ModelAndView mv = new ModelAndView( "rooms/list" );
		JCriteria criteria = new JCriteria().put( ARoomCriteria.NUMBER_ILIKE, number );
		mv.addObject( "rooms", roomService.readByCriteriaFull( criteria, limit, limit * ( page - 1 ) ) );
		mv.addAllObjects( JRequestUtils.getQueryParams( request ) );
		mv.addObject( "params", JRequestUtils.getQueryParamsAsString( request ) );
		mv.addObject( "url", "/rooms" );
		mv.addObject( "page", page );
		mv.addObject( "count", roomService.countByCriteria( criteria ) );
		// A pending license error is shown once, with a note added that no more rooms can be
		// created, then cleared so the next listing does not repeat it.
		if( licService.getLicError() != null ) {
			mv.addObject( "errorlic", licService.getLicError().getDescription() + ". Não é possível criar mais quartos!" );
			licService.setLicError( null );
		} else {
			mv.addObject( "errorlic", "" );
		}
		
		return mv;
	}

	@PostMapping( "/rooms/delete" )
	public ModelAndView list( Long[] rooms ) {

		// rooms is null when no checkbox was submitted; each id goes through delete, so rooms that
		// still have hostings are skipped.
		if( rooms != null ) {
			for( Long room : rooms ) {
				delete( room );
			}
		}

		return new ModelAndView( "redirect:/rooms" );
	}

	@GetMapping( "/rooms/form" )
	public ModelAndView form() {

		// Example: a license for 50 rooms with 48 stored gives 2; with no license the quantity
		// counts as 0, and a negative result is displayed as 0.
		countPermitRoom = (licService.getLic() != null ? licService.getLic().getQuantity() : 0) - roomService.countByCriteria(null);
		ModelAndView mv = new ModelAndView( "rooms/form" );
		mv.addObject( "permitCreateRooms", "A quantidade de licenças para criar quartos é de: " + (countPermitRoom < 0 ? 0 : countPermitRoom));
		return mv;
	}

	@PostMapping( "/rooms/form" )
	public ModelAndView form( String numbers, boolean associateSameExtension ) {

		try {
			ModelAndView mv = new ModelAndView( "redirect:/rooms" );
			if( licService.getLicError() != null ) {
				mv.addObject( "errorlic", licService.getLicError().getDescription() );
				return mv;
			}
			
			errorCreateRooms = "";
			roomsCreated = 0;
			// Once roomsCreated reaches the quota, each remaining number is logged and error 11 is
			// recorded for the listing. With a quota of 2 and three new numbers, two rooms are
			// created and one is reported. Numbers that already exist use no quota but can still
			// be linked.
			if(countPermitRoom > 0) {
				JInputUtil.parseInputToSet( numbers ).stream().map( JRoom::new ).forEach( room -> {
					if(roomsCreated < countPermitRoom) {
						if( roomService.readByNumber( room.getNumber() ) == null ) {
							roomService.create( room );
							roomsCreated++;
						}
						// The extension is found by the room number itself. The room is read back
						// by number so the link uses the stored record, even when the room existed
						// before this batch.
						JExtension extension = extensionService.readByExtensionNumber( room.getNumber() );
						if( associateSameExtension && extension != null ) {
							JRoom roomCreate = roomService.readByNumber( room.getNumber() );
							pbxService.checkout( new JPBXCheckoutTicket( extension.getExtensionNumber(), room.getNumber() ) );
							extensionService.addRoom( roomCreate, extension );
						}
					} else {
						logService.warn( "", "Não há licença para criar o quarto ", room.getNumber(), EIntegrationLog.PROTOCOL);
						errorCreateRooms = "Alguns quartos não foram criados, verifique os Logs de evento";
						licService.setLicError( new JErrorResponse(11 , errorCreateRooms));
					}
				} );
				
				// Zeroing the quota means a repeated POST without a fresh GET creates nothing and
				// records error 10.
				countPermitRoom = 0;
				return mv;
			} else {
				logService.warn( "", "Não há licença para criar o quarto ", numbers, EIntegrationLog.PROTOCOL);
				licService.setLicError( new JErrorResponse(10 , "Não possui mais licenças!") );
				log.warn( "Não possui licença para criar quartos!" );
				return mv;
			}
		} catch( IllegalArgumentException ex ) {
			ModelAndView mv = form();
			mv.addObject( "numbers", numbers );
			return mv;
		}
	}

	@GetMapping( "/rooms/{id}/delete" )
	public ModelAndView delete( @PathVariable Long id ) {

		// The room is deleted only when no hosting references it; otherwise the request just
		// redirects. PBX cleanup runs first because it reads the room by id.
		if( hostingService.readHostingByRoom( id ).isEmpty() ) {
			deleteRoomExtenPBX( id );
			roomService.delete( id );
		}

		return new ModelAndView( "redirect:/rooms" );
	}

	@GetMapping( "/rooms/{id}/clear-extensions" )
	public ModelAndView clearExtensions( @PathVariable Long id ) {

		// Removes the same-numbered extension from the PBX before the stored room links are
		// cleared.
		deleteRoomExtenPBX( id );
		extensionService.clearRoomExtensions( id );
		return new ModelAndView( "redirect:/rooms" );
	}

	@PostMapping( "rooms/add-extension" )
	public ModelAndView addExtension( Long roomId, Long extensionId, RedirectAttributes attrs ) {

		JRoom room = ( JRoom ) roomService.readById( roomId );
		JExtension extension = ( JExtension ) extensionService.readById( extensionId );
		if( extension != null ) {
			extensionService.addRoom( room, extension );
		} else {
			// A flash attribute survives the redirect, so the listing can report the missing
			// extension.
			attrs.addFlashAttribute( "extensionNotFound", true );
		}
		return new ModelAndView( "redirect:/rooms" );
	}

	private void deleteRoomExtenPBX( Long id ) {

		// PBX calls are skipped when the PBX type is NONE; the extension is found by the room's
		// number, not through stored links.
		if( propertyService.getPBXType() != EPBXType.NONE ) {
			JRoom room = ( JRoom ) roomService.readById( id );
			JExtension exten = extensionService.readByExtensionNumber( room.getNumber() );
			if( exten != null ) {
				pbxService.deleteRoomExtension(new JPBXCheckoutTicket( exten.getExtensionNumber(), room.getNumber() ) );
			}
		}
	}
}

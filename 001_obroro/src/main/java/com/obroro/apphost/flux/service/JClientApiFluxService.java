/*
 * Issues asynchronous Retrofit calls to the Flux API and passes the results to other components.
 * Extension lists are fetched page by page and forwarded to the CDR host and, when that
 * integration is enabled, to the guest center. Check-in, check-out and room-extension removals are
 * posted and their outcome logged. CDR packages are fetched from the last stored id and dispatched
 * through onManagerEvent to a registered listener. The instance field pageNumber carries paging
 * state from one callback to the next request, so it must return to 1 at the end of each paging
 * run.
 */
package com.obroro.apphost.flux.service;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JExtensionList;
import com.obroro.apphost.commons.entity.dto.JExtensionDto;
import com.obroro.apphost.commons.entity.dto.JRoomExtensionDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.entity.JPage;
import com.obroro.apphost.flux.controller.extension.listener.ICdrListener;
import com.obroro.apphost.flux.controller.extension.listener.IErrorListener;
import com.obroro.apphost.flux.controller.extension.listener.IManagerEventListener;
import com.obroro.apphost.flux.event.manager.JErrorEvent;
import com.obroro.apphost.flux.event.manager.JManagerEvent;
import com.obroro.apphost.flux.event.manager.JPageCdr;
import com.obroro.apphost.retrofit.IFacilitiesFlux;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphost.service.config.JBeanConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
public class JClientApiFluxService implements IManagerEventListener {

    private Logger log = LoggerFactory.getLogger(JClientApiFluxService.class);

    @Autowired
    private IFacilitiesFlux api;
    @Autowired
    private JPropertyService propertyService;
    @Autowired
    private JBeanConfig bean;
    @Autowired
    private JIntegrationLogService integrationLogService;
    @Autowired
    JRedirectRequestService moduleService;

    /**
     * Receives CDR pages from onManagerEvent; while it is null, fetched pages are dropped without
     * notice.
     */
    private ICdrListener cdrListener;

    private IErrorListener errorListener;

    /**
     * Index of the next page to request during a paging run. It starts at 1 because the run itself
     * begins at page 0, and every exit path of the extensions callback sets it back to 1.
     */
    int pageNumber = 1;

    public void getExtensionsFlux(int page) {

        log.debug("==========API EXTENSIONS =========");

        // The page is requested sorted by the "extension" field in ascending order, which keeps
        // the page boundaries stable between the chained requests.
        Call<JResponse<JPage<JExtensionDto>>> callExtensions = api.getExtensionsFlux(propertyService.getExtensionsUrlFlux(), page, "extension", "ASC");

        callExtensions.enqueue(new Callback<JResponse<JPage<JExtensionDto>>>() {
            @Override
            public void onResponse(Call<JResponse<JPage<JExtensionDto>>> call, Response<JResponse<JPage<JExtensionDto>>> response) {

                // A non-2xx status or an empty body stops the paging run here. pageNumber is reset
                // so that the next run starts again at page 1.
                if (!response.isSuccessful() || response.body() == null) {
                    log.error("Extensions request returned status " + response.code());
                    pageNumber = 1;
                    return;
                }

                List<JExtensionDto> listExten = response.body().getData().getContent();

                int totalPage = response.body().getData().getTotalPages();

                List<JExtension> eList = listExten.stream().map(e -> new JExtension(e.getExtension())).collect(Collectors.toList());

                JExtensionList list = new JExtensionList();
                list.setExtensions(eList);

                // The guest center receives the page only when the integration property is on and
                // the "guestcenter" module reports active. The CDR host receives every page.
                if (propertyService.isIntegrationGuestCenter() && moduleService.getModuleStatus("guestcenter")) {
                    bean.postExtensionsGuestCenter(list);
                }

                bean.postExtensionsApphostCdr(list);

                // Post-increment passes the current value, then advances it. With totalPage 3:
                // page 0 sets nothing, then 1<3 requests page 1 and sets 2, then 2<3 requests page
                // 2 and sets 3, and then 3<3 fails and resets to 1. Pages 0 through totalPage-1
                // are each fetched once.
                if (pageNumber < totalPage) {
                    getExtensionsFlux(pageNumber++);
                } else {
                    pageNumber = 1;
                }

            }

            @Override
            public void onFailure(Call<JResponse<JPage<JExtensionDto>>> call, Throwable t) {
                log.error("error", t);
                pageNumber = 1;
            }
        });

    }

    /**
     * Starts a full paging run at page 0. The chain of callbacks then requests the remaining pages
     * one at a time.
     */
    public void getExtensionsFlux() {
        getExtensionsFlux(0);
    }

    public void checkin(JRoomExtensionDto roomExtenDto) {

        log.debug("==========API CHECKIN =========");
        log.debug(roomExtenDto.toString());

        Call<JResponse<JPage<JRoomExtensionDto>>> callCheckin = api.checkinFlux(propertyService.getServicesRoomExtenUrlFlux(), roomExtenDto);

        callCheckin.enqueue(new Callback<JResponse<JPage<JRoomExtensionDto>>>() {
            @Override
            public void onResponse(Call<JResponse<JPage<JRoomExtensionDto>>> call, Response<JResponse<JPage<JRoomExtensionDto>>> response) {
                // Any HTTP response, whatever its status, is logged as received info. Only a
                // transport failure produces an error entry.
                integrationLogService.receivedInfo(EIntegrationLog.CHECKIN, roomExtenDto, roomExtenDto.getExtension());
            }

            @Override
            public void onFailure(Call<JResponse<JPage<JRoomExtensionDto>>> call, Throwable t) {
                integrationLogService.sentError(EIntegrationLog.CHECKIN, t.getMessage(), roomExtenDto.getExtension());
            }
        });

    }

    public void checkout(JRoomExtensionDto roomExtenDto) {

        log.debug("==========API CHECKOUT =========");
        log.debug(roomExtenDto.toString());

        Call<JResponse<JPage<JRoomExtensionDto>>> callCheckout = api.checkoutFlux(propertyService.getServicesRoomExtenUrlFlux(), roomExtenDto);

        callCheckout.enqueue(new Callback<JResponse<JPage<JRoomExtensionDto>>>() {
            @Override
            public void onResponse(Call<JResponse<JPage<JRoomExtensionDto>>> call, Response<JResponse<JPage<JRoomExtensionDto>>> response) {
                integrationLogService.receivedInfo(EIntegrationLog.CHECKOUT, roomExtenDto, roomExtenDto.getExtension());
            }

            @Override
            public void onFailure(Call<JResponse<JPage<JRoomExtensionDto>>> call, Throwable t) {
                integrationLogService.sentError(EIntegrationLog.CHECKOUT, t.getMessage(), roomExtenDto.getExtension());
            }
        });
    }

    public void deleteRoomExten(JRoomExtensionDto roomExtenDto) {

        log.debug("==========API EXCLUDED =========");
        log.debug(roomExtenDto.toString());

        Call<JResponse<JPage<JRoomExtensionDto>>> callExcluDeRoom = api.deleteRoomExtension(propertyService.getServicesRoomExtenUrlFlux(), roomExtenDto);

        callExcluDeRoom.enqueue(new Callback<JResponse<JPage<JRoomExtensionDto>>>() {
            @Override
            public void onResponse(Call<JResponse<JPage<JRoomExtensionDto>>> call, Response<JResponse<JPage<JRoomExtensionDto>>> response) {
                integrationLogService.receivedInfo(EIntegrationLog.EXCLUDED_ROOM, roomExtenDto, roomExtenDto.getExtension());
            }

            @Override
            public void onFailure(Call<JResponse<JPage<JRoomExtensionDto>>> call, Throwable t) {
                integrationLogService.sentError(EIntegrationLog.EXCLUDED_ROOM, t.getMessage(), roomExtenDto.getExtension());
            }
        });
    }

    public void getCDRFlux() {

        log.debug("==========API CDR =========");

        try {
            // The stored CDR id must parse as a long. If it does not, the exception is caught
            // below and no request is sent.
            long id = Long.valueOf(propertyService.getCdrID());

            log.debug("========== LAST ID - " + id);

            // The last id is appended as a path segment, for example the configured URL plus
            // "/42".
            Call<JResponse<JPageCdr>> callCdr = api.getCdrPackage(propertyService.getCdrUrlFlux() + "/" + id);

            callCdr.enqueue(new Callback<JResponse<JPageCdr>>() {
                @Override
                public void onResponse(Call<JResponse<JPageCdr>> call, Response<JResponse<JPageCdr>> response) {

                    if (response.code() == 200) {

                        // A 200 response with no records raises no event, so the listener hears
                        // only about non-empty pages.
                        if (!response.body().getData().getContent().isEmpty()) {
                            onManagerEvent(response.body().getData());

                            response.body().getData().getContent().forEach((e) -> {
                                log.debug(e.toString());
                            });
                        }
                    } else {
                        // A non-200 status is turned into a JErrorEvent carrying the HTTP reason
                        // phrase, which goes to the error listener if one is set.
                        onManagerEvent(new JErrorEvent(response.message()));
                    }

                }

                @Override
                public void onFailure(Call<JResponse<JPageCdr>> call, Throwable throwable) {
                    log.error(throwable.getLocalizedMessage());
                    onManagerEvent(new JErrorEvent(throwable.getMessage()));
                }
            });

        } catch (Exception ex) {
            // Catches failures that occur before the request is queued, such as a bad id. Errors
            // inside the callbacks are handled there.
            log.error("", ex);
        }

    }

    public void setCdrListener(ICdrListener cdrListener) {
        this.cdrListener = cdrListener;
    }

    @Override
    public void onManagerEvent(JManagerEvent me) {
        // Dispatch uses the runtime class's simple name. Only JPageCdr and JErrorEvent reach a
        // listener, and any other event type, including subclasses with other names, is ignored.
        switch (me.getClass().getSimpleName()) {
            case "JPageCdr":
                notifyMsgCdrListEvent((JPageCdr) me);
                break;
            case "JErrorEvent":
                notifyMsgErrorEvent((JErrorEvent) me);
                break;
            default:
        }

    }

    /**
     * Delivery is synchronous and happens on whatever thread called onManagerEvent, which for
     * fetched pages is the Retrofit callback thread.
     */
    private void notifyMsgCdrListEvent(JPageCdr event) {
        if (cdrListener != null) {
            cdrListener.onCdr(event);
        }
    }

    private void notifyMsgErrorEvent(JErrorEvent event) {
        if (errorListener != null) {
            errorListener.onError(event);
        }
    }

}

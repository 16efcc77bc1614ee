/*
 * Declares the Retrofit calls sent to the guest center for room events: check-in, check-out, guest
 * data changes, room moves, room status, wake-up alarms and the PMS type. JClientRestServer builds
 * the implementation on a base URL that ends in BASE_URL. Each method returns a Call, which the
 * caller must execute or enqueue.
 */
package com.obroro.apphost.retrofit;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST API of the guest center (AppHost), under its context path.
 */
public interface IFacilitiesHotel {

    /**
     * It is relative and ends in a slash, so Retrofit appends each endpoint path below to it.
     */
    String BASE_URL = "guestcenter/api/v1/";

    /**
     * The room number fills {number} in the path, and the Gson converter writes the hosting DTO as
     * the JSON body.
     */
    @POST("rooms/{number}/checkin")
    Call<JResponse<JHostingDto>> checkin(@Path("number") String room, @Body JHostingDto hosting);

    @POST("rooms/{number}/checkout")
    Call<JResponse<JHostingDto>> checkout(@Path("number") String room);

    /**
     * This hits the same endpoint as the overload above but also sends a hosting body.
     */
    @POST("rooms/{number}/checkout")
    Call<JResponse<JHostingDto>> checkout(@Path("number") String room, @Body JHostingDto hosting);

    @POST("rooms/{number}/changedata")
    Call<JResponse<JHostingDto>> changeDataGuest(@Path("number") String room, @Body JHostingDto hosting);

    /**
     * The old room goes in the path and the new one in the query, for example
     * rooms/101/change?to=205.
     */
    @POST("rooms/{number}/change")
    Call<JResponse<JHostingDto>> roomMove(@Path("number") String roomOld, @Query("to") String roomNew, @Body JHostingDto hosting);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null reason is not sent.
     */
    @POST("rooms/{number}/change")
    Call<JResponse<JHostingDto>> roomMove(@Path("number") String roomOld, @Query("to") String roomNew, @Body JHostingDto hosting,
            @Query("reason") String reason);

    @PUT("rooms/{number}")
    Call<JResponse> changeStatus(@Path("number") String room, @Body JRoom roomDto);

    @POST("rooms/{number}/alarms")
    Call<JResponse<JAlarmClockDto>> wakeUp(@Path("number") String room, @Body JAlarmClockDto alarm);

    @HTTP(method = "DELETE", path = "rooms/{number}/alarms", hasBody = true)
    Call<JResponse<JAlarmClockDto>> cancelWakeUp(@Path("number") String room, @Body JAlarmClockDto alarm);

    @PUT("properties/{pmsType}/type-pms")
    Call<JResponse<String>> updateTypePMS(@Path("pmsType") String pmsType);
}

/*
 * Retrofit declarations that post CDRs and extension lists to the GuestCenter API and update its
 * PBX type, with every endpoint passed through @Url.
 */
package com.obroro.apphost.retrofit;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JExtensionList;
import com.obroro.apphost.commons.entity.dto.JCDRDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Interface para conexão com API do GuestCenter
 *
 */
public interface IFacilitiesHotel
{

	/**
	 * ResponseBody keeps the reply undecoded, so the caller reads the status and body itself.
	 */
	@POST
	Call<ResponseBody> postCdr(@Url String url, @Body JCDRDto cdr);
	
	@POST
	Call<ResponseBody> postCdrFlux(@Url String url, @Body JCDRDto cdr);
	
	@POST
	Call<ResponseBody> postExtensions(@Url String url, @Body JExtensionList extensions);

	@PUT
	Call<JResponse<String>> updateTypePBX(@Url String url);

}

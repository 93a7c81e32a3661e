/*
 * Retrofit endpoint that fetches the supported centres for a city as an Rx Observable of the
 * BaseResponse envelope.
 */
package com.lormevio.apiservice;

import com.lormevio.data.SupportOrgs;
import com.lormevio.retrofit.BaseResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface ApiService {
    @GET("orgs")
    Observable<BaseResponse<SupportOrgs>> getSupportOrgs(@Query("city") String city);
}

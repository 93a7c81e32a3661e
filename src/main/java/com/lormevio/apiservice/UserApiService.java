/*
 * Retrofit endpoints for the arena screen. One fetches an account's standing for a city and the
 * other fetches the loan offers for a given percentage, both wrapped in BaseResponse.
 */
package com.lormevio.apiservice;

import com.lormevio.data.GjjQueryArenaModel;
import com.lormevio.data.QueryArenaGroupModel;
import com.lormevio.retrofit.BaseResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface UserApiService {
    @GET("arena")
    Observable<BaseResponse<GjjQueryArenaModel>> getQueryArenaInfo(@Query("accountId") String accountId, @Query("cityCode") String cityCode);

    @GET("loans")
    Observable<BaseResponse<QueryArenaGroupModel>> getQueryArenaLoanInfo(@Query("percentage") float percentage);
}

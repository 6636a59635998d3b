/*
 * Sends the store requests through a Retrofit interface declared here, each with the bearer header
 * and a map body. Results are RxJava Single values, so nothing is sent until the caller
 * subscribes.
 */
package com.talnenia.connect.data.repository

import com.talnenia.connect.model.marketplace.RespMarketPlaceProducts
import com.talnenia.connect.model.marketplace.RespMyCourse
import com.talnenia.connect.retrofit.ApiUtils
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The store as the student dashboard shows it: the student's purchased courses and the institute's packages. */
class MarketPlaceRepository(
    private val service: MarketPlaceService = ApiUtils.getRetrofit().create(MarketPlaceService::class.java)
) {
    fun getMyCourses(orgId: String): Single<RespMyCourse> = service.fetchMyCourses(bearer(), hashMapOf("orgId" to orgId))

    /** One page of the organisation's store packages. */
    fun getAllPackages(orgId: String, page: Int): Single<RespMarketPlaceProducts> =
        service.fetchPackages(bearer(), hashMapOf("orgId" to orgId, "page" to page))

    /**
     * Created from ApiUtils' Retrofit instance in the constructor default, so its paths resolve
     * against that instance's base URL.
     */
    interface MarketPlaceService {
        @POST("api/v1/marketplace/my-courses")
        fun fetchMyCourses(@Header("Authorization") token: String, @Body request: HashMap<String, String>): Single<RespMyCourse>

        // Takes HashMap<String, Any> because page goes in as an Int, unlike the all-string body of
        // fetchMyCourses.
        @POST("api/v1/marketplace/packages")
        fun fetchPackages(@Header("Authorization") token: String, @Body request: HashMap<String, Any>): Single<RespMarketPlaceProducts>
    }
}

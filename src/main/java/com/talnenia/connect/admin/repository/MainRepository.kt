/*
 * Sends the admin home screen's calls with a bearer header and, for most of them, the stored
 * organisation id wrapped in ReqAdminQuery. Store figures are requested by start and end dates,
 * and fee figures by a named range. The revenue calls at the end use an organisation, period and
 * optional dates given by the caller.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.main.ReqCarousel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.admin.model.main.ReqAdminQuery

/** The admin home's server calls: posters, the subscription fee, setup progress, store revenue. */
class MainRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchAppCarousel(req: ReqCarousel) = service.fetchAppCarousel(auth, req)

    /**
     * The carousel item's id goes as its own argument, apart from the body, which carries only the
     * organisation.
     */
    fun updateAppCarousel(id: String) = service.updateAppCarousel(auth, id, ReqAdminQuery(orgId))

    fun getTutorPayment() = service.getTutorFees(auth, ReqAdminQuery(orgId))

    fun getAdminDashboardProgress() = service.getAdminDashboardProgress(auth, ReqAdminQuery(orgId))

    fun fetchProductPurchaseTotals(start: String, end: String) =
        service.fetchProductPurchaseTotals(auth, ReqAdminQuery(orgId, startDate = start, endDate = end))

    fun fetchTransactionHistory(start: String, end: String) =
        service.fetchStudentTransactionHistory(auth, ReqAdminQuery(orgId, startDate = start, endDate = end))

    fun fetchDateWiseDataForChart(start: String, end: String) =
        service.fetchDateWiseRevenue(auth, ReqAdminQuery(orgId, startDate = start, endDate = end))

    fun fetchRevenueComparison(start: String, end: String) =
        service.fetchRevenueComparison(auth, ReqAdminQuery(orgId, startDate = start, endDate = end))

    /**
     * These range calls use the same service calls as FeesRepository and
     * AdminFeeDashboardRepository, but here the range cannot be null.
     */
    fun fetchTotalFeeRevenue(range: String) = service.fetchTotalFeeRevenue(auth, ReqAdminQuery(orgId, range))

    fun fetchTotalPendingFees(range: String) = service.fetchTotalPendingFees(auth, ReqAdminQuery(orgId, range))

    fun fetchFeeTransactionChart(range: String) = service.fetchFeeTransactionChart(auth, ReqAdminQuery(orgId, range))

    fun fetchStudentFeesTransaction(range: String) =
        service.fetchStudentFeesTransactions(auth, ReqAdminQuery(orgId, range))

    fun sendPushNotificationForCart() = service.notifyCartStudents(auth, ReqAdminQuery(orgId))

    fun fetchCsmDetails() = service.fetchCsmDetails(auth, ReqAdminQuery(orgId))

    /**
     * The orgId parameter hides the stored one, so these revenue calls send whatever organisation
     * the caller passes. period, start and end go to ReqAdminQuery by position.
     */
    fun getRevenueMetrics(orgId: String, period: String?, start: String? = null, end: String? = null) =
        service.getRevenueMetrics(auth, ReqAdminQuery(orgId, period, start, end))

    fun getRevenueProducts(orgId: String, period: String?, start: String? = null, end: String? = null) =
        service.getRevenueProducts(auth, ReqAdminQuery(orgId, period, start, end))

    fun getTopRevenueInfo(orgId: String) = service.getTopRevenueInfo(auth, ReqAdminQuery(orgId))

    /**
     * The product travels in id and the period in the range slot.
     */
    fun getRevenueProductInfo(orgId: String, productId: String?, period: String?) =
        service.getRevenueProductInfo(auth, ReqAdminQuery(orgId, period, id = productId))
}

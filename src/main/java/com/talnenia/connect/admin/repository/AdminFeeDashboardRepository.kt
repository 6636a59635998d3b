package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.retrofit.ApiUtils

/** The fee dashboard's figures for a named period ("today", "thisWeek", "thisMonth", "thisYear"). */
class AdminFeeDashboardRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun getTotalFeeRevenue(range: String?) = service.fetchTotalFeeRevenue(auth, ReqAdminQuery(orgId, range))

    fun getPendingFees(range: String?) = service.fetchTotalPendingFees(auth, ReqAdminQuery(orgId, range))

    fun notifyPendingFeeStudents(range: String?) = service.notifyPendingFeeStudents(auth, ReqAdminQuery(orgId, range))

    /** A limit of 0 asks for every transaction of the period. */
    fun getFeeTransactions(range: String?, limit: Int) =
        service.fetchFeeDashboardTransactions(auth, ReqAdminQuery(orgId, range, limit = limit))

    fun getFeeTransactionChart(range: String?) = service.fetchFeeTransactionChart(auth, ReqAdminQuery(orgId, range))
}

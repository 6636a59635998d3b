package com.talnenia.connect.ui.organisation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper

/**
 * After login: the user picks one of the organisations saved by the login screen (a single one is taken at once).
 * The organisation's role decides the session flag and the home screen: 1 student, 6 parent, others admin (a parent's
 * flag waits for the child picker, so a relaunch before a child is picked goes to login and not to an empty dashboard).
 */
class SelectOrganisation : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_organisation)

        val organisations: List<Organisation> = Hawk.get("organisation") ?: emptyList()
        if (organisations.size == 1) {
            choose(organisations[0])
            return
        }
        val list = findViewById<RecyclerView>(R.id.rvOrganisations)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = OrganisationAdapter(organisations, ImageHelper(this)) { choose(it) }
    }

    private fun choose(organisation: Organisation) {
        val roles: List<Roles> = Hawk.get("roleslist") ?: emptyList()
        val role = roles.firstOrNull { it.orgId == organisation.id }?.role ?: 1
        Prefs.putString("my_organization", organisation.id)
        Prefs.putInt("user_role", role)
        when (role) {
            1 -> Prefs.putBoolean("loggedIn", true)
            6 -> Unit // the parent's session is saved once a child is picked (SelectStudentActivity)
            else -> Prefs.putBoolean("admin_logged_in", true)
        }

        val bundle = Bundle()
        bundle.putString("productid", intent.getStringExtra("productid") ?: "")
        if (role == 6) {
            // The parent module fills the children list, then opens its dashboard.
            ModuleNavigationHelper.installAndLaunchModule(this, "parentModule", PARENT_START, bundle)
        } else {
            val home = if (role == 1 || (role == 4 && Prefs.getBoolean("is_dummy_user", false))) STUDENT_HOME else ADMIN_HOME
            startActivity(Intent().setClassName(this, home).putExtras(bundle))
        }
        finish()
    }

    companion object {
        const val STUDENT_HOME = "com.talnenia.connect.views.homepage.HomepageActivity"
        const val ADMIN_HOME = "com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity"
        const val PARENT_START = "com.talnenia.parentmodule.ui.dashboard.activity.SelectStudentActivity"
    }
}

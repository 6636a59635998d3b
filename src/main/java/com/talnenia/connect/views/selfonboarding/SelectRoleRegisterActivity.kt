/*
 * Lets the user pick the student or the parent role, then opens the next screen for that role. The
 * choice is kept as an int: 1 for student, which is the default, and 2 for parent. Each card click
 * sets the int and restyles both cards, icons, labels and ticks so that only the chosen one is
 * highlighted. Proceed opens OrgBatchesActivity for 1, or RegisterParentActivity with the
 * "my_organization" extra for 2. orgId is read after setupUI, but it is only used when Proceed is
 * clicked, so it is already set by then.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.utils.ViewUtils

class SelectRoleRegisterActivity : AppCompatActivity() {

    /**
     * Starts at 1, so pressing Proceed without tapping a card takes the student path.
     */
    private var role = 1
    private var orgId = ""
    /**
     * parseColor reads "#80AAAAAA" as ARGB: a grey with 0x80 alpha, about half transparent.
     */
    private val selectedColor = Color.parseColor("#0088FF")
    private val deselectedColor = Color.parseColor("#80AAAAAA")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_role_register)
        setupUI()
        // If the extra is absent, orgId stays empty and is forwarded as-is to the parent screen.
        intent.getStringExtra("my_organization")?.let {
            orgId = it
        }
    }

    private fun setupUI() {
        // The back button and heading are looked up inside the included admin_toolbar view rather
        // than the whole layout.
        findViewById<View>(ViewIds.admin_toolbar).findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Select your role"
        findViewById<MaterialCardView>(ViewIds.mcvStudent).setOnClickListener {
            role = 1
            findViewById<MaterialCardView>(ViewIds.mcvStudent).strokeColor = selectedColor
            findViewById<MaterialCardView>(ViewIds.mcvParent).strokeColor = deselectedColor
            findViewById<ImageView>(ViewIds.ivStudent).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_role_student_selected))
            findViewById<ImageView>(ViewIds.ivParent).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_role_parent_deselected))
            findViewById<TextView>(ViewIds.tvRoleStudent).setTextColor(selectedColor)
            findViewById<TextView>(ViewIds.tvRoleParent).setTextColor(deselectedColor)
            ViewUtils.show(findViewById<ImageView>(ViewIds.ivTickStudent))
            ViewUtils.hide(findViewById<ImageView>(ViewIds.ivTickParent))
        }
        findViewById<MaterialCardView>(ViewIds.mcvParent).setOnClickListener {
            role = 2
            findViewById<MaterialCardView>(ViewIds.mcvStudent).strokeColor = deselectedColor
            findViewById<MaterialCardView>(ViewIds.mcvParent).strokeColor = selectedColor
            findViewById<ImageView>(ViewIds.ivStudent).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_role_student_deselected))
            findViewById<ImageView>(ViewIds.ivParent).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_role_parent_selected))
            findViewById<TextView>(ViewIds.tvRoleStudent).setTextColor(deselectedColor)
            findViewById<TextView>(ViewIds.tvRoleParent).setTextColor(selectedColor)
            ViewUtils.hide(findViewById<ImageView>(ViewIds.ivTickStudent))
            ViewUtils.show(findViewById<ImageView>(ViewIds.ivTickParent))
        }
        // The when has no else branch, so any other role value would do nothing. The click
        // listeners only ever assign 1 or 2.
        findViewById<MaterialButton>(ViewIds.btnProceed).setOnClickListener {
            when (role) {
                1 -> startActivity(Intent(this, OrgBatchesActivity::class.java))
                2 -> {
                    val intent = Intent(this, RegisterParentActivity::class.java)
                    intent.putExtra("my_organization", orgId)
                    startActivity(intent)
                }
            }
        }
    }
}

/*
 * Hosts two password flows on one screen: changing a password, which needs the old password, and
 * resetting one with a temporary token, which needs only the new password twice. The
 * "reset_password" extra picks the mode, and setupUI shows or hides views and sets the click
 * handlers for that mode. onCreate watches the LoginViewModel's response, loader and error streams
 * for both flows. The forgot-password button opens ForgotPasswordActivity for a result. When that
 * result comes back OK, onActivityResult updates resetPassword, tempToken and isFromChangePassword
 * and runs setupUI again, so the same screen switches to reset mode.
 */
package com.talnenia.connect.ui.parent.profile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnChange
import com.connect.talnenia.R.id.btnForgotPassword
import com.connect.talnenia.R.id.etNewPassword
import com.connect.talnenia.R.id.etOldPassword
import com.connect.talnenia.R.id.etReNewPassword
import com.connect.talnenia.R.id.ibBack
import com.connect.talnenia.R.id.pb
import com.connect.talnenia.R.id.tilNewPassword
import com.connect.talnenia.R.id.tilOldPassword
import com.connect.talnenia.R.id.tilReNewPassword
import com.connect.talnenia.R.id.tvTitle
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.data.model.analysis.RespResetPassword
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.login.ForgotPasswordActivity
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class ChangePasswordActivity : AppCompatActivity() {

  /**
   * Both dependencies are injected lazily through Koin, so they are resolved on first use inside
   * onCreate.
   */
  private val loginViewModel by inject<LoginViewModel>()
  private val utils by inject<Utils>()
  /**
   * Picks the mode setupUI builds: true means reset with tempToken, false means change with the
   * old password.
   */
  private var resetPassword = false
  private var tempToken = ""
  /**
   * Set only from the forgot-password result; it decides whether a successful reset goes back or
   * restarts at AuthActivity.
   */
  private var isFromChangePassword = false
  /**
   * Tags the ForgotPasswordActivity launch so onActivityResult can tell its result apart from any
   * other.
   */
  private val REQUEST_CODE_FORGOT_PASSWORD = 1001

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_change_password)
    resetPassword = intent.getBooleanExtra("reset_password", false)
    // The token is overwritten only when the extra is present; otherwise the initial value stays.
    intent.getStringExtra("temp_token")?.let { tempToken = it }
    setupUI()
    // On a successful change, shows the server message, or the fixed text if it is null, then
    // leaves the screen.
    loginViewModel.changePasswordResponse().observe(this, { response: RespChangePassword ->
      utils.showMessage(response.message ?: "Password changed successfully")
      onBackPressed()
    })
    // Keeps the progress bar and the change button mutually exclusive while a change request is in
    // flight.
    loginViewModel.changePasswordLoader.observe(this, {
      findViewById<ProgressBar>(pb).visibility = if (it) View.VISIBLE else View.GONE
      findViewById<MaterialButton>(btnChange).visibility = if (it) View.GONE else View.VISIBLE
    })
    loginViewModel.changePasswordError.observe(this, {
      utils.showError(it)
    })
    loginViewModel.resetPasswordResponse().observe(this, { response: RespResetPassword ->
      utils.showMessage(response.message ?: "Password changed successfully\nLogin with the new password")
      // A reset started from this screen's forgot-password flow just returns; any other reset
      // sends the user to log in again.
      if (isFromChangePassword) {
        onBackPressed()
      } else {
        val intent = Intent(this, AuthActivity::class.java)
        // CLEAR_TOP removes the activities above an existing AuthActivity in its task, and
        // finish() drops this screen as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
      }
    })
    // Applies the same progress/button swap as the change loader, here for the reset request.
    loginViewModel.resetPasswordLoader.observe(this, {
      findViewById<ProgressBar>(pb).visibility = if (it) View.VISIBLE else View.GONE
      findViewById<MaterialButton>(btnChange).visibility = if (it) View.GONE else View.VISIBLE
    })
    loginViewModel.resetPasswordError.observe(this, {
      utils.showError(it)
    })
  }

  /**
   * Can run more than once, because onActivityResult calls it again. Each branch therefore sets
   * visibility and title explicitly, and setOnClickListener replaces the earlier handler.
   */
  private fun setupUI() {
    if (resetPassword) {
      ViewUtils.hide(findViewById<MaterialButton>(btnForgotPassword))
      findViewById<TextView>(tvTitle).text = getString(R.string.reset_password)
      ViewUtils.hide(findViewById<TextInputLayout>(tilOldPassword))
      findViewById<MaterialButton>(btnChange).setOnClickListener {
        val newPass =
          findViewById<TextInputEditText>(etNewPassword).text.toString()
        val reNewPass =
          findViewById<TextInputEditText>(etReNewPassword).text.toString()
        when {
          // length > 5 means at least 6 characters. isNotBlank also rejects whitespace-only input:
          // "      " and "      " are equal but blank, so they fall to the else branch and get
          // flagged.
          newPass.isNotBlank() && newPass.length > 5 && reNewPass.isNotBlank() && reNewPass.length > 5 && newPass == reNewPass -> {
            // Sends the stored token, not the old password, because the reset layout hides the
            // old-password field.
            loginViewModel.resetPassword(tempToken, newPass)
          }
          // Checked before length, so "abc" against "abd" shows only the mismatch error. "abc"
          // against "abc" is equal but short, so it reaches the else branch.
          newPass != reNewPass -> findViewById<TextInputLayout>(tilReNewPassword).error =
            "Passwords do not match"
          else -> {
            if (newPass.isBlank() || newPass.length <= 5) findViewById<TextInputLayout>(
              tilNewPassword
            ).error = "Password should be at least 6 characters"
            if (reNewPass.isBlank() || reNewPass.length <= 5) findViewById<TextInputLayout>(
              tilReNewPassword
            ).error = "Password should be at least 6 characters"
            // Each error clears as soon as the user edits that field again, so it does not linger
            // after a correction.
            findViewById<TextInputEditText>(etNewPassword).addTextChangedListener(object :
              TextWatcher {
              override fun afterTextChanged(s: Editable?) {}

              override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
              ) {
              }

              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(tilNewPassword).apply {
                  if (error != null) error = null
                }
              }
            })
            findViewById<TextInputEditText>(etReNewPassword).addTextChangedListener(object :
              TextWatcher {
              override fun afterTextChanged(s: Editable?) {}

              override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
              ) {
              }

              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(tilReNewPassword).apply {
                  if (error != null) error = null
                }
              }
            })
          }
        }
      }
    } else {
      ViewUtils.show(findViewById<MaterialButton>(btnForgotPassword))
      findViewById<TextView>(tvTitle).text = getString(R.string.change_password)
      ViewUtils.show(findViewById<TextInputLayout>(tilOldPassword))
      findViewById<MaterialButton>(btnForgotPassword).setOnClickListener {
        // Launch ForgotPasswordActivity with isFromChangePassword = true
        val intent = Intent(this, ForgotPasswordActivity::class.java)
        intent.putExtra("is_from_change_password", true)
        startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD)
      }
      findViewById<MaterialButton>(btnChange).setOnClickListener {
        val oldPass =
          findViewById<TextInputEditText>(etOldPassword).text.toString()
        val newPass =
          findViewById<TextInputEditText>(etNewPassword).text.toString()
        val reNewPass =
          findViewById<TextInputEditText>(etReNewPassword).text.toString()
        when {
          // Unlike the reset branch, this checks only length, so six spaces pass as a password.
          // The old password must also be at least 6 characters.
          oldPass.length > 5 && newPass.length > 5 && reNewPass.length > 5 && newPass == reNewPass -> {
            // The stored organization is read at click time, with "" as the fallback when the key
            // is absent.
            val organization = Prefs.getString("my_organization", "")
            loginViewModel.changePassword(false, organization, newPass, oldPass)
            // Swaps the button for the progress bar right away, before the changePasswordLoader
            // observer reports.
            ViewUtils.hide(findViewById<MaterialButton>(btnChange))
            ViewUtils.show(findViewById<ProgressBar>(pb))
          }
          newPass != reNewPass -> findViewById<TextInputLayout>(tilReNewPassword).error =
            "Passwords do not match"
          else -> {
            // Each short field is flagged on its own, so "abc", "abcdefg" and "abcdefg" mark only
            // the old-password layout.
            if (oldPass.length <= 5) findViewById<TextInputLayout>(tilOldPassword).error =
              "Password should be at least 6 characters"
            if (newPass.length <= 5) findViewById<TextInputLayout>(tilNewPassword).error =
              "Password should be at least 6 characters"
            if (reNewPass.length <= 5) findViewById<TextInputLayout>(tilReNewPassword).error =
              "Password should be at least 6 characters"
            // Clears the field's error on the next edit, as in the reset branch.
            findViewById<TextInputEditText>(etOldPassword).addTextChangedListener(object :
              TextWatcher {
              override fun afterTextChanged(s: Editable?) {}

              override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
              ) {
              }

              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(tilOldPassword).apply {
                  if (error != null) error = null
                }
              }
            })
            findViewById<TextInputEditText>(etNewPassword).addTextChangedListener(object :
              TextWatcher {
              override fun afterTextChanged(s: Editable?) {}

              override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
              ) {
              }

              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(tilNewPassword).apply {
                  if (error != null) error = null
                }
              }
            })
            findViewById<TextInputEditText>(etReNewPassword).addTextChangedListener(object :
              TextWatcher {
              override fun afterTextChanged(s: Editable?) {}

              override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
              ) {
              }

              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(tilReNewPassword).apply {
                  if (error != null) error = null
                }
              }
            })
          }
        }
      }
    }
    // The back button is wired in both modes, after the mode-specific setup.
    findViewById<ImageButton>(ibBack).setOnClickListener {
      onBackPressed()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only an OK result with data from the forgot-password request is acted on. Anything else
    // leaves the current mode unchanged.
    if (requestCode == REQUEST_CODE_FORGOT_PASSWORD && resultCode == RESULT_OK && data != null) {
      isFromChangePassword = data.getBooleanExtra("is_from_change_password", false)
      // If the extra is missing, this falls back to false, and the rebuilt screen stays in change
      // mode.
      resetPassword = data.getBooleanExtra("reset_password", false)
      // As in onCreate, an absent token keeps the previous value.
      data.getStringExtra("temp_token")?.let { tempToken = it }
      // Rebuilds the views and handlers so the new mode takes effect without recreating the
      // activity.
      setupUI()
    }
  }
}

package com.lorlaro.mobile

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * In debug builds, shows an [AlertDialog] listing every [DebugAgeSignalOption]
 * scenario before navigating to [MainActivity] so the tester can pick which
 * age-signal path to exercise. In release builds, launches [MainActivity]
 * immediately with no dialog.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Release builds skip the picker entirely and never write the debug preference.
        if (BuildConfig.DEBUG) {
            showDebugPicker()
        } else {
            launchApp()
        }
    }

    private fun showDebugPicker() {
        // The dialog returns an index into this array. Entries keep declaration order, so each
        // label lines up with its option.
        val options = DebugAgeSignalOption.entries.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Debug Age Signals")
            .setItems(options.map { it.label }.toTypedArray()) { _, which ->
                val selected = options[which]
                // The pick is saved before MainActivity starts. apply() writes to disk
                // asynchronously, but the new value can be read immediately.
                saveDebugOption(selected)
                launchApp()
            }
            .show()
    }

    private fun saveDebugOption(option: DebugAgeSignalOption) {
        // The enum name is stored, so renaming an entry leaves any previously saved pick
        // unmatched.
        getSharedPreferences("debug_prefs", MODE_PRIVATE)
            .edit()
            .putString(KEY_DEBUG_AGE_SIGNAL, option.name)
            .apply()
    }

    private fun launchApp() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash screen, so Back from MainActivity does not reopen the
        // picker.
        finish()
    }
}

/** SharedPreferences key used by [SplashActivity] to stash the tester's debug pick. */
private const val KEY_DEBUG_AGE_SIGNAL = "debug_age_signal_option"

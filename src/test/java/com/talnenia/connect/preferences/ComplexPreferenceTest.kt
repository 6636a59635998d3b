/*
 * Checks that ComplexPreference keeps objects under keys in a named preference file, and that
 * another instance made from the same name and mode sees only the puts that were committed.
 */
package com.talnenia.connect.preferences

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An object kept as JSON under a key survives a new instance; a key never committed gives null. */
@RunWith(RobolectricTestRunner::class)
class ComplexPreferenceTest {
    /**
     * All its parameters have defaults, so Kotlin also gives it a constructor with no arguments.
     */
    class Address(val city: String = "", val pin: Int = 0)

    @Test
    fun anObjectIsKeptOnlyOnceCommitted() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = ComplexPreference.getComplexPreferences(context, "objects", Context.MODE_PRIVATE)
        prefs.putObject("home", Address("Pune", 411001))
        prefs.putObject("office", Address("Mumbai", 400001))
        prefs.commit()
        /**
         * A separate instance on the same file reads both objects back after the commit.
         */
        val again = ComplexPreference.getComplexPreferences(context, "objects", Context.MODE_PRIVATE)
        assertEquals("Pune", again.getObject("home", Address::class.java)!!.city)
        assertEquals(400001, again.getObject("office", Address::class.java)!!.pin)

        again.putObject("holiday", Address("Goa", 403001))
        /**
         * holiday was put but never committed, so a fresh instance finds nothing under it.
         */
        assertNull(ComplexPreference.getComplexPreferences(context, "objects", Context.MODE_PRIVATE).getObject("holiday", Address::class.java))
    }
}

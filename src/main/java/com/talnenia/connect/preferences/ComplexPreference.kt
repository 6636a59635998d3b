/*
 * Saves arbitrary objects as Gson JSON strings in a named SharedPreferences file and reads them
 * back as a given class. putObject and clearObject only stage changes on one shared editor.
 * Nothing is saved until commit is called. getComplexPreferences builds a new instance on every
 * call and keeps the latest one in the companion.
 */
package com.talnenia.connect.preferences

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ComplexPreference( val ctx: Context, val namePref: String, val mode: Int ) {

    companion object {
        private var complexPreferences: ComplexPreference? = null
        private val GSON = Gson()
        internal var typeOfObject = object : TypeToken<Any>() {}.type
        fun getComplexPreferences( context: Context, namePreferences: String, mode: Int ): ComplexPreference {
            complexPreferences = ComplexPreference( context, namePreferences, mode )
            return complexPreferences as ComplexPreference
        }
    }

    private var context: Context? = ctx
    private val preferences: SharedPreferences = ctx.getSharedPreferences( namePref, mode )
    /**
     * The editor is created once per instance, so staged puts and clears build up until commit
     * writes them together.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    fun putObject( key: String?, `object`: Any? ) {
        if ( `object` == null ) {
            throw IllegalArgumentException( "object is null" )
        }
        // Both null and "" keys are refused before anything is staged.
        if ( key == "" || key == null ) {
            throw IllegalArgumentException( "key is empty or null" )
        }
        editor.putString( key, GSON.toJson( `object` ) )
    }

    fun commit() {
        // commit writes synchronously on the calling thread, and its success flag is discarded.
        editor.commit()
    }

    fun clearObject() {
        editor.clear()
    }

    /**
     * Returns null only when the key is absent. If the stored JSON cannot be parsed into the given
     * class, Gson's exception is rethrown as an IllegalArgumentException.
     */
    fun <T> getObject( key: String, a: Class<T> ): T? {
        val gson = preferences.getString( key, null )
        return if ( gson == null ) {
            null
        } else {
            try {
                GSON.fromJson( gson, a )
            } catch ( e: Exception ) {
                throw IllegalArgumentException( "Object storaged with key $key is instanceof other class" )
            }

        }
    }
}

package com.talnenia.connect.utils

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnenia.connect.model.practice.QuestionsItem

/** Keeps a map or a list as JSON in the app's shared preferences, to hand it to the next screen. */
object StoreList {

    private const val FILE = "store_list"
    private const val MAP_KEY = "map"

    fun saveMap(map: Map<*, *>, context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString(MAP_KEY, Gson().toJson(map)).apply()
    }

    fun saveArrayList(list: List<*>, key: String, activity: Activity) {
        activity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString(key, Gson().toJson(list)).apply()
    }

    /** The questions saved under [key] (empty when none were saved). */
    fun getArrayList(key: String, activity: Activity): ArrayList<QuestionsItem> {
        val json = activity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null)
            ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<QuestionsItem>>() {}.type)
    }
}

package com.talnenia.connect.utils

import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A model that a fragment keeps in its arguments as JSON (the API's models are not Parcelable), so that the system can
 * rebuild the fragment with it.
 */
inline fun <reified T> Fragment.jsonArgument(key: String): T =
    Gson().fromJson(requireArguments().getString(key), object : TypeToken<T>() {}.type)

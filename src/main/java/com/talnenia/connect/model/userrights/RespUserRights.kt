/*
 * Gson model pairing a permissionKey with its permission flag, each null when the key is absent.
 */
package com.talnenia.connect.model.userrights

import com.google.gson.annotations.SerializedName

class RespUserRights(
    @SerializedName("permissionKey")
    var permissionKey: String? = null,
    @SerializedName("permission")
    var permission: Boolean? = null
)

/*
 * Java request body carrying orgId and userId behind plain getters and setters.
 */
package com.talnenia.connect.model.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReqPaymentValidity implements Serializable {
    /**
     * Gson reads and writes the private fields directly, so the SerializedName keys on the fields,
     * not the accessors, set the JSON names.
     */
    @SerializedName("orgId")
    private String orgId;
    @SerializedName("userId")
    private String userId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

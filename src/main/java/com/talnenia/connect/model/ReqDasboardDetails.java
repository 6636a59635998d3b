/*
 * Request body holding a single orgId under that JSON key; the empty constructor leaves it null
 * until setOrgId is called.
 */
package com.talnenia.connect.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReqDasboardDetails implements Serializable {
    @SerializedName("orgId")
    private String orgId;

    public ReqDasboardDetails() {
    }

    public ReqDasboardDetails(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}

/*
 * Request body for the auth call; Gson writes the single hash field under the JSON key "hash".
 */
package pl.ixvovik.vpnmanager.services.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthModel {

    @SerializedName("hash")
    @Expose
    private String hash;

    public AuthModel(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

}

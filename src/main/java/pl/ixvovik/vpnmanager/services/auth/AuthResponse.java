/*
 * Gson target for the auth reply, reading the JSON "status" field into status.
 */
package pl.ixvovik.vpnmanager.services.auth;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("status")
    String status;

    public String getStatus() {
        return status;
    }

}

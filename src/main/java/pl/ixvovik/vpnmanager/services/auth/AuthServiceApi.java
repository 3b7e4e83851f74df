/*
 * Retrofit declaration of POST /auth/{uid}: uid fills the path, AuthModel goes as the JSON body,
 * and the reply arrives as an RxJava Observable.
 */
package pl.ixvovik.vpnmanager.services.auth;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthServiceApi {

    @Headers("Content-Type: application/json")
    @POST("/auth/{uid}")
    Observable<AuthResponse> authorizeUser(
            @Path("uid") String uid,
            @Body AuthModel body
    );

}

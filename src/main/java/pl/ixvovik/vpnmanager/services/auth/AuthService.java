/*
 * Sends login checks to the auth endpoint through a Retrofit client that maps JSON with Gson and
 * returns RxJava 2 Observables. checkCredentials passes the username as given, but wraps the
 * SHA-256 hex digest of the password in an AuthModel instead of the password itself.
 */
package pl.ixvovik.vpnmanager.services.auth;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.ixvovik.vpnmanager.config.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthService {

    private AuthServiceApi mAuthServiceApi;

    public AuthService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.AUTH_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mAuthServiceApi = retrofit.create(AuthServiceApi.class);
    }

    /**
     * No request is made here; Retrofit runs the call when the returned Observable is subscribed.
     */
    public Observable<AuthResponse> checkCredentials(String username, String password) {
        return mAuthServiceApi.authorizeUser(username, new AuthModel(hash(password)));
    }

    /**
     * @return SHA-256 digest of the password in lowercase hex.
     */
    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits, so the 32-byte digest gives 64 characters; %02x
            // keeps leading zeros and prints negative bytes unsigned, e.g. 0x0a gives "0a" and -1
            // gives "ff".
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

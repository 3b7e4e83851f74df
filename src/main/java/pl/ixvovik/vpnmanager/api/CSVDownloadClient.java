/*
 * Retrofit interface that fetches the server-list CSV as a raw response body.
 */
package pl.ixvovik.vpnmanager.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CSVDownloadClient {

  @GET("VPNServerList.csv")
  Call<ResponseBody> downloadCSVFile();

}

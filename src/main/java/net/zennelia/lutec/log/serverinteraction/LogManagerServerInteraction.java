/*
 * Declares the two Retrofit calls for the feedback upload: both post to "upload" under URL and
 * send the metadata as URL query parameters, and one also carries the log file as a multipart
 * part.
 */
package net.zennelia.lutec.log.serverinteraction;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface LogManagerServerInteraction {
    /**
     * Read once when the interface is initialized, from the lutec.logserver system property with a
     * fixed default; Retrofit rejects a base URL whose path does not end in a slash, so any
     * override needs one.
     */
    String URL = System.getProperty("lutec.logserver", "https://logsvr.xmcsrv.net/");

    @Multipart
    @POST("upload")
    Call<ResponseBody> sendFeedBack(@Query("os") String contentTypeStr,
                                    @Query("os_ver") String contentTypeVer,
                                    @Query("model") String contentTypeModel,
                                    @Query("app_name") String contentTypeAppName,
                                    @Query("bundle_id") String contentTypePackageName,
                                    @Query("user_id") String userId,
                                    @Query("desc") String desc,
                                    @Part MultipartBody.Part file);

    @POST("upload")
    Call<ResponseBody> sendFeedBack(@Query("os") String contentTypeStr,
                                    @Query("os_ver") String contentTypeVer,
                                    @Query("model") String contentTypeModel,
                                    @Query("app_name") String contentTypeAppName,
                                    @Query("bundle_id") String contentTypePackageName,
                                    @Query("user_id") String userId,
                                    @Query("desc") String desc);
}

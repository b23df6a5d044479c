/*
 * Uploads user feedback, optionally with a zipped log file, as a Retrofit request whose outcome
 * comes back through OnLogManagerListener. Both sendFeedBack overloads gather the same device and
 * app metadata, pick the multipart call when a file part exists and the plain call otherwise, and
 * enqueue it with a callback from createCallback. That callback hands the upload file to
 * FileUtils.deleteFile on every outcome, so the file passed in, or the generated log.zip, is
 * deleted after the request ends. A true return only means the request was enqueued; the upload
 * result arrives later through the listener.
 */
package net.zennelia.lutec.log;

import android.content.Context;
import android.os.Build;

import com.lib.FunSDK;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.StringUtils;
import com.media.XUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import net.zennelia.lutec.log.serverinteraction.LogManagerServerInteraction;
import net.zennelia.lutec.util.ZipUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogManager {

    /**
     * 发送反馈消息的监听
     */
    public interface OnLogManagerListener {
        /**
         * Called with true only when the server's decoded reply contains "Success"; it is also
         * called at once with false when building or enqueuing the request throws.
         */
        public void onSendLogResult(boolean result);
    };

    /**
     * 上传指定的日志文件和反馈描述，文件不存在时只上传描述
     */
    public static boolean sendFeedBack(final Context context, final String desc, String logFilePath, final OnLogManagerListener listener){
        MultipartBody.Part body = null;
        // The path is still handed to the callback and deleted afterwards, even when the file did
        // not exist and only the description was sent.
        final File logFile = new File(logFilePath);
        if(logFile.exists()){
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("application/x-zip-compressed"),
                            logFile
                    );

            // MultipartBody.Part is used to send also the actual file name
            body =
                    MultipartBody.Part.createFormData("upload", logFile.getName(), requestFile);
        }

        // A new Retrofit instance is built on each call; with no converter added, the reply is
        // read as a raw ResponseBody.
        LogManagerServerInteraction interaction = new Retrofit.Builder()
                .baseUrl(LogManagerServerInteraction.URL)
                .build()
                .create(LogManagerServerInteraction.class);

        try {
            // 12 为用户ID属性
            final String userId = FunSDK.GetFunStrAttr(12);
            final String contentTypeStr = "Android";
            final String contentTypeVer = "Android:" + Build.VERSION.SDK_INT;
            final String contentTypeModel = Build.MODEL;
            final String contentTypeAppName = XUtils.getAppName(context);
            final String contentTypePackageName = XUtils.getPackageName(context);
            Call<ResponseBody> call = null;
            // body is null exactly when no file part was built, so description-only feedback uses
            // the overload without a multipart part.
            if(body == null) {
                call = interaction.sendFeedBack(contentTypeStr, contentTypeVer, contentTypeModel, contentTypeAppName, contentTypePackageName, userId, desc);
            } else {
                call = interaction.sendFeedBack(contentTypeStr, contentTypeVer, contentTypeModel, contentTypeAppName, contentTypePackageName, userId, desc, body);
            }
            call.enqueue(createCallback(logFilePath, listener));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(logFile);
            if(listener != null) {
                listener.onSendLogResult(false);
            }
            return false;
        }
        return true;
    }

    /**
     * Zips log.txt from the SDK log folder into log.zip in the same folder and uploads it with
     * desc; if zipping fails or leaves no file, only the description is sent.
     */
    public static boolean sendFeedBack(final Context context, final String desc, final OnLogManagerListener listener){
        File file = null;
        MultipartBody.Part body = null;
        final String outputZipFilePath = FunPath.PATH_LOG + File.separator + "log.zip";

        try {
            // Exceptions from zipping are only printed, so a failed zip falls through to a
            // description-only upload.
            ZipUtils.zipFolder(FunPath.PATH_LOG + File.separator + "log.txt", outputZipFilePath);
            if(outputZipFilePath != null){
                file = new File(outputZipFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(file == null || !file.exists()) {
            // do nothing
        } else {
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("application/x-zip-compressed"),
                            file
                    );

            // MultipartBody.Part is used to send also the actual file name
            body =
                    MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
        }

        LogManagerServerInteraction interaction = new Retrofit.Builder()
                .baseUrl(LogManagerServerInteraction.URL)
                .build()
                .create(LogManagerServerInteraction.class);

        try {
            // 12 为用户ID属性
            final String userId = FunSDK.GetFunStrAttr(12);
            final String contentTypeStr = "Android";
            final String contentTypeVer = "Android:" + Build.VERSION.SDK_INT;
            final String contentTypeModel = Build.MODEL;
            final String contentTypeAppName = XUtils.getAppName(context);
            final String contentTypePackageName = XUtils.getPackageName(context);
            Call<ResponseBody> call = null;
            if(body == null) {
                call = interaction.sendFeedBack(contentTypeStr, contentTypeVer, contentTypeModel, contentTypeAppName, contentTypePackageName, userId, desc);
            } else {
                call = interaction.sendFeedBack(contentTypeStr, contentTypeVer, contentTypeModel, contentTypeAppName, contentTypePackageName, userId, desc, body);
            }
            // The archive path goes to the callback so the generated log.zip is removed once the
            // request ends.
            call.enqueue(createCallback(outputZipFilePath, listener));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(outputZipFilePath);
            if(listener != null) {
                listener.onSendLogResult(false);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the callback shared by both overloads; tempZipFile is deleted first in both
     * onResponse and onFailure, before the listener learns the result.
     */
    private static Callback<ResponseBody> createCallback(final String tempZipFile, final OnLogManagerListener listener) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                FileUtils.deleteFile(tempZipFile);
                boolean result = false;
                // Retrofit gives a null body for an unsuccessful HTTP status, so that case counts
                // as failure without reading anything.
                if(response != null) {
                    ResponseBody body = response.body();
                    if(body != null) {
                        String message = null;
                        try {
                            // The reply is URL-decoded before the check; for example
                            // "Upload%20Success" decodes to "Upload Success" and yields true,
                            // while an empty or other reply leaves result false.
                            message = URLDecoder.decode(body.string(), "UTF-8");
                            if(!StringUtils.isStringNULL(message) && message.contains("Success")) {
                                result = true;
                            }
                        } catch (IOException e) {
                            // A read error leaves result false, and the listener is still called
                            // once below.
                            e.printStackTrace();
                        }
                    }
                }
                if(listener != null) {
                    listener.onSendLogResult(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                FileUtils.deleteFile(tempZipFile);
                if(listener != null) {
                    listener.onSendLogResult(false);
                }
            }
        };
        return callback;
    }
}

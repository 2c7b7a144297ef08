/*
 * Declares the three raw calls Retrofit turns into HTTP requests for HttpRequest. Each takes a
 * @Url string resolved against the client's base URL, where a full URL replaces that base, plus a
 * header map. getForm puts fields in the query string and postForm sends them form-encoded.
 * uploadMultipart sends file parts with text parts, and all three return the undecoded body as an
 * Observable.
 */
package app.game.http;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface HttpApi {

    @GET
    Observable<ResponseBody> getForm(
            @Url String url,
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> fields
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postForm(
            @Url String url,
            @HeaderMap Map<String, String> headers,
            @FieldMap Map<String, String> fields
    );

    @Multipart
    @POST
    Observable<ResponseBody> uploadMultipart(
            @Url String url,
            @HeaderMap Map<String, String> headers,
            @Part List<MultipartBody.Part> files,
            @PartMap Map<String, RequestBody> path
    );
}

package app.game.http;

import e.a.k;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.q.f_2;
import retrofit2.q.j;
import retrofit2.q.l;
import retrofit2.q.o;
import retrofit2.q.q;
import retrofit2.q.r;
import retrofit2.q.u;
import retrofit2.q.x;

/**
 * url takes either a path relative to baseUrl or a full URL. HttpRequest passes header and field
 * maps in which null values are already replaced by "".
 */
interface HttpApi {

    @f_2
    k<ResponseBody> getForm(
            @x String url,
            @j Map<String, String> headers,
            @u Map<String, String> fields
    );

    @retrofit2.q.e_2
    @o
    k<ResponseBody> postForm(
            @x String url,
            @j Map<String, String> headers,
            @retrofit2.q.d_2 Map<String, String> fields
    );

    @l
    @o
    k<ResponseBody> uploadMultipart(
            @x String url,
            @j Map<String, String> headers,
            @q List<MultipartBody.Part> files,
            @r Map<String, RequestBody> path
    );
}

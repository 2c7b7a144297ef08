/*
 * Gives Retrofit its converters: each reply is read whole as text and parsed by the Gson adapter
 * for the declared type, and each request body is written as a signed, URL-encoded form. The
 * request side reads the object's public fields by reflection, so field names become form keys and
 * their sorted order fixes both the form order and the signed string. The Gson passed to create
 * serves only the reply side.
 */
package com.obritec.sdk.network;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.util.Debug;
import com.obritec.sdk.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class FormConverterFactory extends Converter.Factory {

    private final Gson gson;

    private FormConverterFactory(Gson gson) {
        this.gson = gson;
    }

    static FormConverterFactory create(Gson gson) {
        return new FormConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter comes from the full generic type, for example Rep<Account>, so the nested
        // data is parsed into its own class.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The declared type is ignored; every request body goes through buildSignedForm, keyed by
        // the value's runtime class.
        return new RequestBodyConverter<>(type);
    }

    class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private final TypeAdapter<T> adapter;

        ResponseBodyConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        public T readBody(ResponseBody value) throws IOException {
            Reader reader = value.charStream();
            try {
                StringBuilder json = new StringBuilder();
                int read;
                // Reads one char at a time to the end of the stream, so the whole JSON text is
                // held before parsing starts.
                while ((read = reader.read()) != -1) {
                    json.append((char) read);
                }
                return adapter.fromJson(json.toString());
            } finally {
                // Closing in finally releases the body even when reading or parsing throws.
                value.close();
            }
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            return readBody(value);
        }
    }

    class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        RequestBodyConverter(Type type) {}

        public RequestBody toRequestBody(T value) {
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            String content = buildSignedForm(value);
            return RequestBody.create(mediaType, content);
        }

        @Override
        public RequestBody convert(T value) {
            return toRequestBody(value);
        }
    }

    /**
     * getFields returns fields in no particular order, so sorting by name gives the form and the
     * signature a repeatable order.
     */
    private static class FieldNameComparator implements Comparator<Field> {
        public int compareByName(Field a, Field b) {
            return a.getName().compareTo(b.getName());
        }

        @Override
        public int compare(Field a, Field b) {
            return compareByName(a, b);
        }
    }

    /**
     * Encodes the public fields of the object, sorted by name, as a URL-encoded form body and
     * appends a "secure_hash" signed over the salt followed by the field values as they are.
     */
    private static <T> String buildSignedForm(T object) {
        StringBuilder form = new StringBuilder();
        // The salt opens the signed string, ahead of every field value.
        StringBuilder pureContent = new StringBuilder(BplusSdk.getHashSalt());
        // Arrays.asList is backed by the array, which Collections.sort can reorder in place.
        List<Field> list = Arrays.asList(object.getClass().getFields());
        Collections.sort(list, new FieldNameComparator());
        for (Field field : list) {
            // serialVersionUID is left out, in case it is public.
            if (field.getName().equals("serialVersionUID")) continue;
            String value = "";
            String encoded = "";
            try {
                value = String.valueOf(field.get(object));
                encoded = URLEncoder.encode(value, "UTF-8");
            } catch (IllegalAccessException | UnsupportedEncodingException e) {
                // If reading the field fails, value stays empty, so the check below drops the
                // field.
                if (Debug.enabled) e.printStackTrace();
            }
            // The same check gates the form and the signed string, so both hold the same fields in
            // the same order. For example, fields amount "5" and code "A" give "amount=5&code=A&"
            // in the form and the salt followed by "5A" for signing.
            if (!NetworkUtils.isNullOrEmpty(value)) {
                form.append(field.getName()).append('=').append(encoded).append('&');
                // The raw value is signed, not its URL-encoded form.
                pureContent.append(value);
            }
        }
        String signature = "";
        try {
            // If signing throws, secure_hash is sent with an empty value.
            signature = NetworkUtils.sign(pureContent.toString(), BplusSdk.getSecretKey());
        } catch (SignatureException e) {
            if (Debug.enabled) e.printStackTrace();
        }
        // The '&' left by the last field separates it from secure_hash, so no stray separator
        // remains.
        return form.append("secure_hash").append('=').append(signature).toString();
    }

}

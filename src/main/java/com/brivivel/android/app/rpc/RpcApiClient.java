/*
 * Builds a JSON-RPC body for each subscription, runs it as a blocking OkHttp call on the io
 * scheduler, and turns the reply into the Single's value or error. Each subscription sends a new
 * request with a fresh id, so subscribing again repeats the call.
 */
package com.brivivel.android.app.rpc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON-RPC 2.0 over HTTP: posts each call to the backend's "rpc" endpoint on the io scheduler and
 * maps the reply's "result" to the given type; a reply with "error" fails the Single with an
 * RpcException.
 */
public class RpcApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;
    private final ObjectMapper mapper;
    private final HttpUrl url;
    private final AtomicLong ids = new AtomicLong();

    public RpcApiClient(OkHttpClient okHttpClient, String backendUrl, ObjectMapper mapper) {
        this.okHttpClient = okHttpClient;
        this.mapper = mapper;
        this.url = HttpUrl.get(backendUrl).resolve("rpc");
    }

    public <T> Single<T> call(RpcRequest request, Type type, RpcHeaders headers) {
        return Single.<T>create(emitter -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("jsonrpc", "2.0");
            // Ids come from one counter shared by all calls on this client, so the first request
            // sends 1, the next 2.
            body.put("id", ids.incrementAndGet());
            body.put("method", request.getMethod());
            body.put("params", request.getParams());
            Request httpRequest = new Request.Builder()
                    .url(url)
                    .headers(headers.toHttpHeaders())
                    .post(RequestBody.create(JSON, mapper.writeValueAsBytes(body)))
                    .build();
            // A disposed call is cancelled, and its failure then goes nowhere.
            Call call = okHttpClient.newCall(httpRequest);
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                // A non-2xx status fails with an IOException naming the method and code, before
                // the body is read.
                if (!response.isSuccessful()) {
                    throw new IOException(request.getMethod() + ": HTTP " + response.code());
                }
                JsonNode reply = mapper.readTree(response.body().byteStream());
                JsonNode error = reply.get("error");
                if (error != null) {
                    // A missing code reads as 0. RpcException is an IOException, so the catch
                    // below passes it to the Single.
                    throw new RpcException(error.path("code").asInt(), error.path("message").asText());
                }
                // The result is converted to the caller's Type, so a generic type such as
                // List<Foo> keeps its element type.
                emitter.onSuccess(mapper.<T>convertValue(reply.get("result"), mapper.constructType(type)));
            } catch (IOException | RuntimeException e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}

/*
 * Tests RequestBuilder against a MockWebServer. Each test queues canned responses, sends GET or
 * POST requests to the mock's URL and reads the ApiResult or HttpResponse2 that comes back. setUp
 * initialises AppContext with a game key, then the network layer, then starts the server; tearDown
 * turns the test environment off and shuts the server down. await turns an async request into a
 * value by idling the main looper until its callback fires. CodeModel supplies the success rule
 * that the envelope tests depend on.
 */
package cn.m4399.operate.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ServerEnv;
import cn.m4399.operate.StorageHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The response envelope that every operate-centre request is read through, and the callback forms.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    MockWebServer server;

    /** A response model that accepts only code 200, as the SDK's models do. */
    public static class CodeModel implements ResultParser {
        /**
         * The success test reads uid from here, and uid sits inside the envelope's result object,
         * so parse receives that object rather than the whole body.
         */
        JSONObject payload;

        @Override
        public boolean isSuccess(int httpStatus, JSONObject json) {
            // optInt gives 0 when "code" is missing, so a body without a code is always refused.
            return httpStatus == 200 && json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            payload = json;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, new OperateCenterConfig.Builder(app).setGameKey("key").build());
        NetworkInitializer.init(app);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        ServerEnv.setEnvironment(false);
        server.shutdown();
    }

    @Test
    public void successReadsCodeMessageAndResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"result\":{\"uid\":\"42\"}}"));
        ApiResult<CodeModel> result = await(RequestBuilder.post().setUrl(server.url("/a").toString())
                .addBodyParam("device", "d"), CodeModel.class);
        assertTrue(result.isSuccess());
        assertEquals(200, result.code());
        assertEquals("ok", result.message());
        assertEquals("42", result.data().payload.optString("uid"));
        // Only the start of the body is checked, leaving room for any fields the builder adds
        // after the caller's own.
        assertTrue(server.takeRequest().getBody().readUtf8().startsWith("device=d"));
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":606,\"message\":\"not logged in\"}"));
        ApiResult<CodeModel> refused = await(RequestBuilder.get().setUrl(server.url("/a").toString()), CodeModel.class);
        assertEquals(606, refused.code());
        assertEquals("not logged in", refused.message());
        // A server refusal such as 606 is not retryable.
        assertFalse(refused.isRetryable());

        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        ApiResult<CodeModel> serverError = await(RequestBuilder.get().setUrl(server.url("/a").toString()), CodeModel.class);
        // An HTTP 500 becomes code 186 with a retryable server-error message, whatever the body
        // says.
        assertEquals(186, serverError.code());
        assertEquals("服务器错误，请稍后重试", serverError.message());
        assertTrue(serverError.isRetryable());

        server.enqueue(new MockResponse().setBody("not json"));
        // A body that is not JSON becomes code 185.
        assertEquals(185, await(RequestBuilder.get().setUrl(server.url("/a").toString()), CodeModel.class).code());

        // A body without "code" that the model refuses is the generic failure 188.
        server.enqueue(new MockResponse().setBody("{\"message\":\"?\"}"));
        assertEquals(188, await(RequestBuilder.get().setUrl(server.url("/a").toString()), CodeModel.class).code());
    }

    @Test
    public void everyCallbackFormHearsTheResult() throws Exception {
        final List<String> heard = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        }
        String url = server.url("/a").toString();
        // Each of the three requests uses a different callback form; executeAsyncRaw returns the
        // raw body instead of a parsed model.
        RequestBuilder.get().setUrl(url).executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
            @Override
            public void onResult(ApiResult<RedDotResponse> result) {
                heard.add("onResult " + result.isSuccess());
            }
        });
        RequestBuilder.get().setUrl(url).executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(ApiResult<RedDotResponse> result) {
                heard.add("onComplete(ApiResult) " + result.isSuccess());
            }
        });
        RequestBuilder.get().setUrl(url).executeAsyncRaw(new ResultCallback<HttpResponse2>() {
            @Override
            public void onComplete(Result<HttpResponse2> result) {
                heard.add("onComplete(Result) " + result.getData().getBodyString());
            }
        });
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds, since the callbacks
        // are posted to the main looper from network threads. Answers may arrive in any order, so
        // they are checked with contains.
        for (int i = 0; i < 500 && heard.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, heard.size());
        assertTrue(heard.contains("onResult true"));
        assertTrue(heard.contains("onComplete(ApiResult) true"));
        assertTrue(heard.contains("onComplete(Result) {\"code\":200}"));
    }

    @Test
    public void syncRequestsReadTheSameEnvelope() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"result\":{\"v\":1}}"));
        // executeAs blocks the test thread, so no looper idling is needed.
        ApiResult<CodeModel> result = RequestBuilder.post().setUrl(server.url("/a").toString()).executeAs(CodeModel.class);
        assertTrue(result.isSuccess());
        assertEquals(1, result.data().payload.optInt("v"));

        String unreachable = server.url("/a").toString();
        // Shutting the server down makes its URL unreachable; execute then reports 183 with the
        // network-error message instead of throwing.
        server.shutdown();
        HttpResponse2 response = RequestBuilder.get().setUrl(unreachable).execute();
        assertEquals(183, response.getStatusCode());
        assertEquals("网络错误，请稍后重试", response.getMessage());
        // A new, unstarted server is put in place so tearDown has one to shut down.
        server = new MockWebServer();
    }

    @Test
    public void theTestEnvironmentSendsRequestsToItsAddress() throws Exception {
        StorageHelper.putString(ServerEnv.KEY_TEST_ADDRESS, server.url("/").toString());
        // With the test environment on, the stored test address becomes the base URL. The original
        // host is added as the first path segment, followed by the original path and query, as the
        // path assertion shows.
        ServerEnv.setEnvironment(true);
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        ApiResult<CodeModel> result = await(RequestBuilder.get().setUrl("https://m.4399api.com/openapiv2/oauth.html")
                .addParam("a", "b"), CodeModel.class);
        assertTrue(result.isSuccess());
        assertEquals("/m.4399api.com/openapiv2/oauth.html?a=b", server.takeRequest().getPath());

        ServerEnv.setEnvironment(false);
        // With the environment off and no parameters, buildUrl returns the URL unchanged.
        assertEquals("https://m.4399api.com/x", HttpMethod.buildUrl("https://m.4399api.com/x", null));
    }

    static <T extends ResultParser> ApiResult<T> await(RequestBuilder request, Class<T> clazz) throws Exception {
        final List<ApiResult<T>> results = new ArrayList<>();
        request.executeAsync(clazz, new ResultCallback<T>() {
            @Override
            public void onResult(ApiResult<T> result) {
                results.add(result);
            }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback is expected; none within the wait fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }
}

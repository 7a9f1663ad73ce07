/*
 * Reflects over every method declared on Api and calls each one through the real Retrofit client,
 * pointed at MockWebServer. Each parameter gets a fixed dummy value chosen by its type. Each reply
 * is an empty JSON array or object, matched to the declared return type. A call passes when it
 * succeeds with a non-null body and its HTTP method and path match the GET or POST annotation.
 */
package com.fendeno.emilocker.retailer.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendeno.emilocker.retailer.TestSupport;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** Every declared portal call goes out on its path and its reply is parsed into the declared type. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Covers only the parameter types listed; any other type throws AssertionError with its name,
     * so a call with a new parameter type needs a case here. The int is boxed, which Method.invoke
     * accepts.
     */
    private static Object argument(Class<?> type) {
        if (type == int.class) return 1;
        if (type == boolean.class) return true;
        if (type == String.class) return "x";
        if (type == Map.class) return Map.of("k", "v");
        if (type == JsonObject.class) return new JsonObject();
        throw new AssertionError("no argument for " + type);
    }

    @Test
    public void everyCallIsSentAndItsReplyParsed() throws Exception {
        MockWebServer server = TestSupport.portal();
        Api api = Retrofit_Client.getInstance().getApi();
        Method[] calls = Api.class.getDeclaredMethods();
        // Pins the size of the interface, so adding or removing a call on Api requires changing
        // this count.
        assertEquals(88, calls.length);
        for (Method m : calls) {
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) args[i] = argument(m.getParameterTypes()[i]);
            // Each method returns Call<T>; T is the type the reply body must parse into.
            Type reply = ((ParameterizedType) m.getGenericReturnType()).getActualTypeArguments()[0];
            // List replies get [] and all others {}, because Gson cannot read an object into a
            // list or an array into an object.
            boolean list = reply instanceof ParameterizedType && ((ParameterizedType) reply).getRawType() == List.class;
            server.enqueue(new MockResponse().setBody(list ? "[]" : "{}"));
            // execute() runs synchronously on the test thread, so no looper idling is needed here.
            Response<?> r = ((Call<?>) m.invoke(api, args)).execute();
            assertTrue(m.getName(), r.isSuccessful() && r.body() != null);
            RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
            GET get = m.getAnnotation(GET.class);
            // Annotation values carry no leading slash and the base is the server root, so / is
            // added. Only the encoded path is compared, which leaves query parameters such as
            // shop_id out of the check.
            String declared = get != null ? "GET /" + get.value() : "POST /" + m.getAnnotation(POST.class).value();
            assertEquals(m.getName(), declared, sent.getMethod() + " " + sent.getRequestUrl().encodedPath());
        }
        server.shutdown();
    }
}

/*
 * Exercises OkHttpUtils' form POST builder against the TestServers routes. A served route answers
 * through onResponse, an unserved path gives an HTTP 404 error, and an unreachable port gives an
 * IOException, each delivered on the main looper. A request without a url is refused at build
 * time. Answer records whatever arrives, and await pumps the main looper, because Robolectric runs
 * posted main-thread callbacks only when the test idles it.
 */
package com.obvotix.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvotix.TestServers;
import com.obvotix.httpservice.callback.StringCallback;
import com.obvotix.utils.UrlUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;

/** Job 21: the form POST the web shell sends to the shop's server (Globals.REMOTE_URL), answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    /** What the callback got, and whether it ran on the main thread. */
    static class Answer extends StringCallback {
        /**
         * The fields are volatile because the callback writes them while the test thread polls
         * them in await.
         */
        volatile String response;
        volatile Request request;
        volatile Exception error;
        volatile boolean onMain;

        @Override
        public void onResponse(String response) {
            // Records, for each callback, whether it ran on the main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onError(Request request, Exception e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.request = request;
            this.error = e;
        }

        Answer await() throws InterruptedException {
            // A five-second deadline, counted in nanoseconds.
            long end = System.nanoTime() + 5_000_000_000L;
            while (response == null && error == null) {
                if (System.nanoTime() > end) {
                    fail("no answer");
                }
                // Idling runs any callback posted to the main looper; the sleep gives the network
                // thread time to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @After
    public void stopServing() throws Exception {
        // Clears the route so other tests see failing requests there.
        TestServers.serve("/mobile/setIMIDByAccount", (String) null);
    }

    @Test
    public void postsFormAndAnswersResponseOnMainThread() throws Exception {
        TestServers.serve("/mobile/setIMIDByAccount", "1");
        Answer answer = new Answer();
        OkHttpUtils.post().url(UrlUtils.getUrl("setIMIDByAccount", null))
                .addParams("account", "test5").addParams("imid", "reg 1")
                .build().execute(answer);
        assertEquals("1", answer.await().response);
        assertTrue(answer.onMain);
        // The body is form-encoded, so the space in "reg 1" reaches the server as %20.
        assertEquals("account=test5&imid=reg%201", TestServers.received.get("/mobile/setIMIDByAccount"));
    }

    @Test
    public void httpErrorsAndRefusedConnectionsAnswerOnError() throws Exception {
        TestServers.serve("/mobile/missing", (String) null);
        Answer notFound = new Answer();
        OkHttpUtils.post().url(UrlUtils.getUrl("missing", null)).build().execute(notFound);
        // The error keeps the request, whose url shows how UrlUtils.getUrl joins the path onto the
        // base address.
        assertEquals("HTTP 404", notFound.await().error.getMessage());
        assertTrue(notFound.onMain);
        assertEquals("http://m.shopapp.example/mobile/missing", notFound.request.url().toString());

        Answer refused = new Answer();
        // Connecting to this explicit port fails; the error is an IOException and still arrives on
        // the main thread.
        OkHttpUtils.post().url("http://m.shopapp.example:9/mobile").addParams("a", "b").build().execute(refused);
        assertTrue(refused.await().error instanceof java.io.IOException);
        assertTrue(refused.onMain);

        try {
            // build() without a url throws IllegalArgumentException at once, before any call is
            // made.
            OkHttpUtils.post().addParams("a", "b").build();
            fail("a missing url must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("url can not be null.", expected.getMessage());
        }
    }
}

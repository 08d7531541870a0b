/*
 * Gives tests a ready InitParam and ways to block until asynchronous answers arrive. Answers come
 * on BasicAPI's worker thread, but main-thread work queued by the code under test only runs when
 * the Robolectric main looper is idled. For that reason waitFor both polls the condition and idles
 * the looper.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the InitParam a game gives, and waits for answers that come off the main thread.
 */
public class GameSupport {
    public static InitParam param(String host, String debugHost, boolean debug) {
        InitParam params = new InitParam();
        params.chn = "test";
        params.debug = debug;
        params.host = host;
        params.debugHost = debugHost;
        // The resource host is derived from the host; for example host h gives h/res.
        params.resourceHost = host + "/res";
        return params;
    }

    /**
     * Waits for the condition, running the main looper meanwhile, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten-second limit, and the loop stops early once the
        // condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again so that a timeout fails the test instead of returning quietly.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * A listener that a test waits on: code is the answered code, 0 for success.
     */
    public static class Answer implements IAPICallListener {
        /**
         * Counts down once on either outcome, and await waits for that.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays null after a failure, so tests read it only after a success.
         */
        public APIResponse response;
        public int code;
        public String message;

        @Override
        public void onSuccess(APIResponse response) {
            this.response = response;
            this.code = response.code;
            done.countDown();
        }

        @Override
        public void onFail(int code, String message) {
            this.code = code;
            this.message = message;
            done.countDown();
        }

        public Answer await() throws InterruptedException {
            waitFor(() -> done.getCount() == 0);
            return this;
        }
    }
}

package com.dravorio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravorio.stubs.AccountServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the stand-in account server:
 * mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGame.class)
                .putExtra(ExampleGame.EXTRA_SERVER_URL, server.getUrl());
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class, intent).setup().get();
        // The calls run one after another on the SDK's worker thread; the page is shown on this,
        // the main thread, where the player closes it with Back.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.finished.await(1, TimeUnit.SECONDS));
        System.out.println("Trace events at the server: " + server.events.size());
        server.stop();
    }
}

/*
 * Runs MediumAppWidget and WidgetUpdateWorker under Robolectric against a local HTTP server. The
 * server answers /feed.json with whatever the test put in feedBody and serves other paths from
 * files under stubs/feed. Each test sets the network state through shadows and runs the worker
 * either through the work the widget provider enqueues or directly with
 * TestListenableWorkerBuilder. It then checks the worker's Result, which root view of the widget
 * is visible, the texts and the image.
 */
package com.dorbeza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.santarosapressdemocrat.android.prod.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateWorkerTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * feedBody is read on the server's handler thread and changed by the test thread between runs,
     * hence volatile.
     */
    private volatile String feedBody = "";
    private volatile String image = "story.png";

    @Before
    public void setUp() throws Exception {
        // SynchronousExecutor runs WorkManager's internal tasks on the calling thread, so enqueued
        // work is handled as the test drives the main looper.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The server listens on loopback at the port of widget_feed_url, and base points the image
        // and link URLs of generated feeds at the same server.
        int port = URI.create(ctx.getString(R.string.widget_feed_url)).getPort();
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path other than /feed.json with no matching file under stubs/feed gets a 404
            // with no body.
            if (!path.equals("/feed.json") && !Files.exists(Paths.get("stubs/feed", path))) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = path.equals("/feed.json") ? feedBody.getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(Paths.get("stubs/feed", path));
            // The byte count is sent as the content length, and closing the stream ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds the text the worker parses: a comment, then a widgetFeed(...) call around a JSON
     * object with an articles array. Each headline becomes one article whose imageUrl is base plus
     * the current image name and whose link is base plus the headline's length, so "Photo" links
     * to base + "5". With no headlines the array is empty.
     */
    private String feed(String... headlines) {
        StringBuilder items = new StringBuilder();
        for (String h : headlines) {
            // Headlines are inserted unchanged, so any JSON escaping must already be in the
            // argument.
            items.append(items.length() == 0 ? "" : ",").append("{\"headline\":\"").append(h)
                    .append("\",\"imageUrl\":\"").append(base).append(image).append("\",\"link\":\"")
                    .append(base).append(h.length()).append("\"}");
        }
        return "/* feed */ widgetFeed({\"articles\":[" + items + "]});";
    }

    private void setInternet(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without the internet capability the active network still exists but reports no internet,
        // which the tests below expect the worker to treat as offline.
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Returns the id of the first visible root of the three, or 0 when none is visible.
     */
    private int shown(View widget) {
        int[] roots = {R.id.contentRootWidget, R.id.loadingRootWidget, R.id.noInternetRootWidget};
        for (int id : roots) {
            if (widget.findViewById(id).getVisibility() == View.VISIBLE) return id;
        }
        return 0;
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void providerUpdateShowsServedHeadlinesDateAndImage() throws Exception {
        setInternet(true);
        // The braces check that text inside a headline does not confuse the parser. The Java
        // literal leaves \"award\" in the JSON, which must decode to plain quotes.
        feedBody = feed("Bridge {east} reopens", "Schools win \\\"award\\\"");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // Creating the widget is expected to make the provider enqueue the unique work this test
        // then waits for.
        int id = widgets.createWidget(MediumAppWidget.class, R.layout.medium_app_widget);

        WorkInfo.State state = null;
        // Polls up to 200 times, 50 ms apart, about 10 seconds in all. Each pass idles the main
        // looper so queued work and callbacks run, and the loop stops as soon as the work reaches
        // a finished state.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(ctx)
                    .getWorkInfosForUniqueWork(WidgetUpdateWorker.WORK_NAME).get();
            state = infos.get(0).getState();
            if (state.isFinished()) break;
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        View widget = widgets.getViewFor(id);
        assertEquals(R.id.contentRootWidget, shown(widget));
        assertEquals("Bridge {east} reopens", text(widget, R.id.textViewMainHeadline));
        assertEquals("Schools win \"award\"", text(widget, R.id.textViewSecondaryHeadline));
        // The widget's date must equal today formatted with this pattern in the first configured
        // locale.
        String date = new SimpleDateFormat("EEE, MMM d, yyyy",
                ctx.getResources().getConfiguration().getLocales().get(0)).format(new Date());
        assertEquals(date, text(widget, R.id.textViewDate));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageViewMainStory)).getDrawable();
        // The top-left pixel of the shown bitmap must equal this color, which proves the served
        // story.png was decoded into the view.
        assertEquals(Color.rgb(0x2e, 0x6d, 0xa4), image.getBitmap().getPixel(0, 0));
    }

    private Result run(String body) throws Exception {
        feedBody = body;
        // Runs the worker directly, outside the work queue, and blocks until its Result is ready.
        return TestListenableWorkerBuilder.from(ctx, WidgetUpdateWorker.class).build().startWork().get();
    }

    @Test
    public void offlineUnreadableEmptyAndBrokenFeedsPickStateAndResult() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // Binds widget id 7 to the provider class, so a directly run worker has a widget to
        // update.
        widgets.bindAppWidgetId(7, new ComponentName(ctx, MediumAppWidget.class));

        setInternet(false);
        // Offline, the worker asks for a retry and shows the no-internet root.
        assertEquals(Result.retry(), run(feed("Unseen")));
        assertEquals(R.id.noInternetRootWidget, shown(widgets.getViewFor(7)));

        setInternet(true);
        // A body that is not a widgetFeed call also asks for a retry and keeps the no-internet
        // root.
        assertEquals(Result.retry(), run("<html>Service unavailable</html>"));
        assertEquals(R.id.noInternetRootWidget, shown(widgets.getViewFor(7)));

        // An empty article list counts as success but leaves the no-internet root visible.
        assertEquals(Result.success(), run(feed()));
        assertEquals(R.id.noInternetRootWidget, shown(widgets.getViewFor(7)));

        // Valid JSON without an articles array is a permanent failure.
        assertEquals(Result.failure(), run("widgetFeed({\"stories\": []});"));
        assertEquals(R.id.noInternetRootWidget, shown(widgets.getViewFor(7)));
    }

    @Test
    public void missingImageIsHiddenThenShownWithTheNextImage() throws Exception {
        setInternet(true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        widgets.bindAppWidgetId(7, new ComponentName(ctx, MediumAppWidget.class));
        // No file of this name is expected under stubs/feed, so the image request gets a 404 and
        // the worker must hide the image.
        image = "missing.png";
        assertEquals(Result.success(), run(feed("No photo")));
        ImageView photo = widgets.getViewFor(7).findViewById(R.id.imageViewMainStory);
        assertEquals(View.GONE, photo.getVisibility());
        image = "story.png";
        // The next run with a served image must make the image visible again.
        assertEquals(Result.success(), run(feed("Photo")));
        photo = widgets.getViewFor(7).findViewById(R.id.imageViewMainStory);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }
}

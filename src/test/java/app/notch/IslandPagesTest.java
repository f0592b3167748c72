package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The island's small pages and what a tap on them opens. */
public class IslandPagesTest extends IslandTestBase {
    private MockedStatic<SettingsHelper> lease;
    private MockedStatic<HttpClient> weatherServer;
    private final List<String> weatherRequests = new CopyOnWriteArrayList<>();

    @After
    public void endAnswers() throws Exception {
        if (weatherServer != null) {
            scene.singleExecutor.submit(() -> weatherServer.close()).get();
        }
        if (lease != null) {
            lease.close();
        }
    }

    /** The user swipes the small island to page, then taps it. */
    private void tapPage(View page) {
        scene.views.smallScroller.scrollToPage(scene.views.smallScroller.visiblePages.indexOf(page), false);
        idle();
        tap(scene.views.realCollapsedLayout);
        idle();
    }

    /**
     * The weather module is on for Munich and begun behind its lease (the test answers the
     * lease's checks); Open-Meteo answers the island's own request on its worker with status.
     */
    private SmallWeatherController weatherFor(int status, boolean withDayFlag) throws Exception {
        lease = mockStatic(SettingsHelper.class, CALLS_REAL_METHODS);
        lease.when(() -> SettingsHelper.checkAllowed(any(), eq(0))).thenReturn(true);
        lease.when(() -> SettingsHelper.request(any(), any(), any(), anyLong())).thenAnswer(call -> {
            ResultCallback2 answer = call.getArgument(2);
            TimedRequest request = new TimedRequest(SettingsHelper.requestQueue, call.getArgument(1), answer, 0L);
            new Handler(Looper.getMainLooper()).post(() -> answer.onResult(request, TaskState.READY, kotlin.Unit.INSTANCE));
            return request;
        });
        LocalDateTime hour = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
        String json = "{\"timezone\":\"Europe/Berlin\",\"current_units\":{\"wind_speed_10m\":\"km/h\"},"
                + "\"current\":{\"time\":\"" + hour.plusMinutes(15) + "\",\"temperature_2m\":7.2,\"weather_code\":"
                + (withDayFlag ? "61,\"is_day\":1" : "0") + ",\"wind_speed_10m\":12.5},"
                + "\"hourly_units\":{\"temperature_2m\":\"\u00b0C\"},\"hourly\":{\"time\":[\"" + hour + "\",\""
                + hour.plusHours(1) + "\",\"" + hour.plusHours(2) + "\",\"" + hour.plusHours(3) + "\"],"
                + "\"temperature_2m\":[7.2,8.1,9.0,9.4],\"weather_code\":[61,61,3,2],\"is_day\":[1,1,1,1]}}";
        // The request runs on the island's single worker thread.
        scene.singleExecutor.submit(() -> {
            weatherServer = mockStatic(HttpClient.class);
            weatherServer.when(() -> HttpClient.post(anyString(), anyString(), any(), any(), any(), anyInt(), anyInt()))
                    .thenAnswer(call -> {
                        weatherRequests.add(call.getArgument(0));
                        HttpURLConnection connection = mock(HttpURLConnection.class);
                        return new HttpResponse(status, Collections.emptyMap(), new HttpBody(connection,
                                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))), connection);
                    });
        }).get();
        app.getSharedPreferences("time_pref_key", 0).edit().putFloat("weather_manual_latitude", 48.14f)
                .putFloat("weather_manual_longitude", 11.58f).putString("weather_manual_location", "Munich")
                .putBoolean("key_weather_in_notch", true).commit();
        SmallWeatherController weather = scene.weatherLifecycle;
        // The switch's weather tick requests the weather; its answer shows the pill.
        idleUntil(() -> weather.container.getVisibility() == View.VISIBLE || weather.lastError != null);
        return weather;
    }

    @Test
    public void switchingTheWeatherOnRequestsTheWeatherOfTheKnownPlaceAndShowsItsTemperature() throws Exception {
        SmallWeatherController weather = weatherFor(200, true);
        assertTrue(weatherRequests.get(0).startsWith(
                "https://api.open-meteo.com/v1/forecast?latitude=48.139999&longitude=11.580000&"));
        assertEquals(View.VISIBLE, weather.container.getVisibility());
        assertEquals("7°", weather.temperatureView.getText().toString());
    }

    @Test
    public void aFailedWeatherAnswerShowsNoPillAndTheNextTickKeepsToTheBackoff() throws Exception {
        weatherFor(503, true);
        assertEquals(1, weatherRequests.size());
        assertEquals(View.GONE, scene.state.smallSlot(NotchLayoutType.WEATHER).visibility);
        // A screen on asks for a tick at once; it waits out the backoff's first 2 s (a tick that
        // did not would count a second failure and wait 10 s).
        long failedAt = SystemClock.elapsedRealtime();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, weatherRequests.size());
        idleUntil(() -> weatherRequests.size() == 2);
        assertEquals(2, weatherRequests.size());
        assertTrue(SystemClock.elapsedRealtime() - failedAt < 10000);
    }

    @Test
    public void aWeatherAnswerWithoutTheDayFlagShowsTheWeatherPill() throws Exception {
        SmallWeatherController weather = weatherFor(200, false);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.WEATHER).visibility);
        assertEquals(View.VISIBLE, weather.container.getVisibility());
        assertEquals("7°", weather.temperatureView.getText().toString());
    }

    @Test
    public void aTapOnTheWeatherPillOpensTheExpandedPageWithTheHourlyForecast() throws Exception {
        SmallWeatherController weather = weatherFor(200, true);
        tapPage(weather.container);
        ExpandedWeatherController page = scene.weatherCard.contentPresenter;
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.WEATHER).visibility);
        assertNotNull(page);
        assertEquals(app.getString(R.string.weather_rain), page.weatherTypeText.getText().toString());
        assertEquals("Munich", page.locationText.getText().toString());
        // The hours from now on (the answer's first hour may already lie behind Munich's clock).
        assertTrue(page.visibleSlotCount >= 3);
        assertEquals(View.VISIBLE, page.hoursView.getVisibility());
    }

    @Test
    public void aTapOnTheMapPageSendsTheNavigationIntent() throws Exception {
        ServiceController<FloatingNotifService> listener = Robolectric.buildService(FloatingNotifService.class).create();
        listener.get().onListenerConnected();
        idle();
        Bundle focus = new Bundle();
        focus.putString("miui.focus.param",
                "{\"param_v2\":{\"business\":\"navigation\",\"iconTextInfo\":{\"title\":\"350 m\",\"content\":\"Turn left\"}}}");
        Notification navigation = new Notification.Builder(app, "nav").setContentTitle("Navigation")
                .setSmallIcon(android.R.drawable.ic_dialog_map).addExtras(focus)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("test.OPEN_MAP"), PendingIntent.FLAG_IMMUTABLE))
                .build();
        listener.get().onNotificationPosted(new StatusBarNotification("com.example.maps", "com.example.maps", 3, null, 0, 0,
                navigation, Process.myUserHandle(), null, System.currentTimeMillis()), null);
        idle();
        View map = scene.views.realSmallLayout.findViewById(R.id.reSmallMapLayout);
        // The page was laid out with its layout listener attached.
        assertTrue(scene.serviceWatcher.layoutListenerAttached);
        assertTrue(map.getHeight() > 0);

        tapPage(map);
        assertEquals("test.OPEN_MAP", shadowOf((Application) app).getNextStartedActivity().getAction());
        listener.destroy();
    }

    @Test
    public void theHotspotPillShowsTheHotspotIcon() {
        // Begun behind its lease: the binding shows the page once the lease allows it.
        lease = mockStatic(SettingsHelper.class, CALLS_REAL_METHODS);
        lease.when(() -> SettingsHelper.shouldShowHotspot(any())).thenReturn(true);
        scene.hotspotSource.setVisible(true);
        idle();
        FlexibleRelativeLayout pill = (FlexibleRelativeLayout) scene.state.smallSlot(NotchLayoutType.HOTSPOT).view;
        assertEquals(View.VISIBLE, pill.getVisibility());
        ImageView icon = pill.findViewById(R.id.imgSmallHotspot);
        assertTrue(icon.isShown());
        assertNotNull(icon.getDrawable());
    }
}

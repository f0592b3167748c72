/*
 * Runnable for a LocationRequester whose mode picks the step. Mode 0 delivers a resolved location
 * after checking the session, and may cache it first. Mode 1 delivers the location
 * unconditionally. Any other mode fetches current-weather JSON for the location, builds a
 * CurrentWeather and posts either it or a failure runnable back through postResult.
 */
package app.notch;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherFetchTask implements Runnable {
   public final LocationRequester owner;
   public final OverlaySession request;
   public final LocationQuery location;
   public final int mode;

   public WeatherFetchTask(LocationRequester owner, OverlaySession request, LocationQuery location, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.request = request;
      this.location = location;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            LocationRequester locationRequester = owner;
            OverlaySession session = request;
            // shouldRequest gates all of mode 0; when it is false, the location is neither cached
            // nor delivered.
            if (locationRequester.shouldRequest(session)) {
               LocationQuery resolved = location;
               if (locationRequester.cacheEnabled) {
                  locationRequester.cachedLocation = resolved;
                  // The cache keeps the session's controller next to the location, with an expiry
                  // on the elapsedRealtime clock. That clock keeps counting through sleep and
                  // ignores wall-clock changes.
                  locationRequester.cachedRequestId = session.controller;
                  // cached for 30 minutes
                  locationRequester.cacheExpiry = SystemClock.elapsedRealtime() + 1800000L;
               }
               locationRequester.deliverLocation(session, resolved);
            }
            break;
         }
         case 1:
            owner.deliverLocation(request, location);
            break;
         default: {
            OverlaySession session = request;
            LocationQuery location = this.location;
            LocationRequester locationRequester = owner;
            try {
               // getJSONObject throws JSONException when "current" is missing, which sends the
               // failure to the JSONException branch.
               JSONObject fetched = locationRequester.fetchJson(session, LocationRequester.buildQuery(location), null);
               JSONObject currentJson = fetched.getJSONObject("current");
               double temperature = currentJson.getDouble("temperature_2m");
               // org.json can yield NaN or infinity from a numeric string, so a non-finite value
               // is turned into a JSONException and reported like malformed JSON.
               if (!Double.isFinite(temperature)) {
                  throw new JSONException("invalid current temperature");
               }
               Integer weatherCode = LocationRequester.optIntegerValue(currentJson, "weather_code");
               Integer isDayInt = LocationRequester.optIntegerValue(currentJson, "is_day");
               // only 0 and 1 are meaningful; anything else leaves day/night unknown
               Boolean isDay;
               if (isDayInt != null) {
                  int val = isDayInt;
                  if (val == 0 || val == 1) {
                     isDay = val == 1;
                  } else {
                     isDay = null;
                  }
               } else {
                  isDay = null;
               }

               // optJSONObject returns null when the units block is absent, and the wind-speed
               // unit is then passed as null.
               JSONObject units = fetched.optJSONObject("current_units");

               // Provider 2 is Open-Meteo; it gives no condition key, observation time or visibility.
               CurrentWeather info = new CurrentWeather(
                  location.cityName,
                  location.regionName,
                  location.latitude,
                  location.longitude,
                  temperature,
                  weatherCode,
                  isDay,
                  2,
                  location.locationKind,
                  System.currentTimeMillis(),
                  LocationRequester.optStringValue(currentJson, "time"),
                  null,
                  null,
                  null,
                  LocationRequester.optStringValue(fetched, "timezone"),
                  WeatherForecast.selectForecastRange(
                     fetched, LocationRequester.optStringValue(currentJson, "time")
                  ),
                  false,
                  location.address,
                  WeatherForecast.Double(currentJson.opt("wind_speed_10m")),
                  units == null
                     ? null
                     : LocationRequester.optStringValue(units, "wind_speed_10m"),
                  null
               ).withLocationKey(location.fallbackKey);
               // Success is posted as TaskRunner kind 13; a WeatherParseException goes through the
               // same runner as kind 14.
               locationRequester.postResult(session, new TaskRunner(locationRequester, session, info, 13));
            } catch (WeatherApiException apiException) {
               locationRequester.postResult(session, new DispatchRunnable6(locationRequester, session, apiException, 1));
            } catch (WeatherParseException parseException) {
               locationRequester.postResult(session, new TaskRunner(locationRequester, session, parseException, 14));
            } catch (JSONException | IllegalArgumentException invalid) {
               // Missing or malformed fields, the non-finite temperature above and any
               // IllegalArgumentException all go to FailureRunnable kind 0.
               locationRequester.postResult(session, new FailureRunnable(locationRequester, session, invalid, 0));
            } catch (Exception failure) {
               // Only this catch-all checks released: once the session is released, an unexpected
               // failure is dropped, while the typed failures above are posted regardless. It must
               // stay last, since Java rejects a catch already covered by an earlier one.
               if (!session.released.get()) {
                  locationRequester.postResult(session, new FailureRunnable(locationRequester, session, failure, 1));
               }
            }
         }
      }
   }
}

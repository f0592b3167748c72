/*
 * Turns weather data into a WeatherVisual that pairs a ViewBounds of icon and label resources with
 * a body kind. forecastWeather reads an hourly PresentationSpec whose mode picks one of two code
 * numberings. For the icons that stay 1 or 2, it also checks the forecast time against the start
 * and end times in a DailyEntry. currentWeather maps a CurrentWeather code through separate icon
 * and label switches. Most failures go through errorResult, which reuses the single emptyIcon, but
 * a current reading without a code gets a dedicated error icon instead.
 */
package app.notch;

import com.telrevia.cook.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * Maps forecast and current weather data to an icon and label inside a WeatherVisual. Body kind 1
 * marks success and any other kind marks a failure.
 */
public abstract class WeatherIcons {
   /**
    * Shared zero bounds returned with the error results, so a failure carries resource IDs of 0
    * for both icon and label.
    */
   public static final ViewBounds emptyIcon = new ViewBounds(0, 0);

   /**
    * Branches on hourlyForecast.mode. Mode 2 remaps count and maps the result straight to an icon.
    * Mode 1 maps count itself and then applies intensity, precipitation-probability and
    * day-boundary checks. Any other mode gives body kind 5. dateRage and referenceDate are read
    * only when the mode 1 icon is still 1 or 2.
    */
   public static WeatherVisual forecastWeather(PresentationSpec hourlyForecast, DailyEntry dateRage, Integer referenceDate) {
      // kind 3 is used when the forecast hour matches the start hour of the day
      int resultKind = 3;
      Integer code = hourlyForecast.count;
      Boolean isDay = hourlyForecast.enabled;
      if (hourlyForecast.mode == 2) {
         // Translates mode 2 codes into values from the mode 1 numbering; for example, 7 becomes
         // 65. Unlisted or null codes become null and end in body kind 4.
         Integer remappedCode = code != null
            ? (switch (code) {
            case 0 -> 0;
            case 1 -> 2;
            case 2, 3, 21 -> 3;
            case 4, 5, 16, 17, 22 -> 95;
            case 6, 8, 13, 14, 15 -> 63;
            case 7, 18 -> 65;
            case 9, 10, 23, 24, 25 -> 71;
            case 11 -> 51;
            case 12 -> 66;
            case 19, 20 -> 48;
            default -> null;
         })
            : null;
         if (remappedCode != null) {
            // icon kinds are resolved to resources by EnumNames.weatherIconRes and weatherLabelRes
            int iconIndex;
            // Unlike mode 1, this switch applies no intensity, probability or date checks, and 48
            // gives 22 here where mode 1 gives 23. Example: code 1 remaps to 2, which gives 5 when
            // isDay is true.
            switch (remappedCode) {
               case 0, 2 -> {
                  // Only the day and night icons need isDay, so a null flag yields body kind 6
                  // here and nowhere else in this switch.
                  if (isDay == null) {
                     return errorResult(6);
                  }
                  if (remappedCode == 0) {
                     iconIndex = isDay ? 1 : 2;
                  } else {
                     iconIndex = isDay ? 5 : 6;
                  }
               }
               case 3 -> iconIndex = 9;
               case 48 -> iconIndex = 22;
               case 51 -> iconIndex = 12;
               case 63 -> iconIndex = 11;
               case 65 -> iconIndex = 14;
               case 66 -> iconIndex = 19;
               case 71 -> iconIndex = 15;
               case 95 -> iconIndex = 20;
               default -> {
                  return errorResult(4);
               }
            }
            return new WeatherVisual(new ViewBounds(EnumNames.weatherIconRes(iconIndex), EnumNames.weatherLabelRes(iconIndex)), 1);
         } else {
            return errorResult(4);
         }
      } else if (hourlyForecast.mode == 1) {
         if (code == null) {
            return errorResult(4);
         } else {
            int iconIndex;
            // Codes not listed fall back to iconIndex 1, the same value code 0 gives by day, so
            // they still pass through the probability and day-boundary checks below.
            switch (code) {
               case 0, 1, 2 -> {
                  if (isDay == null) {
                     return errorResult(6);
                  }
                  if (code == 0) {
                     iconIndex = isDay ? 1 : 2;
                  } else if (code == 1) {
                     iconIndex = isDay ? 5 : 6;
                  } else {
                     iconIndex = isDay ? 7 : 8;
                  }
               }
               case 3 -> iconIndex = 9;
               case 45 -> iconIndex = 22;
               case 48 -> iconIndex = 23;
               case 51, 53 -> iconIndex = 12;
               case 55, 56, 57 -> iconIndex = 12;
               case 61, 63, 66, 67, 80 -> {
                  // the icon depends on the intensity, which must lie within 0..100
                  Double intensity = hourlyForecast.offset;
                  if (intensity == null || !Double.isFinite(intensity) || !(intensity >= 0.0) || !(intensity <= 100.0)) {
                     return errorResult(8);
                  }
                  // Example: code 61 with intensity 1.0 gives 12, and code 80 with 1.0 gives 13.
                  // Any of these codes at an intensity of 2.5 or more gives 11.
                  if (intensity < 2.5) {
                     iconIndex = code == 80 ? 13 : 12;
                  } else {
                     iconIndex = 11;
                  }
               }
               case 65 -> iconIndex = 14;
               case 68 -> iconIndex = 19;
               case 71, 77 -> iconIndex = 15;
               case 73 -> iconIndex = 16;
               case 75, 86 -> iconIndex = 18;
               case 81 -> iconIndex = 11;
               case 82 -> iconIndex = 14;
               case 85 -> iconIndex = 17;
               case 95 -> iconIndex = 20;
               case 96, 99 -> iconIndex = 21;
               default -> iconIndex = 1;
            }
            // Icon codes run from 1, ordinals from 0.
            int ordinal = iconIndex - 1;
            // The listed ordinals are iconIndex 1, 2, 5 to 9, 22 and 23. For these, a probability
            // of at least 30 replaces the icon with 10 by day or 24 by night; for example,
            // iconIndex 5 with ratio 45 and isDay false becomes 24. The ratio must be finite and
            // non-negative even when it stays below 30, or the result is body kind 7.
            if (ordinal == 0 || ordinal == 1 || ordinal == 21 || ordinal == 22
               || ordinal == 4 || ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 8) {
               Double precipitationProbability = hourlyForecast.ratio;
               if (precipitationProbability == null || !Double.isFinite(precipitationProbability) || !(precipitationProbability >= 0.0)) {
                  return errorResult(7);
               }
               if (precipitationProbability >= 30.0) {
                  if (isDay == null) {
                     return errorResult(6);
                  }
                  iconIndex = isDay ? 10 : 24;
               }
            }
            // Only icons still 1 or 2 after that replacement reach the day-boundary checks, and
            // every other icon becomes resultKind directly. These checks need dateRage, a
            // referenceDate equal to its dayIndex, and a parseable label on dateRage.date;
            // otherwise the result is body kind 10, 9 or 10 respectively.
            if (iconIndex == 1 || iconIndex == 2) {
               if (dateRage != null && referenceDate != null && referenceDate == dateRage.dayIndex) {
                  String dataValue = hourlyForecast.label;
                  LocalDateTime time;
                  if (dataValue != null) {
                     try {
                        time = LocalDateTime.parse(dataValue);
                     } catch (DateTimeParseException e) {
                        time = null;
                     }
                  } else {
                     time = null;
                  }
                  if (time == null) {
                     return errorResult(9);
                  } else if (!time.toLocalDate().toString().equals(dateRage.date)) {
                     return errorResult(10);
                  } else {
                     String startStr = dateRage.startTime;
                     LocalDateTime startTime;
                     if (startStr != null) {
                        try {
                           startTime = LocalDateTime.parse(startStr);
                        } catch (DateTimeParseException e) {
                           startTime = null;
                        }
                     } else {
                        startTime = null;
                     }
                     // A start time on another date counts as missing and gives body kind 11; the
                     // end time below follows the same rule with kind 12.
                     LocalDateTime start = startTime != null && (startTime.toLocalDate().toString().equals(dateRage.date)) ? startTime : null;
                     if (start == null) {
                        return errorResult(11);
                     } else if (time.getHour() != start.getHour()) {
                        String endStr = dateRage.endTime;
                        LocalDateTime endTime;
                        if (endStr != null) {
                           try {
                              endTime = LocalDateTime.parse(endStr);
                           } catch (DateTimeParseException e) {
                              endTime = null;
                           }
                        } else {
                           endTime = null;
                        }
                        LocalDateTime end = endTime != null && (endTime.toLocalDate().toString().equals(dateRage.date)) ? endTime : null;
                        if (end == null) {
                           return errorResult(12);
                        }
                        // kind 4 is used when the forecast hour matches the end hour of the day
                        if (time.getHour() == end.getHour()) {
                           resultKind = 4;
                        } else {
                           // Any other hour, inside or outside the day's span, keeps iconIndex 1
                           // or 2.
                           resultKind = iconIndex;
                        }
                     }
                  }
               } else {
                  return errorResult(10);
               }
            } else {
               resultKind = iconIndex;
            }
            // Successful results always carry body kind 1. resultKind here is 3, 4 or the chosen
            // iconIndex.
            return new WeatherVisual(new ViewBounds(EnumNames.weatherIconRes(resultKind), EnumNames.weatherLabelRes(resultKind)), 1);
         }
      } else {
         return errorResult(5);
      }
   }

   /**
    * Any bodyKind other than 1 reads as a failure; the callers here pass 2 and 4 through 12.
    */
   public static WeatherVisual errorResult(int bodyKind) {
      return new WeatherVisual(emptyIcon, bodyKind);
   }

   /**
    * Null weather gives body kind 2 with empty bounds. A reading without a code gives body kind 4
    * but, unlike errorResult, supplies an error icon and an unavailable label.
    */
   public static WeatherVisual currentWeather(CurrentWeather weather) {
      if (weather == null) {
         return errorResult(2);
      } else if (weather.weatherCode == null) {
         return new WeatherVisual(
            new ViewBounds(R.drawable.weather_error_icon, R.string.cook_weather_current_unavailable), 4);
      } else {
         int code = weather.weatherCode;
         // Only codes 0, 1 and 2 depend on this day flag.
         boolean isDay = weather.isDaytime();
         // icon kind picked from the weather code, mapped to a drawable below
         int iconIndex = switch (code) {
            case 0 -> isDay ? 1 : 2;
            case 1, 2 -> isDay ? 5 : 6;
            case 3 -> 9;
            case 45, 48 -> 22;
            case 51, 53, 55, 61, 63, 80, 81 -> 11;
            case 65, 82 -> 14;
            case 66, 67 -> 19;
            case 71, 73, 77, 85 -> 15;
            case 75, 86 -> 18;
            case 95, 96, 99 -> 20;
            default -> 9;
         };
         // The label is chosen independently of the icon, so the two can differ in detail. Code 53
         // shares icon 11 with 51 but falls to the generic rain label, because only 51 gets the
         // light-rain label.
         int label = switch (code) {
            case 0 -> R.string.weather_clear;
            case 1, 2, 3 -> R.string.weather_cloudy;
            case 45, 48 -> R.string.weather_fog;
            case 51 -> R.string.weather_light_rain;
            case 66, 67 -> R.string.weather_rain_and_snow;
            case 71, 73, 75, 77, 85, 86 -> R.string.weather_snow_showers;
            case 95, 96, 99 -> R.string.weather_thunderstorm;
            default -> R.string.weather_rain;
         };
         // Example: code 82 gives iconIndex 14 and the heavy rain shower drawable, paired with the
         // default rain label.
         int drawable = switch (iconIndex) {
            case 1 -> R.drawable.ic_weather_big_clear_day;
            case 2 -> R.drawable.ic_weather_big_clear_night;
            case 3, 4, 7, 8, 10, 12, 13, 16, 17, 21, 23, 24 -> 0;
            case 5 -> R.drawable.ic_weather_big_mostly_clear_day;
            case 6 -> R.drawable.ic_weather_big_mostly_clear_night;
            case 9 -> R.drawable.ic_weather_big_cloudy;
            case 11 -> R.drawable.ic_weather_big_rain_shower;
            case 14 -> R.drawable.ic_weather_big_heavy_rain_shower;
            case 15 -> R.drawable.ic_weather_big_light_snow;
            case 18 -> R.drawable.ic_weather_big_heavy_snow_shower;
            case 19 -> R.drawable.ic_weather_big_rain_and_snow;
            case 20 -> R.drawable.ic_weather_big_thunder_storm;
            case 22 -> R.drawable.ic_weather_big_fog;
            default -> throw new NullPointerException();
         };
         return new WeatherVisual(new ViewBounds(drawable,
            label), 1);
      }
   }
}

/*
 * Nested read-only holders that mirror the JSON answer. The top level carries current conditions
 * and air quality, and current carries the temperature, the felt temperature and a weather code.
 * Every leaf value stays a string, and any part missing from the answer is left null, so callers
 * must check each getter.
 */
package tai.mengzhu.circle.entity;

/** The weather API answer, as Gson reads it. */
public final class XmWeatherModel {
   private CurrentModel current;
   private AqiModel aqi;

   public CurrentModel getCurrent() {
      return current;
   }

   public AqiModel getAqi() {
      return aqi;
   }

   public static final class CurrentModel {
      private TemperatureModel temperature;
      private FeelsLikeModel feelsLike;
      private String weather; //天气代码, see WeatherUtils

      public TemperatureModel getTemperature() {
         return temperature;
      }

      public FeelsLikeModel getFeelsLike() {
         return feelsLike;
      }

      public String getWeather() {
         return weather;
      }

      /**
       * FeelsLikeModel extends this class, so both read value and unit the same way.
       */
      public static class TemperatureModel {
         private String value;
         private String unit;

         public String getValue() {
            return value;
         }

         public String getUnit() {
            return unit;
         }
      }
   }

   /** A value with its unit, as the temperature. */
   public static final class FeelsLikeModel extends CurrentModel.TemperatureModel {
   }

   public static final class AqiModel {
      private String co;

      public String getCo() {
         return co;
      }
   }
}

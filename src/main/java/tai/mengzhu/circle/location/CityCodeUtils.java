/*
 * Looks up weather city codes by name from a tab-separated asset file. The first call loads the
 * file into a HashMap and every later call is served from that map. The lock on getCityCode stops
 * two threads from loading at the same time.
 */
package tai.mengzhu.circle.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import tai.mengzhu.circle.App;

/**
 * City name → weather city code, from the bundled assets/city_code.txt (one "name<TAB>code" a line,
 * lines starting with # are comments).
 */
public final class CityCodeUtils {
    /**
     * Null until the first successful load, and never replaced after that.
     */
    private static Map<String, String> codes;

    private CityCodeUtils() {
    }

    /** The code for a city name such as "北京", or null when the city is not listed. */
    public static synchronized String getCityCode(String city) {
        if (codes == null) {
            codes = load();
        }
        // A null name and an unlisted name both return null, so callers cannot tell the two apart.
        return city == null ? null : codes.get(city);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                App.getContext().getAssets().open("city_code.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line, or a line with no tab or with more than one tab, splits into a
                // count other than 2 and is skipped.
                String[] parts = line.split("\t");
                if (parts.length == 2 && !line.startsWith("#")) {
                    // Names and codes are trimmed. A later line with the same name overwrites the
                    // earlier code.
                    map.put(parts[0].trim(), parts[1].trim());
                }
            }
        } catch (IOException e) {
            // The exception leaves codes null, so the next call tries to load the file again.
            throw new IllegalStateException("city_code.txt is missing from the assets", e);
        }
        return map;
    }
}

/*
 * Gson type token for List<String>, used to parse the stored OSS keys.
 */
package tai.mengzhu.circle;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListToken extends TypeToken<List<String>> {
    StringListToken() {
    }
}

// Part of the stand-in for the city picker library (called as f.e.a.b.a), which is not served: a
// province or a city, with a province's cities.
package f.e.a.b;

import java.util.ArrayList;
import java.util.List;

public class AddressItem {
    private final String name;
    final List<AddressItem> children = new ArrayList<>();

    AddressItem(String name) {
        this.name = name;
    }

    /**
     * The name, e.g. "广东" or "广州".
     */
    public String f() {
        return name;
    }
}

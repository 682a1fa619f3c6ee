// Part of the stand-in for AndroidPicker's AddressPicker, which is not served: a
// province or a city, with a province's cities.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class AddressEntity {
    private final String name;
    public final List<AddressEntity> children = new ArrayList<>();

    public AddressEntity(String name) {
        this.name = name;
    }

    /**
     * The name, e.g. "广东" or "广州".
     */
    public String getName() {
        return name;
    }
}

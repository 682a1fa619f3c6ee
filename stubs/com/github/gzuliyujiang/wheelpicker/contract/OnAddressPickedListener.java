// Part of the stand-in for AndroidPicker's AddressPicker, which is not served.
package com.github.gzuliyujiang.wheelpicker.contract;

import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;

/**
 * The library's callback takes ProvinceEntity, CityEntity and CountyEntity instead.
 */
public interface OnAddressPickedListener {
    /**
     * The picked province and city; district is null, as the picker's data has none.
     */
    void onAddressPicked(AddressEntity province, AddressEntity city, AddressEntity district);
}

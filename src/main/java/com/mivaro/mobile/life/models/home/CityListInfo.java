/*
 * Carries a city's id, code and name across Android Parcels, writing and reading the three strings
 * in one fixed order so that a bean sent through an Intent or Bundle comes back with each field in
 * place.
 */
package com.mivaro.mobile.life.models.home;

import android.os.Parcel;
import android.os.Parcelable;

public class CityListInfo implements Parcelable {
    public String cityId;   //城市id
    public String cityCode; //城市code
    public String cityName; //城市名称

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeString(this.cityCode);
        dest.writeString(this.cityName);
    }

    public static final Creator<CityListInfo> CREATOR = new Creator<CityListInfo>() {
        @Override
        public CityListInfo createFromParcel(Parcel source) {
            // Reads id, code and name in exactly the order writeToParcel wrote them; a field
            // written as null reads back as null.
            CityListInfo cli = new CityListInfo();
            cli.cityId = source.readString();
            cli.cityCode = source.readString();
            cli.cityName = source.readString();
            return cli;
        }

        @Override
        public CityListInfo[] newArray(int size) {
            return new CityListInfo[size];
        }
    };
}

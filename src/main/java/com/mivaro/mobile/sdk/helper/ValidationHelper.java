package com.mivaro.mobile.sdk.helper;

public class ValidationHelper {

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhoneNum(String phone) {
        return phone.matches("1\\d{10}");
    }
}

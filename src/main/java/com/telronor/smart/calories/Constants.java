package com.telronor.smart.calories;

public class Constants {

    /**
     * Request ID used when a response carries none.
     */
    public static long NO_REQUEST_ID = -1;

}

package com.telronor.smart.calories;

/**
 * The store's response codes. The ordinal is the numeric code the store sends.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * A code outside the known range is read as RESULT_ERROR.
     */
    public static ResponseCode fromInt(int code) {
        ResponseCode[] values = ResponseCode.values();
        if (code < 0 || code >= values.length) {
            return RESULT_ERROR;
        }
        return values[code];
    }
}

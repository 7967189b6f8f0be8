package com.didi.sdk.address;

/**
 * A call of the address API with parameters it cannot use.
 */
public class AddressException extends Exception {
    public AddressException(String message) {
        super(message);
    }
}

/*
 * Exception subtype that passes its message straight to the Ncg2Exception constructor.
 */
package com.privofen.ncg2;

public class Ncg2DeviceIdException extends Ncg2Exception {
    private static final long serialVersionUID = 1L;
    public Ncg2DeviceIdException(final String message) {
        super(message);
    }
}

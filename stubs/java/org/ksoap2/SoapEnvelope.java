/*
 * Stand-in for the ksoap2 SOAP client, which no registry reached here serves: a SOAP 1.1
 * envelope. Only the members the app calls.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The reply's first body element, set by the transport. */
    public Object bodyIn;
    /** The request to send. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}

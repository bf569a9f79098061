// Stand-in for the networkhelper library (no registry serves it): an HTTP reply of status 400 or more.
package br.com.nortemobile.networkhelper.error;

public class NetworkException extends Exception {
    private final int statusCode;

    public NetworkException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

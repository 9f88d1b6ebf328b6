/*
 * Bus event exposing a URL string through a read-only getter.
 */
package de.rennemex.mlfbase.bus.events;

public class CloseAppEvent {
    private String url;

    public String getUrl() {
        return url;
    }


}

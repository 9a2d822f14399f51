/*
 * Lets code outside the package create the package-private logging module for the component
 * builder.
 */
package se.telrivio.cronus.components.net;

public final class LogInterceptorModule_Proxy {
    private LogInterceptorModule_Proxy() {
        }

    public static LogInterceptorModule newInstance() {
        return new LogInterceptorModule();
        }
}

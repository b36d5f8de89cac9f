/*
 * Plain holder for the base URL and integer method code that ConfigLoader reads from asset
 * properties.
 */
package app.util;

public class ServiceConfig {
    
    public String baseUrl;
    public int method;

}

/*
 * Holds the server's base address as a mutable static field that every request shares.
 */
package com.welvaren.tempaccount.login;

/**
 * The temporary-account server. The address is a setting: assign it before the first request.
 */
public class ApiHost {
    public static String baseUrl = "https://tempaccount.example/";
}

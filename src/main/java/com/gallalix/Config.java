package com.gallalix;

/**
 * Base URLs of the recharge web service. LoginActivity tries them in turn and every screen posts
 * to JSON_URL; they are settable so that a run points them at the service on this machine.
 */
public class Config {

    public static String BASE_URL = "http://localhost:8085/api/Mrch.asmx/";
    /**
     * These copy BASE_URL once, when the class loads; setting BASE_URL later does not change them.
     */
    public static String NEW_URL = BASE_URL;
    public static String TEMP_URL = BASE_URL;
    public static String JSON_URL = BASE_URL;
}

package com.torbedex.base;

/**
 * Addresses of the app's backend. The base address is a setting: the system property
 * "torbedex.api" points a run at its server.
 */
public class ApiUrls {

    public static String baseUrl = System.getProperty("torbedex.api", "http://127.0.0.1:8089/");

    public static String storeGcmNoUrl = baseUrl + "store_gcm_no";
    public static String profileUrl = baseUrl + "profile";
    public static String appVersionUrl = baseUrl + "app_version";
    public static String taskDetailsUrl = baseUrl + "task_details";
    public static String myTeamUrl = baseUrl + "my_team";
    public static String newsUrl = baseUrl + "news";
    public static String referralUrl = baseUrl + "referral";
    public static String getRedeemMethodsUrl = baseUrl + "redeem_methods";
    public static String usersRedeemHistoryUrl = baseUrl + "redeem_history";
    public static String specialTaskUrl = baseUrl + "special_task";
    public static String redeemAmountUrl = baseUrl + "redeem_amount";

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.torbedex";

    /**
     * The value that every request's Token header carries.
     */
    public static String requestTokenValue = "torbedex-app-token";
    public static String headerToken = requestTokenValue;
}

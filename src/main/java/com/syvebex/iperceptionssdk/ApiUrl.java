package com.syvebex.iperceptionssdk;

/**
 * List the syvebex API urls
 */

class ApiUrl {
    /**
     * Base for API calls; GetJsonTask appends paths such as "/InviteTriggers".
     */
    public static final String API_URL = "https://api.syvebex.com";
    public static final String COLLECT_URL =
            "https://ips-invite.syvebex.com/wUniversal.aspx";
}

// Stand-in for AppsFlyer 4.x (not served): event parameter names.
package com.appsflyer;

/**
 * AppsFlyer's own parameter names carry an af_ prefix that these values lack.
 */
public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TYPE = "content_type";
    public static final String PARAM_1 = "param_1";
    public static final String REVENUE = "revenue";
    public static final String CURRENCY = "currency";
}

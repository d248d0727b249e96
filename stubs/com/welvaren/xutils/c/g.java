/*
 * Stand-in for the relocated HTTP library: a request's query parameters, under its short name.
 */
package com.welvaren.xutils.c;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class g {
    private final List<String[]> params = new ArrayList<String[]>();

    /**
     * Adds one query-string parameter.
     */
    public void a(String name, String value) {
        params.add(new String[]{name, value});
    }

    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}

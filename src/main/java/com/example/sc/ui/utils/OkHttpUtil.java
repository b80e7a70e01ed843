/*
 * Holds the one OkHttpClient the warehouse screens share; each request builds its client from
 * this one (newBuilder), so they share its connection pool and threads.
 */
package com.example.sc.ui.utils;

import okhttp3.OkHttpClient;

public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getInstance() {
        return client;
    }
}

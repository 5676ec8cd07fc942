/*
 * Receives either a parsed server list or a status code with error text.
 */
package com.zendeto.androidlelibrary.server;

public interface ServerResponse {

     void onSuccess(ServerListResponse response);
     void onError(int statusCode, String error);
}

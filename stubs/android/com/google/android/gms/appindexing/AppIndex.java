package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for App Indexing (play-services-appindexing, not served). API lets a GoogleApiClient be
 * built with it; its client is a plain Play-services client, so without Play services, as under
 * Robolectric, the connection fails the ordinary way. Indexing is Google's service and is not
 * rebuilt: start and end report nothing.
 */
public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    return new IndexClient(context, looper, settings, callbacks, listener);
                }
            }, new Api.ClientKey<IndexClient>());

    public static final IndexingApi AppIndexApi = new IndexingApi();

    public static final class IndexingApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }

    static final class IndexClient extends GmsClient<IInterface> {

        IndexClient(Context context, Looper looper, ClientSettings settings,
                    GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.appindexing.STAND_IN";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.appindexing.STAND_IN";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}

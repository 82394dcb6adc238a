/*
 * Groups one request builder, media factory, dispatcher and context helper so ad code shares them
 * through public final fields. The constructor is private, so create is the only way to build an
 * instance.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Provides set of common beans required for ad processing.
 */
@Keep
public final class AdServices {

    public final RequestBuilder requestBuilder;

    public final MediaFactory mediaFactory;

    public final Dispatcher dispatcher;

    public final ContextHelper contextHelper;

    private AdServices(RequestBuilder requestBuilder, MediaFactory mediaFactory,
            Dispatcher dispatcher, ContextHelper contextHelper) {
        this.requestBuilder = requestBuilder;
        this.mediaFactory = mediaFactory;
        this.dispatcher = dispatcher;
        this.contextHelper = contextHelper;
    }

    /**
     * Wires the default implementations, a fresh DispatcherConfig, and a ContextHelper around the
     * given context.
     */
    public static AdServices create(Context context) {
        return new AdServices(
                new RequestBuilderImpl(),
                new MediaFactoryImpl(),
                new DispatcherImpl(new DispatcherConfig()),
                new ContextHelper(context)
        );
    }
}

/*
 * Dagger module that supplies the application-wide Context under the name "application-context",
 * scoped so that a component keeps one instance.
 */
package se.telrivio.cronus.components.application;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class ApplicationContextModule {
    private final Context mContext;

    /**
     * Stores the given Context as is; the provider method below converts it to the application
     * context later.
     */
    public ApplicationContextModule(Context context) {
        mContext = context;
    }

    public ApplicationContextModule(Application application) {
        mContext = application.getApplicationContext();
    }

    @ApplicationScope
    @Provides
    @Named("application-context")
    Context applicationContext() {
        // Calling getApplicationContext again means an Activity or other short-lived Context
        // passed to the first constructor is never handed out itself.
        return mContext.getApplicationContext();
    }
}

/*
 * Runtime-retained Dagger scope annotation: scoped bindings are created once per component.
 */
package se.telrivio.cronus.components.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;
import javax.inject.Singleton;

@Scope
@Singleton
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope {
}

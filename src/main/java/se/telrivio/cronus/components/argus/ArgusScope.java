/*
 * Runtime-retained Dagger scope annotation: bindings marked with it are created once per
 * component.
 */
package se.telrivio.cronus.components.argus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;
import javax.inject.Singleton;

@Scope
@Singleton
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgusScope {
}

/*
 * Scope annotation shared by CacheModule's providers and PersistenceComponent, so each component
 * instance builds each scoped binding at most once.
 */
package se.telrivio.cronus.components.persistance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;
import javax.inject.Singleton;

@Retention(RetentionPolicy.RUNTIME)
@Scope
@Singleton
public @interface PersistenceScope {
  // Intentionally blank
}

/*
 * Marks objects that exist once per net component instance.
 */
package se.telrivio.cronus.components.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Retention(RetentionPolicy.RUNTIME)
@Scope
public @interface NetScope {
    }

package com.brivivel.android.app.dagger.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/** The application-wide instance of a type. */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {
}

/*
 * Marker annotation for methods and constructors, kept only in source and dropped from compiled
 * classes.
 */
package com.smart.edu.whiteboard.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface UnSupportCall {

}

/* Stand-in for Velocity's @Plugin; the host reads velocity-plugin.json, which the real API generates from it. */
package com.velocitypowered.api.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Plugin {
	String id();

	String name() default "";

	String version() default "";
}

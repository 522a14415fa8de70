// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client.plugins.fw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a task is: its name, its priority (higher runs first), whether one that acted ends the
 * tick's run, and whether it sits on the event bus while the plugin runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskDesc {
	String name();

	int priority() default 0;

	boolean blocking() default false;

	boolean register() default false;
}

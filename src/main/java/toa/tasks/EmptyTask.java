/*
 * Declares an empty public class with no fields or methods.
 */
package toa.tasks;

public class EmptyTask {
}

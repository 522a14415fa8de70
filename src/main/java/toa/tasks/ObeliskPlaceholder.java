/*
 * Declares an empty public class with no fields or behaviour.
 */
package toa.tasks;

public class ObeliskPlaceholder {

}

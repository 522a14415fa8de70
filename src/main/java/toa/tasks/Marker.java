package toa.tasks;

public class Marker {
}

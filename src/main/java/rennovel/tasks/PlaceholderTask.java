package rennovel.tasks;

public class PlaceholderTask {}

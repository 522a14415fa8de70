package toa.tasks;

// The raid's paths, with the object that enters each from the nexus
public enum Room
{
	// Entrance object ids are not in the tree (see README)
	APMEKEN(-1),
	CRONDIS(-1),
	HET(-1),
	SCABARAS(-1);

	private final int objectId;

	Room(int objectId)
	{
		this.objectId = objectId;
	}

	public int getObjectId()
	{
		return objectId;
	}
}

package toa.tasks;

// How a prayer task applies its prayers
public enum PrayerMode
{
	NONE,
	FLICK
}

package toa.tasks;

// The boss phase a room task belongs to (Kephri: ATTACK/SWARM, Zebak: ATTACK/WAVE/JUG)
public enum AttackStyle
{
	ATTACK,
	SWARM,
	WAVE,
	JUG
}

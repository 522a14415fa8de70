package toa.tasks;

// Which hazard the pillar/vent task handles next
public enum PillarVentState
{
	PILLARS,
	VENTS
}

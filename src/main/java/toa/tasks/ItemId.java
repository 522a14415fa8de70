package toa.tasks;

import java.util.Arrays;
import java.util.List;

// The raid's supply items, each with the ids of all its doses
public enum ItemId
{
	NECTAR(27315, 27317, 27319, 27321),
	SILK_DRESSING(27323, 27325),
	TEARS_OF_ELIDINIS(27327, 27329, 27331, 27333),
	BLESSED_CRYSTAL_SCARAB(27335, 27337),
	LIQUID_ADRENALINE(27339, 27341),
	SMELLING_SALTS(27343, 27345),
	AMBROSIA(27347, 27349);

	private final List<Integer> ids;

	ItemId(Integer... ids)
	{
		this.ids = Arrays.asList(ids);
	}

	public List<Integer> getIds()
	{
		return ids;
	}

	public boolean matches(int itemId)
	{
		return ids.contains(itemId);
	}

	// The supply an item id belongs to, or null when it is none
	public static ItemId of(int itemId)
	{
		for (ItemId item : values())
		{
			if (item.matches(itemId))
			{
				return item;
			}
		}

		return null;
	}
}

package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collection;

import net.runelite.client.game.ItemStack;
import net.unethicalite.client.Static;

/**
 * Posts the raid loot, as JSON built with DataMap, to the webhook URL from the plugin settings.
 * An empty URL sends nothing. The post runs in the background.
 */
public class LootWebhook
{
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	public static void sendLootMessage(ItemStack unique, Collection<ItemStack> items, String supplies, boolean anonymize)
	{
		String url = Static.getConfigManager().getConfig(TOAConfig.class).webhookUrl();
		if (url == null || url.isEmpty())
		{
			return;
		}

		// DataMap skips null values: no unique item, or an anonymized name, leaves the key out
		DataMap message = new DataMap();
		message.put("unique", unique != null ? toDataMap(unique) : null);
		message.put("items", items.stream().map(LootWebhook::toDataMap).toArray(DataMap[]::new));
		message.put("supplies", supplies);
		message.put("player", anonymize ? null : Static.getClient().getLocalPlayer().getName());

		HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(message.toString()))
				.build(), HttpResponse.BodyHandlers.discarding());
	}

	private static DataMap toDataMap(ItemStack item)
	{
		DataMap map = new DataMap();
		map.put("id", item.getId());
		map.put("quantity", item.getQuantity());
		return map;
	}
}

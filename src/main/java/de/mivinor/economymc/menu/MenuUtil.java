/*
 * Builds the display items the chest menus draw: named items with optional lore, player heads with
 * a custom name, and the viewer's own head showing their balance. Head textures come from
 * PlayerHeadUtil, and the balance text uses the language from the admin settings.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.AdminSettingsManager;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCMoneyFormat;
import de.mivinor.economymc.service.LanguageManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class MenuUtil {
    private MenuUtil() {
    }

    public static ItemStack named(Item item, String name) {
        return named(item, name, List.of());
    }

    public static ItemStack named(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        // Lore is set only for a non-empty list, so an item without lore carries no lore
        // component.
        if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore.stream().map(Component::literal).toList()));
        return stack;
    }

    public static ItemStack playerHead(MinecraftServer server, UUID id, String name, String displayName) {
        ItemStack head = PlayerHeadUtil.head(server, id, name);
        head.set(DataComponents.CUSTOM_NAME, Component.literal(displayName));
        return head;
    }

    /** The viewer's own head with name and balance. */
    public static ItemStack playerInfoHead(ServerPlayer viewer) {
        String name = viewer.getGameProfile().name();
        ItemStack head = playerHead(viewer.level().getServer(), viewer.getUUID(), name, "§e" + name);
        // The balance is read on each call, so a menu shows it as of its last refresh; this lore
        // replaces any lore the head had.
        head.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(LanguageManager.format("menu.player.balance.short",
                EconomyMCMoneyFormat.shortFormat(AdminSettingsManager.language(), BalanceManager.getBalance(viewer.getUUID())))))));
        return head;
    }

    public static void putPlayerInfoHead(SimpleContainer box, ServerPlayer viewer, int slot) {
        box.setItem(slot, playerInfoHead(viewer));
    }
}

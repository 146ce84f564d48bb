// Stand-in for Minecraft's Items: the items EconomyMC shows; coloured ones are picked by DyeColor.
package net.minecraft.world.item;

import java.util.Locale;

/**
 * Unlike Minecraft, which has one constant per colour, coloured items come from Dyed.pick, which
 * builds a new Item from colour plus base on each call.
 */
public final class Items {
    public static final Dyed STAINED_GLASS_PANE = new Dyed("stained_glass_pane");
    public static final Dyed DYE = new Dyed("dye");
    public static final Dyed CONCRETE = new Dyed("concrete");
    public static final Item ARROW = new Item("arrow");
    public static final Item BARRIER = new Item("barrier");
    public static final Item BELL = new Item("bell");
    public static final Item BOOK = new Item("book");
    public static final Item CHEST = new Item("chest");
    public static final Item CLOCK = new Item("clock");
    public static final Item EMERALD = new Item("emerald");
    public static final Item GOLD_BLOCK = new Item("gold_block");
    public static final Item GOLD_INGOT = new Item("gold_ingot");
    public static final Item GRASS_BLOCK = new Item("grass_block");
    public static final Item ICE = new Item("ice");
    public static final Item MAP = new Item("map");
    public static final Item NAME_TAG = new Item("name_tag");
    public static final Item PAPER = new Item("paper");
    public static final Item PLAYER_HEAD = new Item("player_head");
    public static final Item REDSTONE_BLOCK = new Item("redstone_block");
    public static final Item REPEATER = new Item("repeater");
    public static final Item SKELETON_SKULL = new Item("skeleton_skull");
    public static final Item WRITABLE_BOOK = new Item("writable_book");

    private Items() {
    }

    public record Dyed(String base) {
        public Item pick(DyeColor color) { return new Item(color.name().toLowerCase(Locale.ROOT) + "_" + base); }
    }
}

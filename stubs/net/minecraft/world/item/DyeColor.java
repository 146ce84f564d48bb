// Stand-in for Minecraft's DyeColor: the colours EconomyMC uses.
package net.minecraft.world.item;

public enum DyeColor {
    GRAY, LIME, LIGHT_BLUE, ORANGE, RED
}

// Stand-in for Minecraft's ContainerInput (the kind of click).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    SWAP,
    THROW,
    PICKUP_ALL
}

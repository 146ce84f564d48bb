// Stand-in for Minecraft's CommandResultCallback: told whether a command succeeded.
package net.minecraft.commands;

@FunctionalInterface
public interface CommandResultCallback {
    void onResult(boolean success, int result);
}

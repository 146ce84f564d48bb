// Stand-in for Brigadier's CommandContext: only what EconomyMC and the stand-in server call.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource, String getInput) {
}

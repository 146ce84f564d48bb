// Stand-in for authlib's Property: only what EconomyMC calls.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}

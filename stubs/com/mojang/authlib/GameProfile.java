// Stand-in for authlib's GameProfile: only what EconomyMC calls.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID id() { return id; }

    public String name() { return name; }

    public PropertyMap properties() { return properties; }
}

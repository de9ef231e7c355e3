// Stand-in for authlib's GameProfile: a parameter type only.
package com.mojang.authlib;

public class GameProfile {
}

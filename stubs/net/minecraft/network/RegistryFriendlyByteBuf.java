// Stand-in for Minecraft's RegistryFriendlyByteBuf (the game is not here): the buffer play payloads use.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}

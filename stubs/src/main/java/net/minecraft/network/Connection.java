// Stand-in for Minecraft's Connection: one player's link, compared by identity to find the player.
package net.minecraft.network;

public class Connection {
}

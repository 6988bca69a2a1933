// Stand-in for Fabric API's PacketSender (not served here); nothing is sent through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

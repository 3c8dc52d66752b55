// Stand-in for Minecraft's MeshData (the game is not here): an empty mesh.
package com.mojang.blaze3d.vertex;

public class MeshData {
}

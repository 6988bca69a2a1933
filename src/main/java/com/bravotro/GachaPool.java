package com.bravotro;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A gacha pool with a cost per pull and its rewards. Chances are percents; whatever the rewards
 * leave of 100 is the chance of getting nothing.
 */
public class GachaPool {
    public UUID poolId;
    public String name;
    public long cost;
    public UUID ownerUUID;
    public String ownerName;
    public boolean isServer;
    public List<GachaEntry> entries = new ArrayList<>();

    public GachaPool(String name, long cost, UUID ownerUUID, String ownerName, boolean isServer) {
        this.poolId = UUID.randomUUID();
        this.name = name;
        this.cost = cost;
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
        this.isServer = isServer;
    }

    public boolean hasStock() {
        for (GachaEntry e : entries) {
            if (e.inStock) return true;
        }
        return false;
    }

    public double getTotalChance() {
        double total = 0;
        for (GachaEntry e : entries) total += e.chance;
        return total;
    }

    public double getNothingChance() {
        return 100.0 - getTotalChance();
    }

    /**
     * Rolls 0 up to 100 and walks the entries' chance bands in list order. Returns null for a roll
     * past the last band or for a hit on an entry that is out of stock.
     */
    public GachaEntry pull() {
        double roll = new Random().nextDouble() * 100.0;
        double cumulative = 0;
        for (GachaEntry e : entries) {
            cumulative += e.chance;
            if (roll < cumulative) return e.inStock ? e : null;
        }
        return null;
    }

    public String buildTooltip() {
        StringBuilder sb = new StringBuilder();
        sb.append("§6").append(name).append("\n");
        sb.append("§7Cost: §b").append(cost).append(" CD\n");
        if (!isServer) sb.append("§7Owner: §f").append(ownerName).append("\n");
        for (GachaEntry e : entries) {
            sb.append(e.getDisplayName()).append(" §7- §e").append(String.format("%.1f", e.chance)).append("%\n");
        }
        sb.append("§8Nothing §7- §e").append(String.format("%.1f", getNothingChance())).append("%");
        return sb.toString();
    }
}

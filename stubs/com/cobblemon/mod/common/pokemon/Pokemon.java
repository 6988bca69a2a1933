// Stand-in for Cobblemon's Pokemon (not served here): species, nickname, level, shininess,
// gender, nature, moves, IVs and EVs; saveToNBT and loadFromNBT round-trip all of them.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.List;
import java.util.Random;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5455;

public class Pokemon {
    /**
     * Only eight natures exist in this stub, while Cobblemon has all twenty-five.
     */
    private static final String[] NATURES = {"hardy", "adamant", "bold", "timid", "modest", "calm", "jolly", "brave"};

    private Species species;
    private class_5250 nickname;
    private int level;
    private boolean shiny;
    private Gender gender;
    private Nature nature;
    private final MoveSet moveSet = new MoveSet();
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();

    private Pokemon() {}

    /** A new Pokémon with a random gender, nature and IVs, knowing Tackle. */
    public Pokemon(String species, int level, boolean shiny) {
        Random random = new Random();
        this.species = new Species(species.substring(0, 1).toUpperCase() + species.substring(1).toLowerCase());
        this.level = level;
        this.shiny = shiny;
        // Always male or female at even odds in this stub; Cobblemon takes gender from the
        // species, which can be genderless.
        this.gender = random.nextBoolean() ? Gender.MALE : Gender.FEMALE;
        this.nature = new Nature(class_2960.method_12829("cobblemon:" + NATURES[random.nextInt(NATURES.length)]));
        this.moveSet.add(new Move("Tackle"));
        for (Stats stat : Stats.values()) ivs.values.put(stat, random.nextInt(32));
    }

    public Species getSpecies() { return species; }
    public class_5250 getNickname() { return nickname; }
    public int getLevel() { return level; }
    public boolean getShiny() { return shiny; }
    public Gender getGender() { return gender; }
    public Nature getNature() { return nature; }
    public MoveSet getMoveSet() { return moveSet; }
    public IVs getIvs() { return ivs; }
    public EVs getEvs() { return evs; }

    public class_2487 saveToNBT(class_5455 registryAccess, class_2487 nbt) {
        nbt.put("species", species.getName());
        if (nickname != null) nbt.put("nickname", nickname.getString());
        nbt.put("level", level);
        nbt.put("shiny", shiny ? 1 : 0);
        nbt.put("gender", gender.name());
        nbt.put("nature", nature.getName().toString());
        List<Object> moves = new java.util.ArrayList<>();
        for (Move m : moveSet) moves.add(m.getName());
        nbt.put("moves", moves);
        class_2487 iv = new class_2487();
        class_2487 ev = new class_2487();
        for (Stats stat : Stats.values()) {
            iv.put(stat.name(), ivs.getOrDefault(stat));
            ev.put(stat.name(), evs.getOrDefault(stat));
        }
        nbt.put("ivs", iv);
        nbt.put("evs", ev);
        return nbt;
    }

    public static final Companion Companion = new Companion();

    public static class Companion {
        public Pokemon loadFromNBT(class_5455 registryAccess, class_2487 nbt) {
            Pokemon p = new Pokemon();
            p.species = new Species(nbt.getString("species"));
            if (nbt.contains("nickname")) p.nickname = class_2561.method_43470(nbt.getString("nickname"));
            p.level = nbt.getInt("level");
            p.shiny = nbt.getInt("shiny") != 0;
            p.gender = Gender.valueOf(nbt.getString("gender"));
            p.nature = new Nature(class_2960.method_12829(nbt.getString("nature")));
            for (Object m : nbt.getList("moves")) p.moveSet.add(new Move(String.valueOf(m)));
            for (Stats stat : Stats.values()) {
                p.ivs.values.put(stat, nbt.getCompound("ivs").getInt(stat.name()));
                p.evs.values.put(stat, nbt.getCompound("evs").getInt(stat.name()));
            }
            return p;
        }
    }

    @Override
    public String toString() {
        return species.getName() + " Lv." + level + (shiny ? " shiny" : "") + " " + gender + " " + nature.getName().method_12832();
    }
}

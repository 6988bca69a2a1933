// Stand-in for Cobblemon's PlayerPartyStore (not served here): a player's party.
package com.cobblemon.mod.common.api.storage.party;

public class PlayerPartyStore extends PartyStore {
}

// Stand-in for Play games' Player.
package com.google.android.gms.games;

public class Player {
    final String id, name;
    final PlayerLevelInfo levelInfo;

    Player(String id, String name, PlayerLevelInfo levelInfo) { this.id = id; this.name = name; this.levelInfo = levelInfo; }
    public String getPlayerId() { return id; }
    public String getDisplayName() { return name; }
    /**
     * Picks a fixed title by level, unlike Play games.
     */
    public String getTitle() { return Players.TITLES[Math.min(levelInfo.getCurrentLevel().getLevelNumber(), Players.TITLES.length) - 1]; }
    public PlayerLevelInfo getLevelInfo() { return levelInfo; }
}

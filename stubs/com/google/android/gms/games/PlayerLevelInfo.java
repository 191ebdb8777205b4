// Stand-in for Play games' PlayerLevelInfo.
package com.google.android.gms.games;

public class PlayerLevelInfo {
    final long xp, levelUp;

    PlayerLevelInfo(long xp, long levelUp) { this.xp = xp; this.levelUp = levelUp; }
    public long getCurrentXpTotal() { return xp; }
    public long getLastLevelUpTimestamp() { return levelUp; }
    /**
     * Computed from XP; Play games returns stored levels.
     */
    public PlayerLevel getCurrentLevel() { return new PlayerLevel((int) (xp / Players.XP_PER_LEVEL) + 1); }
    public PlayerLevel getNextLevel() { return new PlayerLevel(getCurrentLevel().getLevelNumber() + 1); }
}

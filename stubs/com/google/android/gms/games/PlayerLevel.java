// Stand-in for Play games' PlayerLevel.
package com.google.android.gms.games;

public class PlayerLevel {
    final int number;

    PlayerLevel(int number) { this.number = number; }
    public int getLevelNumber() { return number; }
    public long getMinXp() { return (number - 1) * Players.XP_PER_LEVEL; }
    public long getMaxXp() { return number * Players.XP_PER_LEVEL; }
}

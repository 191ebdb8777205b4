// Stand-in for Play games' Achievement.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0, STATE_REVEALED = 1, STATE_HIDDEN = 2, TYPE_STANDARD = 0, TYPE_INCREMENTAL = 1;
    final String id, name, description;
    final int points, total;
    int state, steps;

    Achievement(String id, String name, String description, int points, int total, boolean hidden) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.points = points;
        this.total = total;
        state = hidden ? STATE_HIDDEN : STATE_REVEALED;
    }

    public String getAchievementId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public long getXpValue() { return points; }
    public int getState() { return state; }
    public int getType() { return total > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD; }
    /**
     * Steps are answered for standard achievements too, where Play games throws
     * IllegalStateException.
     */
    public int getCurrentSteps() { return steps; }
    public int getTotalSteps() { return total; }
}

// Stand-in for Play games' Quests: console-defined, advanced by events.
package com.google.android.gms.games.quest;

import static com.google.android.gms.games.GamesStatusCodes.*;

import android.content.Intent;
import android.os.*;
import android.widget.Toast;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;

import java.util.*;

public class Quests {
    public static final String EXTRA_QUEST = "quest";
    private static final Map<String, Quest> QUESTS = new LinkedHashMap<>();
    private static QuestUpdateListener listener;

    public static class QuestResult implements Result {
        Status status;
        Quest quest;

        public Status getStatus() { return status; }
        public Quest getQuest() { return quest; }
    }

    public static class AcceptQuestResult extends QuestResult {}

    public static class ClaimMilestoneResult extends QuestResult {
        public Milestone getMilestone() { return quest.milestone; }
    }

    public static class LoadQuestsResult extends Status {
        private final AbstractDataBuffer<Quest> quests;

        LoadQuestsResult(List<Quest> list) {
            super(STATUS_OK);
            quests = new AbstractDataBuffer<>(list);
        }

        public AbstractDataBuffer<Quest> getQuests() { return quests; }
    }

    /**
     * Test hook with no counterpart in the library, where quests are defined on the server; the
     * quest stays open until its end timestamp, which nothing checks.
     */
    public static Quest define(String questId, String name, String eventId, long target, String reward, long durationMillis) {
        Quest q = new Quest(questId, name, new Milestone(questId + "_m1", eventId, target, reward.getBytes()), System.currentTimeMillis() + durationMillis);
        QUESTS.put(questId, q);
        return q;
    }

    private static <R extends QuestResult> PendingResult<R> answer(R r, Quest q, int status) {
        r.quest = q;
        r.status = new Status(status);
        return new PendingResult<>(r);
    }

    public PendingResult<AcceptQuestResult> accept(GoogleApiClient c, String questId) {
        Quest q = QUESTS.get(questId);
        if (q == null || q.state != Quest.STATE_OPEN) return answer(new AcceptQuestResult(), q, STATUS_QUEST_NO_LONGER_AVAILABLE);
        q.state = Quest.STATE_ACCEPTED;
        q.milestone.state = Milestone.STATE_NOT_COMPLETED;
        q.accepted = System.currentTimeMillis();
        return answer(new AcceptQuestResult(), q, STATUS_OK);
    }

    /**
     * Test hook standing in for event increments reaching the server. Progress is capped at the
     * target, so a target of 5 at progress 3 plus 10 gives 5, completes the quest and posts
     * onQuestCompleted on the main thread.
     */
    public void eventIncremented(GoogleApiClient c, String eventId, int amount) {
        for (Quest q : QUESTS.values()) {
            Milestone m = q.milestone;
            if (q.state != Quest.STATE_ACCEPTED || !m.event.equals(eventId)) continue;
            m.progress = Math.min(m.target, m.progress + amount);
            if (m.progress < m.target) continue;
            m.state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
            q.state = Quest.STATE_COMPLETED;
            QuestUpdateListener l = listener;
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onQuestCompleted(q));
        }
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient c, String questId, String milestoneId) {
        Quest q = QUESTS.get(questId);
        int state = q == null || !q.milestone.id.equals(milestoneId) ? 0 : q.milestone.state;
        if (state == Milestone.STATE_COMPLETED_NOT_CLAIMED) q.milestone.state = Milestone.STATE_CLAIMED;
        return answer(new ClaimMilestoneResult(), q, state == Milestone.STATE_COMPLETED_NOT_CLAIMED ? STATUS_OK
                : state == Milestone.STATE_CLAIMED ? STATUS_MILESTONE_CLAIMED_PREVIOUSLY : STATUS_MILESTONE_CLAIM_FAILED);
    }

    /**
     * forceReload is ignored, and any sort order other than 1 keeps definition order rather than
     * putting recently updated quests first.
     */
    public PendingResult<LoadQuestsResult> load(GoogleApiClient c, int[] questSelectors, int sortOrder, boolean forceReload) {
        List<Quest> found = new ArrayList<>();
        for (Quest q : QUESTS.values()) for (int selector : questSelectors) if (q.state == selector) found.add(q);
        if (sortOrder == 1) found.sort(Comparator.comparingLong(q -> q.end));
        return new PendingResult<>(new LoadQuestsResult(found));
    }

    public PendingResult<LoadQuestsResult> loadByIds(GoogleApiClient c, boolean forceReload, String... questIds) {
        List<Quest> found = new ArrayList<>();
        for (String id : questIds) if (QUESTS.containsKey(id)) found.add(QUESTS.get(id));
        return new PendingResult<>(new LoadQuestsResult(found));
    }

    public Intent getQuestIntent(GoogleApiClient c, String questId) { return Games.window("QUEST").putExtra("quest_id", questId); }
    public Intent getQuestsIntent(GoogleApiClient c, int[] questSelectors) { return Games.window("QUESTS").putExtra("quest_selectors", questSelectors); }

    public void showStateChangedPopup(GoogleApiClient c, String questId) {
        Quest q = QUESTS.get(questId);
        if (q != null) Toast.makeText(c.context, q.name, Toast.LENGTH_SHORT).show();
    }

    public void registerQuestUpdateListener(GoogleApiClient c, QuestUpdateListener l) { listener = l; }
    public void unregisterQuestUpdateListener(GoogleApiClient c) { listener = null; }
}

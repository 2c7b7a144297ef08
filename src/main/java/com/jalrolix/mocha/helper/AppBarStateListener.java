package com.jalrolix.mocha.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The state of a collapsing app bar, and how the lucky-wheel missions are grouped. */
public final class AppBarStateListener {
    private AppBarStateListener() {
    }

    /** Where a collapsing app bar is. */
    public enum AppBarState {
        IDLE,
        EXPANDED,
        COLLAPSED
    }

    /** Groups of lucky-wheel mission ids (LuckyWheelManager.handleMissionAction). */
    public static final class MissionCategory {
        /** Missions done by chatting: pick a contact (11) or open the contacts (12, 13). */
        private static final Set<Integer> CHAT = new HashSet<>(Arrays.asList(11, 12, 13));
        /** Missions the popup's button starts: the chat ones and the sharing ones. */
        private static final Set<Integer> CLICKABLE = new HashSet<>(Arrays.asList(
                11, 12, 13, 21, 22, 31, 32, 33, 40, 41, 42, 43, 44, 45, 46));

        private MissionCategory() {
        }

        public static boolean isChatMission(int missionId) {
            return CHAT.contains(missionId);
        }

        public static boolean isClickableMission(int missionId) {
            return CLICKABLE.contains(missionId);
        }

        /** Chat missions leave a "continue the chat" message in the official thread when closed. */
        public static boolean isCloseMessageMission(int missionId) {
            return isChatMission(missionId);
        }
    }
}

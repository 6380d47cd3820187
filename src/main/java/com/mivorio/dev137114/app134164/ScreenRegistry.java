/*
 * Holds static state for the app's screens: fifteen nullable references to screen and component
 * types, thirty int slots, two final build flags, an initialized flag and a computed maximum.
 * Everything except the references is assigned in the static initializer, and the references start
 * as null. The five checkRefs methods each test every reference for null and copy any non-null one
 * into a local; they change no field and return nothing.
 */
package com.mivorio.dev137114.app134164;

public final class ScreenRegistry {
    /**
     * These static references start as null; each checkRefs method reads them without changing
     * them.
     */
    private static SettingsCache settingsCacheRef;
    private static HomeActivity homeActivityRef;
    private static PlaybackFragment playbackFragmentRef;
    private static PlaybackActivity playbackActivityRef;
    private static SessionStore sessionStoreRef;
    private static FeedLoader feedLoaderRef;
    private static FeedRefresher feedRefresherRef;
    private static AdManager adManagerRef;
    private static ReportSender reportSenderRef;
    private static PreferenceStore preferenceStoreRef;
    private static TrackedScreen trackedScreenRef;
    private static PlayerPool playerPoolRef;
    private static ScreenTracker screenTrackerRef;
    private static EventQueue eventQueueRef;
    private static ProgressTracker progressTrackerRef;
    /**
     * Final, so its value, false, is fixed by the static initializer; it also picks the lower
     * bound used for maxSlotCount.
     */
    private static final boolean debugBuild;
    /**
     * Final and set to false in the static initializer.
     */
    private static final boolean betaBuild;
    /**
     * Slots hold -1 from class initialization, except seventhSlot, which holds 0.
     */
    private static int firstSlot;
    private static int secondSlot;
    private static int thirdSlot;
    private static int fourthSlot;
    private static int fifthSlot;
    private static int sixthSlot;
    private static int seventhSlot;
    private static int eighthSlot;
    private static int ninthSlot;
    private static int tenthSlot;
    private static int eleventhSlot;
    private static int twelfthSlot;
    private static int thirteenthSlot;
    private static int fourteenthSlot;
    private static int fifteenthSlot;
    private static int sixteenthSlot;
    private static int seventeenthSlot;
    private static int eighteenthSlot;
    private static int nineteenthSlot;
    private static int twentiethSlot;
    private static int twentyFirstSlot;
    private static int twentySecondSlot;
    private static int twentyThirdSlot;
    private static int twentyFourthSlot;
    private static int twentyFifthSlot;
    private static int twentySixthSlot;
    private static int twentySeventhSlot;
    private static int twentyEighthSlot;
    private static int twentyNinthSlot;
    private static int thirtiethSlot;
    private static boolean initialized;
    /**
     * Computed once from debugBuild; see the worked value in the static initializer.
     */
    private static final int maxSlotCount;

    /**
     * Reads each of the fifteen references in turn, copying a non-null one into a short-lived
     * local. No field changes and nothing is returned, so any number of calls in any order give
     * the same outcome.
     */
    static void checkRefs1() {
        if (playerPoolRef != null) {
            PlayerPool ref = playerPoolRef;
        }
        if (adManagerRef != null) {
            AdManager ref = adManagerRef;
        }
        if (feedLoaderRef != null) {
            FeedLoader ref = feedLoaderRef;
        }
        if (feedRefresherRef != null) {
            FeedRefresher ref = feedRefresherRef;
        }
        if (progressTrackerRef != null) {
            ProgressTracker ref = progressTrackerRef;
        }
        if (playbackFragmentRef != null) {
            PlaybackFragment ref = playbackFragmentRef;
        }
        if (homeActivityRef != null) {
            HomeActivity ref = homeActivityRef;
        }
        if (preferenceStoreRef != null) {
            PreferenceStore ref = preferenceStoreRef;
        }
        if (sessionStoreRef != null) {
            SessionStore ref = sessionStoreRef;
        }
        if (eventQueueRef != null) {
            EventQueue ref = eventQueueRef;
        }
        if (settingsCacheRef != null) {
            SettingsCache ref = settingsCacheRef;
        }
        if (reportSenderRef != null) {
            ReportSender ref = reportSenderRef;
        }
        if (playbackActivityRef != null) {
            PlaybackActivity ref = playbackActivityRef;
        }
        if (screenTrackerRef != null) {
            ScreenTracker ref = screenTrackerRef;
        }
        if (trackedScreenRef != null) {
            TrackedScreen ref = trackedScreenRef;
        }
    }

    /**
     * Same fifteen checks, in the same order, as checkRefs1.
     */
    static void checkRefs2() {
        if (playerPoolRef != null) {
            PlayerPool ref = playerPoolRef;
        }
        if (adManagerRef != null) {
            AdManager ref = adManagerRef;
        }
        if (feedLoaderRef != null) {
            FeedLoader ref = feedLoaderRef;
        }
        if (feedRefresherRef != null) {
            FeedRefresher ref = feedRefresherRef;
        }
        if (progressTrackerRef != null) {
            ProgressTracker ref = progressTrackerRef;
        }
        if (playbackFragmentRef != null) {
            PlaybackFragment ref = playbackFragmentRef;
        }
        if (homeActivityRef != null) {
            HomeActivity ref = homeActivityRef;
        }
        if (preferenceStoreRef != null) {
            PreferenceStore ref = preferenceStoreRef;
        }
        if (sessionStoreRef != null) {
            SessionStore ref = sessionStoreRef;
        }
        if (eventQueueRef != null) {
            EventQueue ref = eventQueueRef;
        }
        if (settingsCacheRef != null) {
            SettingsCache ref = settingsCacheRef;
        }
        if (reportSenderRef != null) {
            ReportSender ref = reportSenderRef;
        }
        if (playbackActivityRef != null) {
            PlaybackActivity ref = playbackActivityRef;
        }
        if (screenTrackerRef != null) {
            ScreenTracker ref = screenTrackerRef;
        }
        if (trackedScreenRef != null) {
            TrackedScreen ref = trackedScreenRef;
        }
    }

    /**
     * Same fifteen checks, in the same order, as checkRefs1.
     */
    static void checkRefs3() {
        if (playerPoolRef != null) {
            PlayerPool ref = playerPoolRef;
        }
        if (adManagerRef != null) {
            AdManager ref = adManagerRef;
        }
        if (feedLoaderRef != null) {
            FeedLoader ref = feedLoaderRef;
        }
        if (feedRefresherRef != null) {
            FeedRefresher ref = feedRefresherRef;
        }
        if (progressTrackerRef != null) {
            ProgressTracker ref = progressTrackerRef;
        }
        if (playbackFragmentRef != null) {
            PlaybackFragment ref = playbackFragmentRef;
        }
        if (homeActivityRef != null) {
            HomeActivity ref = homeActivityRef;
        }
        if (preferenceStoreRef != null) {
            PreferenceStore ref = preferenceStoreRef;
        }
        if (sessionStoreRef != null) {
            SessionStore ref = sessionStoreRef;
        }
        if (eventQueueRef != null) {
            EventQueue ref = eventQueueRef;
        }
        if (settingsCacheRef != null) {
            SettingsCache ref = settingsCacheRef;
        }
        if (reportSenderRef != null) {
            ReportSender ref = reportSenderRef;
        }
        if (playbackActivityRef != null) {
            PlaybackActivity ref = playbackActivityRef;
        }
        if (screenTrackerRef != null) {
            ScreenTracker ref = screenTrackerRef;
        }
        if (trackedScreenRef != null) {
            TrackedScreen ref = trackedScreenRef;
        }
    }

    /**
     * Same fifteen checks, in the same order, as checkRefs1.
     */
    static void checkRefs4() {
        if (playerPoolRef != null) {
            PlayerPool ref = playerPoolRef;
        }
        if (adManagerRef != null) {
            AdManager ref = adManagerRef;
        }
        if (feedLoaderRef != null) {
            FeedLoader ref = feedLoaderRef;
        }
        if (feedRefresherRef != null) {
            FeedRefresher ref = feedRefresherRef;
        }
        if (progressTrackerRef != null) {
            ProgressTracker ref = progressTrackerRef;
        }
        if (playbackFragmentRef != null) {
            PlaybackFragment ref = playbackFragmentRef;
        }
        if (homeActivityRef != null) {
            HomeActivity ref = homeActivityRef;
        }
        if (preferenceStoreRef != null) {
            PreferenceStore ref = preferenceStoreRef;
        }
        if (sessionStoreRef != null) {
            SessionStore ref = sessionStoreRef;
        }
        if (eventQueueRef != null) {
            EventQueue ref = eventQueueRef;
        }
        if (settingsCacheRef != null) {
            SettingsCache ref = settingsCacheRef;
        }
        if (reportSenderRef != null) {
            ReportSender ref = reportSenderRef;
        }
        if (playbackActivityRef != null) {
            PlaybackActivity ref = playbackActivityRef;
        }
        if (screenTrackerRef != null) {
            ScreenTracker ref = screenTrackerRef;
        }
        if (trackedScreenRef != null) {
            TrackedScreen ref = trackedScreenRef;
        }
    }

    /**
     * Same fifteen checks, in the same order, as checkRefs1.
     */
    static void checkRefs5() {
        if (playerPoolRef != null) {
            PlayerPool ref = playerPoolRef;
        }
        if (adManagerRef != null) {
            AdManager ref = adManagerRef;
        }
        if (feedLoaderRef != null) {
            FeedLoader ref = feedLoaderRef;
        }
        if (feedRefresherRef != null) {
            FeedRefresher ref = feedRefresherRef;
        }
        if (progressTrackerRef != null) {
            ProgressTracker ref = progressTrackerRef;
        }
        if (playbackFragmentRef != null) {
            PlaybackFragment ref = playbackFragmentRef;
        }
        if (homeActivityRef != null) {
            HomeActivity ref = homeActivityRef;
        }
        if (preferenceStoreRef != null) {
            PreferenceStore ref = preferenceStoreRef;
        }
        if (sessionStoreRef != null) {
            SessionStore ref = sessionStoreRef;
        }
        if (eventQueueRef != null) {
            EventQueue ref = eventQueueRef;
        }
        if (settingsCacheRef != null) {
            SettingsCache ref = settingsCacheRef;
        }
        if (reportSenderRef != null) {
            ReportSender ref = reportSenderRef;
        }
        if (playbackActivityRef != null) {
            PlaybackActivity ref = playbackActivityRef;
        }
        if (screenTrackerRef != null) {
            ScreenTracker ref = screenTrackerRef;
        }
        if (trackedScreenRef != null) {
            TrackedScreen ref = trackedScreenRef;
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    static void reserved() {
    }

    static {
        // Runs once when the class is first initialized; the final fields debugBuild, betaBuild
        // and maxSlotCount can only receive their values here.
        debugBuild = false;
        betaBuild = false;
        // Twenty-nine of the thirty slots start at -1.
        firstSlot = -1;
        secondSlot = -1;
        thirdSlot = -1;
        fourthSlot = -1;
        fifthSlot = -1;
        sixthSlot = -1;
        // The one slot starting at 0 instead of -1.
        seventhSlot = 0;
        eighthSlot = -1;
        ninthSlot = -1;
        tenthSlot = -1;
        eleventhSlot = -1;
        twelfthSlot = -1;
        thirteenthSlot = -1;
        fourteenthSlot = -1;
        fifteenthSlot = -1;
        sixteenthSlot = -1;
        seventeenthSlot = -1;
        eighteenthSlot = -1;
        nineteenthSlot = -1;
        twentiethSlot = -1;
        twentyFirstSlot = -1;
        twentySecondSlot = -1;
        twentyThirdSlot = -1;
        twentyFourthSlot = -1;
        twentyFifthSlot = -1;
        twentySixthSlot = -1;
        twentySeventhSlot = -1;
        twentyEighthSlot = -1;
        twentyNinthSlot = -1;
        thirtiethSlot = -1;
        initialized = false;
        // With debugBuild false this is Math.max(0, 9) = 9; were it true, Math.max(1, 9) would
        // still give 9.
        maxSlotCount = Math.max(!ScreenRegistry.debugBuild ? 0 : 1, 9);
    }
}

/*
 * Hands out a ConversationEntry per user while caching at most one, the entry for the session's
 * current user. currentEntry creates and loads that entry on first use and drops any other cached
 * one. entryFor returns the cached entry or builds an unloaded one without storing it, and both
 * refresh methods go through entryFor. Every method except getController and the returned callback
 * is synchronized on the cache, and those two reach it through currentEntry, so refreshes run
 * while holding the lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationCache {
    private final ServiceProvider session;
    private final CoreManager apiConfig;
    private final SessionManager2 sessionSource;
    /**
     * Keyed by user id; after currentEntry runs it holds only the current user's entry.
     */
    private Map<Long, ConversationEntry> entries = new HashMap<>();

    public ConversationCache(ServiceProvider session, CoreManager apiConfig, SessionManager2 sessionSource) {
        this.session = session;
        this.apiConfig = apiConfig;
        this.sessionSource = sessionSource;
    }

    private ConversationEntry createEntry(UserRecord user) {
        return new ConversationEntry(session, apiConfig, user);
    }

    public synchronized ConversationEntry currentEntry() {
        UserRecord user = sessionSource.getCurrentUser();
        ConversationEntry entry = entries.get(user.getUserId());

        if (entry == null) {
            entry = createEntry(user);
            // load runs before the map is touched, so if it throws, the previously cached entry
            // stays.
            entry.load();

            // Only the current user's entry is kept
            this.entries.clear();

            entries.put(user.getUserId(), entry);
        }

        return entry;
    }

    /**
     * Returns null for a null user. For any user not in the map, each call builds a new entry that
     * is neither loaded nor stored.
     */
    public synchronized ConversationEntry entryFor(UserRecord user) {
        if (user == null) {
            return null;
        } else {
            ConversationEntry entry = entries.get(user.getUserId());
            if (entry == null) {
                entry = createEntry(user);
            }

            return entry;
        }
    }

    public synchronized void refreshEntry(UserRecord user) {
        ConversationEntry entry = entryFor(user);
        if (entry != null) {
            entry.refresh();
        }
    }

    public synchronized void refreshAll() {
        List<UserRecord> users = apiConfig.getNetworkMonitor().getAllUsers();

        if (!CollectionUtils.isEmpty(users)) {
            for (UserRecord user : users) {
                ConversationEntry entry = entryFor(user);
                if (entry != null) {
                    entry.refresh(user);
                }
            }
        }
    }

    /**
     * The current user's conversations.
     */
    public ConversationEntry getController() {
        return currentEntry();
    }

    /**
     * The user sync of the startup chain: fetches the current user's conversation history.
     */
    public Callback getSyncExecutor() {
        // The current user is looked up when onDone runs, not when the callback is built.
        return new Callback() {
            @Override
            public void onDone() {
                currentEntry().refresh();
            }
        };
    }
}

package com.wellaren.entity.forum;

/**
 * One forum module's state: its loaded config and the signed-in member, if any.
 */
public final class ForumAccount {
    public final long moduleId;
    public ForumConfig config;
    public ForumUser user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.message);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversation);
    }
}

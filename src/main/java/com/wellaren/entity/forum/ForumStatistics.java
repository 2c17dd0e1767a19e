package com.wellaren.entity.forum;

/**
 * The counts a forum reports; a count it does not report stays null.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}

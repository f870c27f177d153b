/*
 * Holds a user's counters as plain values: rank and its change, points and their change, a title,
 * and the blackboard, read and interaction counts. StatsResult fills every field from a response.
 * The class enforces no rules of its own.
 */
package com.lannofen.life.me.model;

public class Stats {

    /**
     * Unset int fields read as 0, and an unset title reads as null.
     */
    private int rank;
    private int rankIncr;
    private int points;
    private String title;
    private int blackboardCount;
    private int readCount;
    private int readCountIncr;
    private int interactionCount;
    private int pointsIncr;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRankIncr() {
        return rankIncr;
    }

    public void setRankIncr(int rankIncr) {
        this.rankIncr = rankIncr;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTitle() {
        return title;
    }

    public void setBlackboardCount(int blackboardCount) {
        this.blackboardCount = blackboardCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadCountIncr() {
        return readCountIncr;
    }

    public void setReadCountIncr(int readCountIncr) {
        this.readCountIncr = readCountIncr;
    }

    public int getInteractionCount() {
        return interactionCount;
    }

    public void setInteractionCount(int interactionCount) {
        this.interactionCount = interactionCount;
    }

    public int getPointsIncr() {
        return pointsIncr;
    }

    public void setPointsIncr(int pointsIncr) {
        this.pointsIncr = pointsIncr;
    }
}

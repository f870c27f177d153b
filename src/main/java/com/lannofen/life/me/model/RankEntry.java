/*
 * Holds one row of a points ranking: position, user id, display details and points, with the
 * gender set after construction. Ordering uses the rank number, while equality and hashing use
 * only uin. Two entries for the same user are therefore equal even when their ranks differ.
 */
package com.lannofen.life.me.model;

public class RankEntry implements Comparable {

    private int rank;
    private String uin;
    private String name;
    private String avatarUrl;
    private String address;
    private String title;
    private Gender gender;
    private int points;

    public RankEntry(int rank, String uin, String name, String avatarUrl,
                     String address, String title, int points) {
        this.rank = rank;
        this.uin = uin;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.address = address;
        this.title = title;
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Compare this rank with <code>another</code>
     *
     * @param another the entry to compare with
     * @return this rank minus the rank of <code>another</code>, 1 if
     * <code>another</code> is null
     */
    public int compareRank(RankEntry another) {
        // Subtraction gives a negative, zero or positive result: rank 3 against rank 5 gives -2,
        // so lower rank numbers sort first.
        return another == null ? 1 : rank - another.rank;
    }

    public String getUin() {
        return uin;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        // Raw Comparable: another must be a RankEntry, otherwise the cast throws
        // ClassCastException.
        return compareRank((RankEntry) another);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        // An entry whose uin is null equals nothing, not even itself.
        return o != null && o instanceof RankEntry
                && uin != null && uin.equals(((RankEntry) o).uin);
    }

    public String getTitle() {
        return title;
    }

    public int getPoints() {
        return points;
    }

    public Gender getGender() {
        return gender;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: entries with the same uin hash alike.
        return uin == null ? 0 : uin.hashCode();
    }

    @Override
    public String toString() {
        return "Rank{" +
                "uin='" + uin + '\'' +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}

/*
 * Models a two-level comment thread. createRoot builds a top-level comment that owns a reply list.
 * createReply builds a reply that links back to its root and appends itself to that list. A
 * comment counts as a root only when its children list exists, so replies are always leaves and
 * only roots respond to like and unlike. Identity for equals and hashCode is the id string alone,
 * so two objects with the same id count as one comment in collections and in isLastChild.
 */
package com.lannofen.life.common.ui.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {

    private String id;
    private CommentAuthor author;
    private long timestamp;
    private String content;
    /** Name of the user a reply answers; the field keeps its stored name. */
    private String imageUrl;
    private boolean liked;
    private int likeCount;

    /**
     * Null on roots and set for every reply by createReply; isLastChild and toString read it only
     * when the comment is a leaf, which always has it set.
     */
    private Comment parent;
    /**
     * Non-null only on comments built by createRoot; isParentNode and isLeaf test its presence, so
     * it doubles as the root or reply marker.
     */
    private List<Comment> children;
    /** Like id sent with a like toggle; the field keeps its stored name. */
    private String avatarUrl;
    private String userName;

    /**
     * Private so instances come only from the two factories; id defaults to the empty string
     * because equals and hashCode call methods on it.
     */
    private Comment() {
        id = "";
    }


    public String getUserName() {
        return userName;
    }

    /**
     * Does nothing on a reply, whose list is null, so a reply passed as parent to createReply
     * records the link in one direction only.
     */
    public void addChild(Comment child) {
        if (children != null) {
            children.add(child);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * parent must be non-null. The reply is appended to the end of the parent's list, so replies
     * keep creation order and the newest becomes the last child; likes start cleared.
     */
    public static final Comment createReply(String id, CommentAuthor author, long timestamp,
                                            String content, Comment parent) {
        Comment comment = new Comment();
        comment.id = id;
        comment.author = author;
        comment.timestamp = timestamp;
        comment.content = content;
        comment.liked = false;
        comment.likeCount = 0;
        comment.parent = parent;
        parent.addChild(comment);
        return comment;
    }

    /**
     * The empty children list is what makes the comment a parent node that can take replies and
     * likes.
     */
    public static final Comment createRoot(String id, CommentAuthor author, long timestamp, String content,
                                           boolean liked, int likeCount) {
         Comment comment = new Comment();
        comment.id = id;
        comment.author = author;
        comment.timestamp = timestamp;
        comment.content = content;
        comment.liked = liked;
        comment.likeCount = likeCount;
        comment.children = new ArrayList<>();
        return comment;
    }


    public CommentAuthor getAuthor() {
        return author;
    }


    public void setLikeId(String likeId) {
        this.avatarUrl = likeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setReplyTo(String replyTo) {
        this.imageUrl = replyTo;
    }

    public String getContent() {
        return content;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Comment)) {
            return false;
        }
        Comment other = (Comment) obj;
        // Compares ids only; author, content and position in the tree are ignored.
        return id.equals(other.getId());
    }

    public void like() {
        // Has no effect on replies or when already liked, so repeated calls raise likeCount at
        // most once per like and unlike cycle.
        if (isParentNode() && !liked) {
            liked = true;
            likeCount++;
        }
    }

    public void unlike() {
        if (isParentNode() && liked) {
            liked = false;
            // Clamps at zero: a root created as liked with likeCount 0 unlikes to 0, not -1.
            likeCount = likeCount > 0 ? likeCount - 1 : 0;
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isParentNode() {
        return children != null;
    }

    public boolean isLeaf() {
        return children == null;
    }

    public boolean hasReplies() {
        return isParentNode() && children.size() > 0;
    }

    public List<Comment> getChildren() {
        return children;
    }

    /**
     * For a root, lastChild stays null and equals(null) is false, so roots return false. For a
     * reply with siblings [a, b, c], lastChild is c, and the result is true only for a comment
     * whose id equals c's id.
     */
    public boolean isLastChild() {
        Comment lastChild = null;
        if (!isParentNode()) {
            List<Comment> siblings = getParent().getChildren();
            lastChild = (siblings != null && siblings.size() > 0) ? siblings
                    .get(siblings.size() - 1) : null;
        }
        return this.equals(lastChild);
    }

    public Comment getParent() {
        return parent;
    }

    public String getLikeId() {
        return avatarUrl;
    }

    public String getId() {
        return id;
    }

    public String getReplyTo() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // Roots print their replies recursively through List.toString, while replies print only
        // the parent id, which keeps parent and child from printing each other in a loop.
        String strChildren = "null", parentId = "null";
        if (isParentNode()) {
            strChildren = children.toString();
        } else {
            parentId = parent.getId();
        }
        return "Comment(" + id + ", parentNode=" + isParentNode() + ", liked=" + liked + ", "
                + content + ", parentId=" + parentId + ", " + "children=" + strChildren + ","+"userName=" + userName + ")";
    }
}

/*
 * Maps one comment from JSON through Gson, using @SerializedName wherever a field name differs
 * from its key. The s-prefixed keys fill the three origin fields. Comment times arrive in seconds
 * and are handed out in milliseconds. Two comments count as equal when their comment ids match,
 * whatever their other fields hold.
 */
package cn.galbelor.funny.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description:评论
 */

public class Comment implements Serializable {
    @SerializedName("id")
    private long commentId;
    /**
     * This field has no annotation, so Gson reads it from the key mid.
     */
    private long mid;
    @SerializedName("mname")
    private String mName;
    private long avatar;//头像地址控制
    @SerializedName("review")
    private String content;
    /**
     * Holds the value exactly as received, which getCommentTime reads as seconds.
     */
    @SerializedName("ct")
    private long commentTime;
    @SerializedName("num")
    private int upNum;
    @SerializedName("sid")
    private long orginId;
    @SerializedName("sname")
    private String originName;
    @SerializedName("sreview")
    private String originContent;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public long getAvatar() {
        return avatar;
    }

    public void setAvatar(long avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    //返回时间毫秒
    public long getCommentTime() {
        // Converts seconds to milliseconds, so a stored 1500 comes back as 1500000. The setter
        // takes seconds, so setting a value and reading it back does not return the same number.
        return commentTime * 1000;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public long getOrginId() {
        return orginId;
    }

    public void setOrginId(long orginId) {
        this.orginId = orginId;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getOriginContent() {
        return originContent;
    }

    public void setOriginContent(String originContent) {
        this.originContent = originContent;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before any field is read.
        if (!(obj instanceof Comment)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            Comment rc = (Comment) obj;
            // Only commentId is compared, so two comments with the same id are equal even if their
            // text or counts differ.
            return this.commentId == rc.getCommentId();
        }
    }
}

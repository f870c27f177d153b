/*
 * Holds the public identity of a comment's author. The constructor sets id, nickname, avatar and
 * gender, while city and intro are optional extras set afterward and stay null until then.
 */
package com.lannofen.life.common.ui.comment;

import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;

import java.io.Serializable;

public class CommentAuthor implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String city;
    /**
     * Holds the gender despite its name; getGender returns it.
     */
    private Gender profile;
    private String intro;

    /**
     * Passes uin as id and name as nickname; the target constructor takes its arguments in the
     * order id, avatar, nickname, gender, so the avatar comes before the name.
     */
    public CommentAuthor(Profile profile) {
        this(profile.getUin(), profile.getAvatarUrl(), profile.getName(),
                profile.getGender());
    }

    public CommentAuthor(String id, String avatar, String nickname, Gender gender) {
            this.id = id;
            this.nickname = nickname;
            this.avatar = avatar;
            this.profile = gender;
    }

    public String getId() {
        return id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNickname() {
        return nickname;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getIntro() {
        return intro;
    }

    public Gender getGender() {
        return profile;
    }
}

/*
 * Remembers which comment ids the user has liked, kept as a set in memory and stored in user
 * preferences as one string with each id followed by "-". The constructor reads the string back,
 * and addID adds an id and rewrites the whole string.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;

import cn.galbelor.funny.background.AppInstances;

import java.util.HashSet;

/**
 * 点过赞的评论的记录的管理
 */
public class LikeManager {

    private final String LIKE_KEY = "likeKey";

    private SharedPreferences spref;

    private HashSet<Long> likeCommentIDs = new HashSet<>();

    public LikeManager(){
        spref = AppInstances.getUserPreference();
        loadFromDB();
    }

    private void loadFromDB(){
        String readedIDs = spref.getString(LIKE_KEY, null);
        if (readedIDs != null){
            // split drops the empty piece after the final "-", so "12-34-" yields 12 and 34.
            String[] ids = readedIDs.split("-");
            for (String id:ids){
                likeCommentIDs.add(Long.parseLong(id));
            }
        }
    }

    public void addID(long commentID){
        likeCommentIDs.add(commentID);
        saveToDB();
    }

    public boolean containID(long commentID){
        return likeCommentIDs.contains(commentID);
    }

    private void saveToDB(){
        StringBuilder stringBuilder = new StringBuilder();
        for (long id:likeCommentIDs){
            stringBuilder.append(id).append("-");
        }
        spref.edit().putString(LIKE_KEY, stringBuilder.toString()).commit();
    }

}

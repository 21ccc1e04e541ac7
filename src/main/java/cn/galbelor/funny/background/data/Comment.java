package cn.galbelor.funny.background.data;

import org.json.JSONObject;

/**
 * One comment on an article, read from the server's comment JSON. A reply also carries the
 * comment it answers (sid, sname, sreview); a plain comment has a source ID of 0.
 */
public class Comment {
    public long _id;
    public long _writerID;
    public String _writerName;
    public long _writerAvatar;
    public String _content;
    /**
     * In seconds, as the server sends "ct".
     */
    public long _publishTime;
    public int _likeCount;
    public long _sourceID;
    public String _sourceWriterName;
    public String _sourceContent;

    public Comment(JSONObject jsonObject) {
        _id = jsonObject.optLong("id");
        _writerID = jsonObject.optLong("mid");
        _writerName = jsonObject.optString("mname");
        _writerAvatar = jsonObject.optLong("avatar");
        _content = jsonObject.optString("review");
        _publishTime = jsonObject.optLong("ct");
        _likeCount = jsonObject.optInt("num");
        _sourceID = jsonObject.optLong("sid");
        _sourceWriterName = jsonObject.optString("sname");
        _sourceContent = jsonObject.optString("sreview");
    }

    /**
     * The same data as the bean that the bullet curtains show.
     */
    public cn.galbelor.funny.model.beans.Comment convertToCommentBean() {
        cn.galbelor.funny.model.beans.Comment bean = new cn.galbelor.funny.model.beans.Comment();
        bean.setCommentId(_id);
        bean.setMid(_writerID);
        bean.setmName(_writerName);
        bean.setAvatar(_writerAvatar);
        bean.setContent(_content);
        bean.setCommentTime(_publishTime);
        bean.setUpNum(_likeCount);
        bean.setOrginId(_sourceID);
        bean.setOriginName(_sourceWriterName);
        bean.setOriginContent(_sourceContent);
        return bean;
    }
}

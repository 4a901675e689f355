/*
 * A plain data holder that StrangerChatManager writes to the database and reads back with
 * getValue(Stranger.class), so it keeps a no-argument constructor and a getter and setter for each
 * field.
 */
package unnamed;

/**
 * A user of the chat as stored under "users": status 0 is free, 1 searching and 2 chatting with
 * partnerId.
 */
public class Stranger {

    private String id;
    private int status;
    private String partnerId;
    private int likeCount;

    public Stranger() {
    }

    /**
     * partnerId stays null here; it is only filled in once the user is paired.
     */
    public Stranger(String id, int status, int likeCount) {
        this.id = id;
        this.status = status;
        this.likeCount = likeCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}

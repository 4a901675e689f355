/*
 * Holds one chat message: its text, the stranger's id, flags for whether this user wrote it,
 * whether it was sent and whether it is a file, and a creation time in milliseconds. The getters
 * marked Exported read the stored time, while getCreationDate hands out the shared server
 * timestamp map instead of the field.
 */
package unnamed;

import java.util.Map;

public class ChatMessage {

    private String msg_id;
    private String stranger_id;
    private String message;
    private boolean msgOfMe = false;
    private boolean msgSent = false;
    private boolean isFile;
    private Long creationDate;

    public ChatMessage() {
        isFile = false;
        msg_id = "";
        msgOfMe = false;
        msgSent = false;
        creationDate = 0l;
        message = "";
        stranger_id = "";
    }

    /**
     * isFile is not set here, so it keeps Java's default of false.
     */
    public ChatMessage(String uid, String message) {
        this.stranger_id = uid;
        this.message = message;
        msg_id = "";
        msgOfMe = false;
        msgSent = false;
        creationDate = 0l;
    }

    public String getStranger_id() {
        return stranger_id;
    }

    public void setStranger_id(final String uid) {
        this.stranger_id = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Returns ServerTime.TIMESTAMP rather than the stored creationDate, which getCreationDateLong
     * returns.
     */
    public Map<String,String> getCreationDate() {
        return ServerTime.TIMESTAMP;
    }

    @Exported
    public String getCreationDateString() {
        // Works on epoch milliseconds with no time zone and no zero padding; for example,
        // 3,723,000 ms gives hour 1 and minute 2, so "1:2". creationDate must be non-null, since
        // it is unboxed here.
        int hour = (int)((creationDate / (1000*60*60)) % 24);
        int minute = (int)((creationDate / (1000*60)) % 60);
        return hour + ":" + minute;
    }

    @Exported
    public Long getCreationDateLong() {
        return creationDate;
    }

    public void setCreationDate(Long chatDate) {
        this.creationDate = chatDate;
    }

    @Exported
    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(final String msgID) {
        this.msg_id = msgID;
    }

    @Exported
    public boolean isMsgOfMe() {
        return msgOfMe;
    }

    public void setMsgOfMe(final boolean msgOfMe) {
        this.msgOfMe = msgOfMe;
    }

    @Exported
    public boolean isMsgSent() {
        return msgSent;
    }

    public void setMsgSent(final boolean msgSent) {
        this.msgSent = msgSent;
    }

    @Exported
    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean isFile) {
        this.isFile = isFile;
    }
}

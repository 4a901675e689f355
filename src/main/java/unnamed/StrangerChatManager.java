package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat over the realtime database. Users are stored under "users" and paired there; a pair
 * talks in "rooms/<both ids>", emptied when they are paired, which holds the messages and, under
 * each user's id, that user's typing and seen values. Every callback reaches view on the main
 * thread.
 */
public class StrangerChatManager implements LobbyView {

    private static final String LIKE = new String(Character.toChars(0x1f44d));

    private final ChatView2 view;
    private final ServiceInstance database = SharedInstance.getInstance();
    private final ServiceInstance.Reference users = database.getReference("users");

    private Stranger user;
    /**
     * The stranger of the current chat, kept after it ends so that it can still be reported.
     */
    private Stranger partner;
    private ServiceInstance.Reference room;
    private final List<Object> roomListeners = new ArrayList<>();

    private final ServiceInstance.DataListener userListener = new ServiceInstance.DataListener() {
        @Override
        public void onData(StrangerInfo data) {
            Stranger stranger = data.getValue(Stranger.class);
            if (stranger == null) return;
            user = stranger;
            // Paired, either by this client's search or by the stranger's.
            if (stranger.getStatus() == 2 && room == null) {
                enterRoom(stranger.getPartnerId());
            }
        }
    };

    private final ServiceInstance.ConnectionListener connectionListener = new ServiceInstance.ConnectionListener() {
        @Override
        public void onConnection(boolean connected) {
            view.onConnectionChanged(connected);
        }
    };

    public StrangerChatManager(ChatView2 view, Context context) {
        this.view = view;
    }

    /**
     * Signs in: stores this user, free, with its like count.
     */
    @Override
    public void signIn(int likeCount) {
        final ServiceInstance.Reference reference = users.push();
        final Stranger stranger = new Stranger(reference.getKey(), 0, likeCount);
        reference.setValue(stranger, new ServiceInstance.CompletionListener() {
            @Override
            public void onComplete(boolean done) {
                if (!done) {
                    view.showError();
                    return;
                }
                user = stranger;
                reference.addDataListener(userListener);
                database.addConnectionListener(connectionListener);
                view.onSignedIn();
            }
        });
    }

    /**
     * Searches: pairs with the first other user who is searching, or waits to be paired.
     */
    @Override
    public void search() {
        final String id = user.getId();
        users.child(id).child("status").setValue(1, null);
        users.readOnce(new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                for (StrangerInfo child : data.getChildren()) {
                    Stranger other = child.getValue(Stranger.class);
                    if (other.getStatus() == 1 && !id.equals(other.getId())) {
                        // The room of an earlier chat between the same two users starts empty.
                        roomOf(id, other.getId()).removeValue();
                        users.updateChildren(StatusMapBuilder.buildStatusMap(id, other), null);
                        return;
                    }
                }
            }
        });
    }

    private void enterRoom(final String partnerId) {
        final String id = user.getId();
        room = roomOf(id, partnerId);
        room.child(id).child("typing").setValue(0, null);
        final ServiceInstance.Reference chat = room;
        users.child(partnerId).readOnce(new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                if (room != chat || data.getValue() == null) return;
                partner = data.getValue(Stranger.class);
                view.onPaired(partner.getLikeCount());
                listenToRoom(partnerId);
            }
        });
    }

    private ServiceInstance.Reference roomOf(String id, String partnerId) {
        return database.getReference("rooms")
                .child(id.compareTo(partnerId) < 0 ? id + "_" + partnerId : partnerId + "_" + id);
    }

    private void listenToRoom(final String partnerId) {
        ServiceInstance.ChildListener messages = new ServiceInstance.ChildListener() {
            @Override
            public void onChildAdded(StrangerInfo child) {
                ChatMessage message = child.getValue(ChatMessage.class);
                message.setMsg_id(child.getKey());
                message.setMsgOfMe(user.getId().equals(message.getStranger_id()));
                view.showMessage(message);
                if (!message.isMsgOfMe() && LIKE.equals(message.getMessage())) {
                    view.onLikeReceived();
                }
            }
        };
        room.child("messages").addChildListener(messages);
        ServiceInstance.DataListener typing = new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                if (data.getValue() != null) view.onTyping(data);
            }
        };
        room.child(partnerId).child("typing").addDataListener(typing);
        ServiceInstance.DataListener seen = new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                if (data.getValue() != null) view.onSeen((String) data.getValue());
            }
        };
        room.child(partnerId).child("seen").addDataListener(seen);
        // The stranger's app removes the room when it closes.
        ServiceInstance.DataListener closed = new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                if (data.getValue() == null) {
                    leaveRoom();
                    view.onRoomClosed();
                }
            }
        };
        room.addDataListener(closed);
        // The stranger's partner id changes when the stranger leaves the chat.
        ServiceInstance.DataListener left = new ServiceInstance.DataListener() {
            @Override
            public void onData(StrangerInfo data) {
                if (!user.getId().equals(data.getValue())) {
                    leaveRoom();
                    view.onStrangerLeftChat();
                }
            }
        };
        users.child(partnerId).child("partnerId").addDataListener(left);
        roomListeners.add(messages);
        roomListeners.add(typing);
        roomListeners.add(seen);
        roomListeners.add(closed);
        roomListeners.add(left);
    }

    /**
     * Leaves the current chat, if any, and sets this user free again.
     */
    private void leaveRoom() {
        for (Object listener : roomListeners) {
            database.removeListener(listener);
        }
        roomListeners.clear();
        room = null;
        if (user != null) {
            user.setStatus(0);
            user.setPartnerId(null);
            Map<String, Object> free = new HashMap<>();
            free.put("status", 0);
            free.put("partnerId", null);
            users.child(user.getId()).updateChildren(free, null);
        }
    }

    /**
     * Sends a text; sending also sets this user's typing value back to 0.
     */
    @Override
    public void sendMessage(final String text) {
        if (room == null) return;
        room.child(user.getId()).child("typing").setValue(0, null);
        final ServiceInstance.Reference message = room.child("messages").push();
        message.setValue(new ChatMessage(user.getId(), text), new ServiceInstance.CompletionListener() {
            @Override
            public void onComplete(boolean done) {
                if (!done) return;
                view.onMessageSent(sentMessage(message.getKey()));
                if (LIKE.equals(text)) view.onLikeSent();
            }
        });
    }

    /**
     * Sends an image.
     */
    @Override
    public void sendImage(String path) {
        sendFile(path, false, "");
    }

    /**
     * Sends a voice record of the given length.
     */
    @Override
    public void sendRecord(String path, String time) {
        sendFile(path, true, time);
    }

    /**
     * The first message carries the local path and shows at once on both sides, still sending;
     * once the file is uploaded a second one carries its URL, or "error", under the first one's id.
     */
    private void sendFile(String path, boolean record, String time) {
        if (room == null) return;
        final String id = user.getId();
        final ServiceInstance.Reference messages = room.child("messages");
        final ServiceInstance.Reference first = messages.push();
        final JSONObject json = new JSONObject();
        try {
            json.put("record", record).put("sending", true).put("message_id", first.getKey())
                    .put("pathFile", path).put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        first.setValue(new ChatMessage(id, json.toString()), null);
        database.upload(path, new ServiceInstance.UploadListener() {
            @Override
            public void onUploaded(final String url) {
                try {
                    json.put("sending", false).remove("pathFile");
                    if (url == null) {
                        json.put("error", true);
                    } else {
                        json.put("url", url);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                messages.push().setValue(new ChatMessage(id, json.toString()), new ServiceInstance.CompletionListener() {
                    @Override
                    public void onComplete(boolean done) {
                        if (done && url != null) view.onMessageSent(sentMessage(first.getKey()));
                    }
                });
            }
        });
    }

    private ChatMessage sentMessage(String key) {
        ChatMessage message = new ChatMessage(user.getId(), "");
        message.setMsg_id(key);
        return message;
    }

    /**
     * Stores this user's typing value.
     */
    @Override
    public void sendTyping(int count) {
        if (room != null) room.child(user.getId()).child("typing").setValue(count, null);
    }

    /**
     * Stores the id of the last message this user has seen.
     */
    @Override
    public void sendSeen(String messageId) {
        if (room != null) room.child(user.getId()).child("seen").setValue(messageId, null);
    }

    /**
     * Stores the report under the reported stranger's id and this user's id.
     */
    @Override
    public void sendReport(ChatReport report) {
        database.getReference("reports").child(partner.getId()).child(user.getId()).push()
                .setValue(report, new ServiceInstance.CompletionListener() {
                    @Override
                    public void onComplete(boolean done) {
                        view.showReportResult(done);
                    }
                });
    }

    @Override
    public Stranger getUser() {
        return user;
    }

    @Override
    public Stranger getPartner() {
        return room == null ? null : partner;
    }

    @Override
    public boolean isConnected() {
        return database.isOnline();
    }

    /**
     * Leaves the chat.
     */
    @Override
    public void leaveChat() {
        leaveRoom();
    }

    /**
     * Leaves the chat and searches for another stranger.
     */
    @Override
    public void searchAgain() {
        leaveRoom();
        search();
    }

    /**
     * Gives the chat up, as when the connection is lost: leaves it and stays free.
     */
    @Override
    public void giveUpChat() {
        leaveRoom();
    }

    /**
     * Stops: no more events, the room is removed for the stranger and this user is signed out.
     */
    @Override
    public void stop() {
        database.removeListener(userListener);
        database.removeConnectionListener(connectionListener);
        if (room != null) room.removeValue();
        leaveRoom();
        if (user != null) users.child(user.getId()).removeValue();
        user = null;
    }
}

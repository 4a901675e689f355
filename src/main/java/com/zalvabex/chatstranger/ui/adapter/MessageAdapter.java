/*
 * Shows a chat conversation in a RecyclerView, drawing each entry in the messages list as a left
 * or right text bubble, a left or right file bubble, a greeting row or an ad row, with one extra
 * typing-indicator row at the end. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. While binding, rows past seenPosition are
 * reported through seenListener, and only the row at highlightedPosition shows its seen marker.
 * Taps on text bubbles toggle one shared selected row through selectItem, and a long press opens a
 * copy-or-select menu.
 */
package com.zalvabex.chatstranger.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.adapter.holder.ViewHolderLeftFile;
import com.zalvabex.chatstranger.ui.adapter.holder.ViewHolderRightFile;
import com.zalvabex.chatstranger.ui.adapter.holder.ViewHolderSayHello;
import com.zalvabex.chatstranger.ui.adapter.holder.ViewHolderTyping;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;
import com.zalvabex.chatstranger.view.elayout.MyLayout;

import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatMessage;
import unnamed.DialogFactory;
import unnamed.ItemViewHolder;
import unnamed.Utils;
import unnamed.ValueListener;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding rows;
     * the greeting row uses 0.
     */
    private static final int TYPE_ITEM_LEFT = 1;
    public static final int TYPE_ITEM_RIGHT = 2;
    private static final int TYPE_ITEM_LEFT_FILE = 3;
    private static final int TYPE_ITEM_RIGHT_FILE = 4;
    private static final int TYPE_ITEM_TYPING = 5;
    private static final int TYPE_SAY_HELLO = 0;
    private static final int TYPE_ADS = 6;

    /**
     * -1 means no bubble is selected; selectedPosition returns to it when the selected bubble is
     * tapped again.
     */
    private final int defaultPosition = -1;
    private int selectedPosition = defaultPosition;
    /**
     * These public fields are only read while binding, and resetPositions is the only place in
     * this class that writes the three positions.
     */
    public int highlightedPosition = 0;
    public int lastPosition = 0;
    public int seenPosition = 0;
    public boolean typing = false;

    private Context context;
    /**
     * Entries that are not ChatMessage instances are treated as ads by getItemViewType.
     */
    private List<Object> messages;
    private RecyclerView recyclerView;
    private MaterialDialog dialog;
    private ValueListener seenListener;
    private LayoutInflater inflater;
    private int maxBubbleWidth = 0;
    private int maxBubbleHeight = 0;

    /**
     * The inflater is built once from the context and reused for every row; the bubble limits are
     * handed to holders as they are created.
     */
    public MessageAdapter(RecyclerView recyclerView, List<Object> messages, Context context,
                          int maxBubbleWidth, int maxBubbleHeight, ValueListener seenListener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        this.seenListener = seenListener;
        this.maxBubbleWidth = maxBubbleWidth;
        this.maxBubbleHeight = maxBubbleHeight;
    }

    public void resetPositions() {
        lastPosition = 0;
        highlightedPosition = 0;
        seenPosition = 0;
    }

    /**
     * Only holders created after this call get the new limits, because the limits are read in
     * onCreateViewHolder and the right-bubble constructor, not at bind time.
     */
    public void setBubbleSize(int width, int height) {
        maxBubbleWidth = width;
        maxBubbleHeight = height;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM_LEFT: {
                View v1 = inflater.inflate(R.layout.item_message_left, parent, false);
                viewHolder = new ViewLeftHolder(v1);
                break;
            }
            case TYPE_ITEM_RIGHT: {
                View v2 = inflater.inflate(R.layout.item_message_right, parent, false);
                viewHolder = new ViewRightHolder(v2);
                break;
            }
            case TYPE_ITEM_LEFT_FILE: {
                View v3 = inflater.inflate(R.layout.item_message_left_file, parent, false);
                viewHolder = new ViewHolderLeftFile(v3);
                break;
            }
            case TYPE_ITEM_RIGHT_FILE: {
                View v4 = inflater.inflate(R.layout.item_message_right_file, parent, false);
                viewHolder = new ViewHolderRightFile(v4, maxBubbleWidth, maxBubbleHeight);
                break;
            }
            case TYPE_ITEM_TYPING: {
                View v = inflater.inflate(R.layout.item_typing, parent, false);
                viewHolder = new ViewHolderTyping(v);
                break;
            }
            case TYPE_SAY_HELLO: {
                View v = inflater.inflate(R.layout.item_say_hello, parent, false);
                viewHolder = new ViewHolderSayHello(v, maxBubbleWidth, maxBubbleHeight);
                break;
            }

            // Ad rows get a holder but no case in onBindViewHolder, so nothing is written into
            // them while binding.
            case TYPE_ADS: {
                View v5 = inflater.inflate(R.layout.item_ad, parent, false);
                viewHolder = new ItemViewHolder(v5);
                break;
            }
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's view type, which matches getItemViewType for the same position,
     * so each cast below fits its case.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_SAY_HELLO: {
                ViewHolderSayHello viewHolder = (ViewHolderSayHello) holder;
                String message = ((ChatMessage) messages.get(position)).getMessage();
                viewHolder.setMessage(message);
                break;
            }
            case TYPE_ITEM_LEFT: {
                ViewLeftHolder viewHolder = (ViewLeftHolder) holder;
                ChatMessage currentMessage = (ChatMessage) messages.get(position);
                viewHolder.bind(position, currentMessage);
                break;
            }

            case TYPE_ITEM_RIGHT: {
                final ViewRightHolder viewHolder = (ViewRightHolder) holder;
                ChatMessage currentMessage = (ChatMessage) messages.get(position);
                viewHolder.bind(position, currentMessage);

                // Right bubbles show a sent tick once isMsgSent() is true and a sending tick
                // before that.
                if(currentMessage.isMsgSent()){
                    viewHolder.ivTick.setImageResource(R.drawable.ic_tick_sent);
                }else{
                    viewHolder.ivTick.setImageResource(R.drawable.ic_tick_sending);
                }

                break;
            }

            case TYPE_ITEM_LEFT_FILE: {
                final ViewHolderLeftFile viewHolder = (ViewHolderLeftFile) holder;
                ChatMessage currentMessage = (ChatMessage) messages.get(position);
                String message = currentMessage.getMessage();
                // The seen marker is visible only on the row whose position equals
                // highlightedPosition.
                viewHolder.bind(message, highlightedPosition == position ? View.VISIBLE : View.GONE);

                // Only rows beyond seenPosition are reported; with seenPosition 4, binding rows 0
                // to 4 reports nothing and binding row 5 reports it.
                if(position > seenPosition) {
                    seenListener.onValue(currentMessage.getMsg_id(), position);
                }
                break;
            }

            case TYPE_ITEM_RIGHT_FILE: {
                final ViewHolderRightFile viewHolder = (ViewHolderRightFile) holder;
                ChatMessage currentMessage = (ChatMessage) messages.get(position);
                try {
                    // The message text of a right file bubble is a JSON object holding "pathFile"
                    // and "time".
                    JSONObject jsonObj = new JSONObject(currentMessage.getMessage());
                    String uri = jsonObj.getString("pathFile");
                    String total = jsonObj.getString("time");

                    viewHolder.bind(uri, total, highlightedPosition == position ? View.VISIBLE : View.GONE, currentMessage.isMsgSent());

                    if (position > seenPosition) {
                        seenListener.onValue(currentMessage.getMsg_id(), position);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            // The typing row stays in the list and is shown or hidden by the typing flag.
            case TYPE_ITEM_TYPING: {
                final ViewHolderTyping viewHolder = (ViewHolderTyping) holder;
                viewHolder.setTypingVisible(typing);
                break;
            }

        }
    }

    /**
     * Position messages.size() is the extra slot added by getItemCount, so it always gets the
     * typing type; with 3 messages, position 3 is the typing row.
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        if (messages.size() == position) {
            type = TYPE_ITEM_TYPING;
        }
        else {
            Object o = messages.get(position);
            if (o instanceof  ChatMessage) {
                ChatMessage message = (ChatMessage) o;
                // Messages whose stranger id is "0" are drawn as the greeting row, whoever sent
                // them.
                if(message.getStranger_id().equals(String.valueOf(0))) {
                    type = TYPE_SAY_HELLO;
                }
                else {
                    // Own messages go to the right and the stranger's to the left, and each side
                    // has separate file and text types.
                    type = message.isMsgOfMe() ? (message.isFile() ? TYPE_ITEM_RIGHT_FILE : TYPE_ITEM_RIGHT)
                            : (message.isFile() ? TYPE_ITEM_LEFT_FILE : TYPE_ITEM_LEFT);
                }
            }
            else {
                type = TYPE_ADS;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the trailing typing row.
        return messages.size() + 1;
    }

    /**
     * Holder for the stranger's text bubbles; a tap toggles selection and a long press opens the
     * message menu.
     */
    class ViewLeftHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.tvMsg)
        CustomTextView tvMsg;
        @BindView(R.id.tvTime)
        CustomTextView tvTime;
        @BindView(R.id.chatMessageView)
        ChatMessageView chatMessageView;
        @BindView(R.id.myLayout)
        MyLayout myLayout;
        @BindView(R.id.ivSeen)
        CircleImageView ivSeen;

        /**
         * Adapter position saved at bind time so the click handlers know which row was touched.
         */
        private int position;

        ViewLeftHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            chatMessageView.setOnClickListener(this);
            chatMessageView.setOnLongClickListener(this);
        }

        /**
         * Fills text and time, reports the row as seen when it lies beyond seenPosition, and
         * restores this row's selection look.
         */
        void bind(int position, ChatMessage message){
            this.position = position;
            tvMsg.setText(Utils.formatMessage(message.getMessage()));
            tvTime.setText(Utils.formatTime(message.getCreationDateLong()));

            if(position > seenPosition){
                seenListener.onValue(message.getMsg_id(), position);
            }

            updateSelection(position, chatMessageView, myLayout, ivSeen);
        }

        @Override
        public void onClick(View v) {
            selectItem(myLayout, chatMessageView, position);
        }

        /**
         * Returning true consumes the long press, so the bubble's click listener does not also
         * fire.
         */
        @Override
        public boolean onLongClick(View v) {
            showMessageMenu(tvMsg.getText().toString(), chatMessageView);
            return true;
        }
    }

    /**
     * Holder for the user's own text bubbles, with the same tap and long-press behaviour as the
     * left holder plus a send-state tick.
     */
    class ViewRightHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.chatMessageView)
        ChatMessageView chatMessageView;
        @BindView(R.id.tvTime) CustomTextView tvTime;
        @BindView(R.id.tvMsg) CustomTextView tvMsg;
        @BindView(R.id.myLayout) MyLayout myLayout;
        @BindView(R.id.ivSeen) CircleImageView ivSeen;
        @BindView(R.id.ivTick) ImageView ivTick;

        private int position;

        /**
         * The bubble limits are applied once here, so rebinding a recycled holder keeps the values
         * that were current when it was created.
         */
        ViewRightHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            chatMessageView.setOnClickListener(this);
            chatMessageView.setOnLongClickListener(this);
            try {
                chatMessageView.a(maxBubbleWidth, maxBubbleHeight);
            }
            catch (Exception e) {
                // keep the default bubble size if it cannot be applied
            }
        }

        void bind(int position, ChatMessage message){
            this.position = position;
            tvMsg.setText(Utils.formatMessage(message.getMessage()));
            tvTime.setText(Utils.formatTime(message.getCreationDateLong()));

            if(position > seenPosition){
                seenListener.onValue(message.getMsg_id(), position);
            }

            updateSelection(position, chatMessageView, myLayout, ivSeen);
        }

        @Override
        public void onClick(View v) {
            selectItem(myLayout, chatMessageView, position);
        }

        @Override
        public boolean onLongClick(View v) {
            showMessageMenu(tvMsg.getText().toString(), chatMessageView);
            return true;
        }
    }

    /**
     * Keeps at most one bubble selected. Selecting 5 while 2 is selected collapses row 2, expands
     * row 5 and stores 5; tapping 5 again collapses it and resets the selection to -1.
     */
    private void selectItem(MyLayout myLayout, ChatMessageView chatMessageView, int position){
        // Returns null when the previously selected row is off screen or nothing is selected, and
        // then only the stored position changes.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if(viewHolder != null){
            if(viewHolder instanceof ViewLeftHolder){
                ((ViewLeftHolder) viewHolder).chatMessageView.setSelect(false);
                ((ViewLeftHolder) viewHolder).myLayout.collapse();
            }else if(viewHolder instanceof ViewRightHolder){
                ((ViewRightHolder) viewHolder).chatMessageView.setSelect(false);
                ((ViewRightHolder) viewHolder).myLayout.collapse();
            }
        }

        // Tapping the selected bubble again has already collapsed it above, so only the stored
        // position is cleared.
        if(position == selectedPosition){
            selectedPosition = defaultPosition;
        }else{
            chatMessageView.setSelect(true);
            myLayout.expand();
            selectedPosition = position;
        }
    }

    /**
     * Called on every bind so a recycled holder shows the state of its current row rather than the
     * row it last displayed.
     */
    private void updateSelection(int position, ChatMessageView chatMessageView, MyLayout myLayout, ImageView ivSeen){
        if(position == selectedPosition){
            chatMessageView.setSelect(true);
            myLayout.expand(false);
        }else{
            chatMessageView.setSelect(false);
            myLayout.collapse(false);
        }

        ivSeen.setVisibility(highlightedPosition == position ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog field is replaced on each long press, so it refers only to the latest menu.
     */
    private void showMessageMenu(final String message, final View view){
        // built for each long click so the menu acts on the pressed message
        dialog = DialogFactory.createChoiceDialog(context, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence s) {
                // The first choice copies the bubble's text to the clipboard under the "message"
                // string label.
                switch (position){
                    case 0:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(context.getString(R.string.message), message);
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 1:
                        // The second choice simulates a tap on the bubble, which runs selectItem
                        // and toggles its selection.
                        view.performClick();
                        break;
                }
            }
        });
        dialog.show();
    }

}

/*
 * Shows chat messages in a RecyclerView, one inflated row per message. Each row holds both a sent
 * and a received bubble. At bind time the adapter compares the message's sender with
 * StartChatActivity.android_id and shows only the matching bubble with the message text. The
 * adapter keeps the list reference it was given, so row count and contents follow that list.
 */
package com.jalbemex.randomchatfree.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbemex.randomchatfree.Model.ChatModel;
import com.jalbemex.randomchatfree.R;
import com.jalbemex.randomchatfree.StartChatActivity;

import java.util.ArrayList;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.MyHelper> {

    Context context;
    ArrayList<ChatModel> list;

    public ChatRoomAdapter(Context context, ArrayList<ChatModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MyHelper(LayoutInflater.from(context).inflate(R.layout.chat_room_ui_design,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHelper holder, int position) {
            ChatModel obj = list.get(position);
            String sender = obj.getSender();
            String message = obj.getMessage();

            // Rows are recycled, so both bubbles start hidden before one is chosen for this
            // message.
            holder.receive_layout.setVisibility(View.GONE);
            holder.send_layout.setVisibility(View.GONE);

        // Sender must be non-null, or equals throws. A sender equal to this device's id shows the
        // sent bubble; any other value, including an empty string, shows the received one.
        if (sender.equals(StartChatActivity.android_id)) {

            holder.receive_layout.setVisibility(View.GONE);
            holder.send_layout.setVisibility(View.VISIBLE);
            holder.send_message.setText(message);

        }

        else {

            holder.receive_layout.setVisibility(View.VISIBLE);
            holder.send_layout.setVisibility(View.GONE);
            holder.receive_message.setText(message);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyHelper extends RecyclerView.ViewHolder {

        ImageView receive_image,send_image;
        TextView receive_message,send_message;
        LinearLayout send_layout,receive_layout;
        /**
         * Looks up both bubble layouts and their text and image views once per row, so binding
         * only toggles visibility and sets text.
         */
        public MyHelper(@NonNull View itemView) {
            super(itemView);

            receive_layout = itemView.findViewById(R.id.receiver_layout);
            send_layout = itemView.findViewById(R.id.sender_layout);

            receive_message = itemView.findViewById(R.id.receive_message);
            receive_image = itemView.findViewById(R.id.receive_image);

            send_message = itemView.findViewById(R.id.send_message);
            send_image = itemView.findViewById(R.id.send_image);

        }
    }
}

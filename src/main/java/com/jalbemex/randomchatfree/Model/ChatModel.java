/*
 * A chat message as stored under a chat node: sender and receiver device ids and the text. It is
 * built by the no-argument constructor and setters, and its stored key is spelled reciever.
 */
package com.jalbemex.randomchatfree.Model;

public class ChatModel {
    String sender, reciever, message;

    public ChatModel() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReciever() {
        return reciever;
    }

    public void setReciever(String reciever) {
        this.reciever = reciever;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

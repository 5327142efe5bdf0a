/*
 * Holds a chat message's date string, sender id and text, and turns the date string into a UTC
 * Date on demand.
 */
package com.pririlor.hlook.entities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ChatMessage {

    String messageDate;
    String senderId;
    String text;

    public ChatMessage() {
    }

    public ChatMessage(String date, String senderId, String text) {
        this.messageDate = date;
        this.senderId = senderId;
        this.text = text;
    }

    public String getMessageDate() {
        return messageDate;
    }

    /**
     * Reads fixed character ranges: year 0–4, month 5–7, day 8–10, hour 11–13, minute 14–16,
     * second 17–19, skipping one separator between each, so the string must follow a
     * yyyy-MM-dd?HH:mm:ss shape. A shorter string throws StringIndexOutOfBoundsException, and a
     * non-digit field throws NumberFormatException.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, Integer.parseInt(messageDate.substring(0, 4)));
        // Calendar months count from zero, so a month field of "03" is stored as 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(messageDate.substring(5, 7)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(messageDate.substring(8, 10)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(messageDate.substring(11, 13)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(messageDate.substring(14, 16)));
        calendar.set(Calendar.SECOND, Integer.parseInt(messageDate.substring(17, 19)));
        // The calendar starts at the current instant, so milliseconds are cleared to keep the
        // result whole seconds.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

}

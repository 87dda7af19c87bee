/*
 * A mutable holder of one chat's fields. The constructor sets the identity, the creation time and
 * the status; everything else is filled in through setters and starts at the Java defaults (null,
 * 0, false). The setters accept any value without checks. canShowQueueLayout and canShowQueue read
 * the status, queue position and queue times to decide what the waiting screen shows.
 */
package com.zoho.livechat.android.models;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * One chat (conversation) as the chat screen and the local store read and write it.
 *
 * <p>Status values, as ChatFragment branches on them:
 * <ul>
 *   <li>1 {@link #STATUS_WAITING}: the question went out; the chat waits for an operator (queue shown).</li>
 *   <li>2 {@link #STATUS_OPEN}: an attender (operator or bot) has joined; messages go straight to the chat.</li>
 *   <li>3 {@link #STATUS_MISSED}: no one picked the chat up; it is over (may be reopened).</li>
 *   <li>4 {@link #STATUS_CLOSED}: the chat ended (or was deleted on the server); input closed, transcript can be mailed.</li>
 *   <li>5 {@link #STATUS_TRIGGERED}: a question and department are set and the chat is being started
 *       (also the state a triggered chat moves to once the visitor answers); it is queued like 1.</li>
 *   <li>6 {@link #STATUS_PROACTIVE}: a proactive/triggered chat that still waits for the visitor's first
 *       question (no question, no department yet).</li>
 *   <li>7 {@link #STATUS_FORM}: the pre-chat form (conversation flow) runs before the chat is started; also a
 *       proactive chat (an operator wrote first, preference "proactive_chid") until the visitor answers.</li>
 * </ul>
 */
public class SalesIQChat {

    /**
     * Plain ints that match the stored number. VisitorChat.statusOf maps them to names and any
     * other value to UNKNOWN.
     */
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_OPEN = 2;
    public static final int STATUS_MISSED = 3;
    public static final int STATUS_CLOSED = 4;
    public static final int STATUS_TRIGGERED = 5;
    public static final int STATUS_PROACTIVE = 6;
    public static final int STATUS_FORM = 7;

    /**
     * ConversationsRepository.getChatByConversationId looks chats up by this value, and
     * clearConversationsExcept keeps a chat when it is listed.
     */
    private String convID;
    /**
     * VisitorChat.from, the event handling in WmsUtil and
     * ConversationsRepository.clearConversationsExcept all skip a chat whose chid is null.
     */
    private String chid;
    /**
     * One of the ids clearConversationsExcept matches against; it is also passed along when a
     * conversation is deleted.
     */
    private String visitorid;
    private String visitid;
    private String rchatid;
    private String pkid;
    private long time;
    /**
     * Not checked against the STATUS_ constants. An out-of-range value fails both queue checks and
     * maps to UNKNOWN.
     */
    private int status;
    private String deptid;
    private String departmentName;
    private String question;
    private String draft;
    private String attenderid;
    private String attenderName;
    private String attenderEmail;
    private String attenderImgkey;
    /**
     * Exposed to the host as VisitorChat.isBotAttender.
     */
    private boolean botAttender;
    private boolean triggeredChat;
    private boolean topSyncCompleted;
    /**
     * The default 0 means no known position, so no queue banner is shown.
     */
    private int queuePosition;
    private long queueStartTime;
    private long queueEndTime;
    private long timerStartTime;
    private long timerEndTime;
    private long waitingTimerStartTime;
    private long lastmsgtime;
    private Message lastMessage;

    /**
     * @param convID    conversation id (the id the app knows the conversation by)
     * @param chid      chat id ("temp_chid" until the server gives one)
     * @param visitorid the server's id of the visitor in this chat, null until the chat is started
     * @param time      creation time in milliseconds
     * @param status    one of the STATUS_ values
     */
    public SalesIQChat(String convID, String chid, String visitorid, long time, int status) {
        // Every other field keeps its Java default, so a new chat has no department, no attender
        // and no queue.
        this.convID = convID;
        this.chid = chid;
        this.visitorid = visitorid;
        this.time = time;
        this.status = status;
    }

    /** A queue is counted down: the chat waits (1 or 5) and has a position with its start and per-position times. */
    public boolean canShowQueue() {
        // Example: status 5, position 2, start time 0 and 60 s per position shows the banner
        // (canShowQueueLayout is true) but no countdown (this returns false) until both times are
        // positive.
        return canShowQueueLayout() && queueStartTime > 0L && queueEndTime > 0L;
    }

    /** The queue banner is shown: the chat waits for an operator (status 1 or 5) at a known position. */
    public boolean canShowQueueLayout() {
        // A chat that is attended (2) or proactive (6) never shows the banner, even with a stale
        // positive position.
        return (status == STATUS_WAITING || status == STATUS_TRIGGERED) && queuePosition > 0;
    }

    public String getConvID() { return convID; }
    public void setConvID(String convID) { this.convID = convID; }

    /**
     * WmsUtil sends the refresh broadcast keyed on this value, and ConversationsRepository records
     * it as joined.
     */
    public String getChid() { return chid; }
    public void setChid(String chid) { this.chid = chid; }

    public String getVisitorid() { return visitorid; }
    public void setVisitorid(String visitorid) { this.visitorid = visitorid; }

    public String getVisitid() { return visitid; }
    public void setVisitid(String visitid) { this.visitid = visitid; }

    public String getRchatid() { return rchatid; }
    public void setRchatid(String rchatid) { this.rchatid = rchatid; }

    public String getPkid() { return pkid; }
    public void setPkid(String pkid) { this.pkid = pkid; }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    public int getStatus() { return status; }
    /**
     * Any int is accepted. Setting 2 hides the queue banner at once, since both queue checks read
     * the status.
     */
    public void setStatus(int status) { this.status = status; }

    public String getDeptid() { return deptid; }
    public void setDeptid(String deptid) { this.deptid = deptid; }

    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }

    public String getAttenderid() { return attenderid; }
    public void setAttenderid(String attenderid) { this.attenderid = attenderid; }

    public String getAttenderName() { return attenderName; }
    public void setAttenderName(String attenderName) { this.attenderName = attenderName; }

    public String getAttenderEmail() { return attenderEmail; }
    public void setAttenderEmail(String attenderEmail) { this.attenderEmail = attenderEmail; }

    public String getAttenderImgkey() { return attenderImgkey; }
    public void setAttenderImgkey(String attenderImgkey) { this.attenderImgkey = attenderImgkey; }

    public boolean isBotAttender() { return botAttender; }
    public void setBotAttender(boolean botAttender) { this.botAttender = botAttender; }

    public boolean isTriggeredChat() { return triggeredChat; }
    public void setTriggeredChat(boolean triggeredChat) { this.triggeredChat = triggeredChat; }

    public boolean isTopSyncCompleted() { return topSyncCompleted; }
    public void setTopSyncCompleted(boolean topSyncCompleted) { this.topSyncCompleted = topSyncCompleted; }

    public int getQueuePosition() { return queuePosition; }
    /**
     * A value of 0 or less hides the banner.
     */
    public void setQueuePosition(int queuePosition) { this.queuePosition = queuePosition; }

    /** Queue start, in seconds (as LiveChatUtil.getTimeRemaining takes it). */
    public long getQueueStartTime() { return queueStartTime; }
    /**
     * A value of 0 turns off the countdown in canShowQueue.
     */
    public void setQueueStartTime(long queueStartTime) { this.queueStartTime = queueStartTime; }

    /** Seconds of waiting per queue position. */
    public long getQueueEndTime() { return queueEndTime; }
    /**
     * A value of 0 turns off the countdown as well.
     */
    public void setQueueEndTime(long queueEndTime) { this.queueEndTime = queueEndTime; }

    public long getTimerStartTime() { return timerStartTime; }
    public void setTimerStartTime(long timerStartTime) { this.timerStartTime = timerStartTime; }

    public long getTimerEndTime() { return timerEndTime; }
    public void setTimerEndTime(long timerEndTime) { this.timerEndTime = timerEndTime; }

    public long getWaitingTimerStartTime() { return waitingTimerStartTime; }
    public void setWaitingTimerStartTime(long waitingTimerStartTime) { this.waitingTimerStartTime = waitingTimerStartTime; }

    public long getLastmsgtime() { return lastmsgtime; }
    public void setLastmsgtime(long lastmsgtime) { this.lastmsgtime = lastmsgtime; }

    /** The newest message of the chat, set by the conversation list; not stored in the conversations table. */
    public Message getLastMessage() { return lastMessage; }
    /**
     * VisitorChat.from reads only this message's content.
     */
    public void setLastMessage(Message lastMessage) { this.lastMessage = lastMessage; }
}

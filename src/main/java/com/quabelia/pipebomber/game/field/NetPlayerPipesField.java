/*
 * Stands in for the remote player. The local field's events reach it through the onOpp* handlers
 * and leave as colon-separated text messages on the current MNSession, while messages received
 * from the session are parsed and replayed to the local field through the sendToOpp* methods. Each
 * message carries a player index right after its command, and an incoming message is handled only
 * when that index equals this field's playerIndex. Bad numbers or missing fields drop the message
 * silently.
 */
package com.quabelia.pipebomber.game.field;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.pipebomber.game.GameStats;

public class NetPlayerPipesField extends AbstractPipesField {
    
    private static final String COMMON_NET_MESSAGE_SEPARATOR=":";

    private static final String NETWORK_END_STAT_CMD="endStat";
    private static final String NETWORK_BOMB_BANG_CMD="bombBang";
    private static final String NETWORK_BOMB_PUSH_CMD="bombPush";
    /**
     * Sent in place of a remaining time to mark a newly set bomb rather than an active push.
     */
    private static final String INNACTIVE_BOMB_TIME="-1";
    private static final int INNACTIVE_BOMB_TIME_VALUE=-1;

    // размер буфера сообщения
    private static final int CAPACITY=40;

    /**
     * A single builder reused for every outgoing message.
     */
    private StringBuilder message =new StringBuilder(CAPACITY);

    public void mnSessionGameMessageReceived(String message, MNUserInfo sender) {
        if(message.startsWith(NETWORK_BOMB_BANG_CMD)) {
            // Format is bombBang:index:pipe:bombType:newBombType, so bombBang:1:3:2:4 means pipe
            // 3, bomb type 2 and next type 4 for index 1.
            String[] params=message.split(COMMON_NET_MESSAGE_SEPARATOR);

            try {
                int myIndex=Integer.parseInt(params[1]);

                if(myIndex==this.playerIndex) {
                    int pipeNo=Integer.parseInt(params[2]);
                    int bombType=Integer.parseInt(params[3]);
                    int newBombType=Integer.parseInt(params[4]);

                    sendToOppMyBombBang(pipeNo,bombType,newBombType);
                }
            } catch(NumberFormatException e) {}
            catch(ArrayIndexOutOfBoundsException e) {}
        } else if(message.startsWith(NETWORK_BOMB_PUSH_CMD)) {
            String[] params=message.split(COMMON_NET_MESSAGE_SEPARATOR);

            try {
                int myIndex=Integer.parseInt(params[1]);

                if(myIndex==this.playerIndex) {
                    int pipeNo=Integer.parseInt(params[2]);
                    int bombType=Integer.parseInt(params[3]);
                    int timeRemain=Integer.parseInt(params[4]);

                    // A remaining time of -1 marks a new inactive bomb, so it becomes
                    // onOppSetNewBomb on the local side.
                    if(timeRemain!=INNACTIVE_BOMB_TIME_VALUE) {
                        sendToOppPushActiveBomb(pipeNo,bombType,timeRemain);
                    } else {
                        sendToOppSetNewBomb(pipeNo,bombType);
                    }
                }
            } catch(NumberFormatException e) {
            } catch(ArrayIndexOutOfBoundsException e) {
            }
        } else if(message.startsWith(NETWORK_END_STAT_CMD)) {
            String[] params=message.split(COMMON_NET_MESSAGE_SEPARATOR);

            try {
                int myIndex=Integer.parseInt(params[1]);
                
                if(myIndex==this.playerIndex) {
                    // Takes the remote side's stats from the text and recomputes the score, then
                    // hands this proxy's stats to the local field's onOppPostStat.
                    this.gameStat.setOppSideStatsByString(params[2]);
                    this.gameStat.updateScore();
                    
                    sendToOppMyStat();
                }
            } catch(NumberFormatException e) {}
            catch(ArrayIndexOutOfBoundsException e) {}
        }
    }

    @Override
    public void onOppBombBang(int oppId, int pipeNo, int bombType, int newBombType) {
        // With no session, the event is dropped unsent.
        final MNSession session=MNDirect.getSession();
        
        if(session!=null) {
            // delete(0, CAPACITY) removes up to CAPACITY characters of the previous message before
            // the new one is built.
            this.message.delete(0,CAPACITY);
            this.message.append(NETWORK_BOMB_BANG_CMD);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            // Writes the local opponent's playerIndex; the receiving side compares it with its own
            // field's playerIndex.
            this.message.append(this.getOpponent().playerIndex);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(pipeNo);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(bombType);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(newBombType);

            session.sendGameMessage(this.message.toString());
        }
    }

    @Override
    public void onOppPushActiveBomb(int oppId, int pipeNo, int bombType, int timeRemain) {
        final MNSession session=MNDirect.getSession();
        
        if(session!=null) {
            this.message.delete(0,CAPACITY);
            this.message.append(NETWORK_BOMB_PUSH_CMD);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(this.getOpponent().playerIndex);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(pipeNo);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(bombType);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(timeRemain);
            
            session.sendGameMessage(this.message.toString());
        }
    }

    @Override
    public void onOppSetNewBomb(int oppId, int pipeNo, int bombType) {
        final MNSession session=MNDirect.getSession();
        
        if(session!=null) {
            this.message.delete(0, CAPACITY);
            this.message.append(NETWORK_BOMB_PUSH_CMD);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(this.getOpponent().playerIndex);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(pipeNo);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(bombType);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            // Same bombPush command as an active push, with -1 in the time slot.
            this.message.append(INNACTIVE_BOMB_TIME);

            session.sendGameMessage(this.message.toString());
        }
    }

    @Override
    public void onOppPostStat(int oppId, GameStats oppStats) {
        final MNSession session=MNDirect.getSession();
        
        if(session!=null) {
            this.message.delete(0, CAPACITY);
            this.message.append(NETWORK_END_STAT_CMD);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            this.message.append(this.getOpponent().playerIndex);
            this.message.append(COMMON_NET_MESSAGE_SEPARATOR);
            // Sends the stats as text, then calls lockUpdateMyStat on those same stats before
            // their own score is posted.
            this.message.append(oppStats.getMyStatString());
            
            session.sendGameMessage(this.message.toString());
            
            oppStats.lockUpdateMyStat();
            
            MNDirect.postGameScore(oppStats.getMyScore());
        }
    }
}

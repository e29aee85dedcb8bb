/*
 * Carries an ApprovalData payload as a chat message whose content is the payload's Gson JSON.
 * buildForSend makes outgoing messages, and getSendContent wraps content between a fixed start and
 * end marker before encrypting it through Security. parseFromNet accepts received content only
 * when it has those same markers, and strips them. parseFromDB reloads stored rows of display type
 * 8. The markers in getSendContent and parseFromNet must match exactly.
 */
package com.brivazo.tt.imservice.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.Security;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.ui.entity.ApprovalData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ApprovalMessage extends MessageEntity implements Serializable {

    private static final String TAG = "ApprovalMessage";


    public ApprovalMessage(){
        msgId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
    }

    /**
     * Copies every field of the base message, so parsed messages keep its id, msgId, session key
     * and timestamps.
     */
    private  ApprovalMessage(MessageEntity baseMessage){
        id = baseMessage.getId();
        msgId  = baseMessage.getMsgId() ;
        fromId = baseMessage.getFromId();
        toId = baseMessage.getToId();
        sessionKey = baseMessage.getSessionKey();
        content = baseMessage.getContent();
        msgType = baseMessage.getMsgType();
        displayType = baseMessage.getDisplayType();
        status = baseMessage.getStatus();
        created = baseMessage.getCreated();
        updated = baseMessage.getUpdated();
    }

    public static ApprovalMessage parseFromNet(MessageEntity baseMessage){
        String strContent = baseMessage.getContent();
        if(!(strContent.startsWith("[^%(*$$$@&#^@{") && strContent.endsWith(":}^%(*@$$&#^@]"))){
            throw new RuntimeException("no approval type,cause by [start,end] is wrong!");
        }
        ApprovalMessage brivazoMsg = new ApprovalMessage(baseMessage);
        strContent = strContent.substring("[^%(*$$$@&#^@{".length());
        // Takes the first end marker after the prefix has been cut off. For example, start marker
        // + {"k":1} + end marker leaves {"k":1} as content.
        int end = strContent.indexOf(":}^%(*@$$&#^@]");
        strContent = strContent.substring(0,end);
        brivazoMsg.setContent(strContent);
        Log.e(TAG,"parseFromNet().content=="+strContent);
        // Display type 8 is the value parseFromDB later requires.
        brivazoMsg.setStatus(3); // 收到的消息状态
        brivazoMsg.setDisplayType(8);
        return brivazoMsg;
    }


    /**DB->brivazoMsg*/
    public static ApprovalMessage parseFromDB(MessageEntity baseMessage){
        // Content is copied without stripping markers, since both parseFromNet and buildForSend
        // store it unwrapped.
        if(baseMessage.getDisplayType() != 8){
            throw  new RuntimeException("#ApprovalMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
        }
        return new ApprovalMessage(baseMessage);
    }

    public static ApprovalMessage buildForSend(ApprovalData approvalData, UserEntity loginUser, PeerEntity peerEntity){
        ApprovalMessage brivazoMsg = new ApprovalMessage();
        // Whole seconds cast to int, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        brivazoMsg.setFromId(loginUser.getPeerId());
        brivazoMsg.setToId(peerEntity.getPeerId());
        brivazoMsg.setUpdated(nowTime);
        brivazoMsg.setCreated(nowTime);
        brivazoMsg.setDisplayType(8);
        brivazoMsg.setGIfEmo(true);
        // Group peers get MSG_TYPE_GROUP, and any other peer type gets 1.
        int msgType = (peerEntity.getType()==PeerEntity.TYPE_GROUP)?  MSG_TYPE_GROUP: 1;
        brivazoMsg.setMsgType(msgType);
        brivazoMsg.setStatus(1);

        Gson gson = new Gson();
        String json = gson.toJson(approvalData);
        Log.e(TAG,"编成json=="+json);
        brivazoMsg.setContent(json); // 将data传进来，自动转换成String 类型的json

        brivazoMsg.buildSessionKey(true);
        return brivazoMsg;
    }
    @Override
    public String  getContent(){
        return content ;
    }

    /**发送给服务器,并进行加密*/
    @Override
    public byte[] getSendContent(){
        byte[] sendContent = null;
        // Builds exactly the shape that parseFromNet checks for and strips.
        String writeValue="[^%(*$$$@&#^@{"+content+":}^%(*@$$&#^@]";
        try{
            sendContent = Security.getInstance()
                    .EncryptMsg(writeValue);
            // The encrypted bytes go through a String and are re-encoded as UTF-8. If that
            // encoding is refused, the method returns null.
            sendContent = new String(sendContent).getBytes("utf-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendContent = null;
        }
        return sendContent;
    }

}

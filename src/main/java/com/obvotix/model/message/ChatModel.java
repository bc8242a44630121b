package com.obvotix.model.message;

import com.obvotix.model.base.BaseListModel;
import com.obvotix.protobuf.Net;

public class ChatModel extends BaseListModel<Object> {
    @Override
    public int getLastId() {
    	if(!isEmpty())
    	{
    		Object e = getItems().get(size()-1);
    		if(e instanceof Net.talk)
    		{
    			Net.talk chat = (Net.talk)e;
    			return chat.getMsgId();
    		}
    	}

        return 0;
    }
    public int getFirstId() {
    	int firstId = 0;
    	if(!isEmpty()) {
    		Object e = getItems().get(0);
    		if(e instanceof Net.talk)
    		{
    			Net.talk chat = (Net.talk)e;
    			firstId = chat.getMsgId();
    		}
    	}
    	return firstId;
    }

    public void remove(int msgId)
    {
        Net.talk item = null;
        if(!isEmpty())
        {
            for (Object e:getItems())
            {
                if(e instanceof Net.talk)
                {
                    Net.talk chat = (Net.talk)e;
                    if(chat.getMsgId() == msgId)
                    {
                        item = chat;
                    }
                }
            }
        }
        if(item != null)
        {
            remove(item);
        }
    }
}

/*
 * Checks the chat message store of IMChatManager on one friend conversation of user "1": how pages
 * are counted, how a friend's remark changes the stored nicknames and how deleting a conversation
 * leaves the others alone. Each check reads the store back through getChatMessages.
 */
package com.veltera.baseim.manager;

import com.veltera.baseim.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The message store's rules: paging, deleting a conversation, a friend's remark. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    private final IMChatManager store = IMChatManager.getInstance(RuntimeEnvironment.getApplication());

    private void save(String from, String to, String content) {
        ChatMessage cm = new ChatMessage();
        cm.master = "1";
        cm.type = "friend";
        cm.fromuser = from;
        cm.fromusernick = from.equals("1") ? "我" : "老王";
        cm.touser = to;
        cm.content = content;
        store.SaveChatMessage(cm);
    }

    private ChatMessage friend(String id) {
        ChatMessage cm = new ChatMessage();
        cm.type = "friend";
        cm.fromuser = id;
        cm.touser = "1";
        return cm;
    }

    @Test
    public void pagesDeletesAndRenames() {
        // Saves m0 to m24 in turn between users 1 and 2, with the even ones sent by 1. One more
        // message goes to user 3, in a conversation of its own.
        for (int i = 0; i < 25; i++) save(i % 2 == 0 ? "1" : "2", i % 2 == 0 ? "2" : "1", "m" + i);
        save("1", "3", "other");
        List<ChatMessage> newest = store.getChatMessages("1", "friend", "2", 0, 20);
        // The offset counts back from the newest message, but each page comes back oldest first.
        // Offset 0 with 20 rows gives m5 to m24, and offset 20 gives the five left over, m0 to m4.
        assertEquals("m5 m24", newest.get(0).getContent() + " " + newest.get(19).getContent());
        assertEquals(5, store.getChatMessages("1", "friend", "2", 20, 20).size());

        ChatMessage remark = friend("2");
        remark.fromusernick = "王哥";
        store.updateUserRemark("1", remark);
        // Offset 0 holds m24, sent by user 1, so it keeps "我". Offset 1 holds m23, sent by friend
        // 2, so it takes the remark.
        assertEquals("我", store.getChatMessages("1", "friend", "2", 0, 1).get(0).getFromusernick());
        assertEquals("王哥", store.getChatMessages("1", "friend", "2", 1, 1).get(0).getFromusernick());

        // Only the conversation with 2 goes; the one message to 3 stays.
        store.deleteChat("1", friend("2"));
        assertEquals(0, store.getChatMessages("1", "friend", "2", 0, 20).size());
        assertEquals(1, store.getChatMessages("1", "friend", "3", 0, 20).size());
    }
}

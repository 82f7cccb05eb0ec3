/*
 * Shows the chat list. Its rows are the chat SDK's local conversations that hold messages, newest
 * last message first, plus one row for each running timer in the application's chatTask map whose
 * user has no conversation row. Each time the fragment is shown or resumed, upData asks the server
 * for chats still running. For each such chat whose contact is in the local database and has no
 * task yet, it starts a ChatTimerTask, stores it in chatTask under the contact's id and may open
 * ChatActivity. onFinish then rebuilds the shared list in place. A tap resumes a running task's
 * intent in ChatActivity, or opens HelloActivity when no task exists.
 */
package com.fenvovan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.HelloActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.adapter.MessageChatAdapter;
import com.fenvovan.bean.MessageChatBean;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.RestoreChatBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never reassigned,
     * and notifyDataSetChanged shows the new rows.
     */
    private List<MessageChatBean> list = new ArrayList<MessageChatBean>();
    private MessageChatAdapter adapter;
    private ListView listview;
    private Context context;
    private MyBaseDb db;
    private MyLinearLayout pb;
    private TextView top_left, top_title;
    private View splite;
    /**
     * onCreate casts the host activity, so it must be a MainActivity; onResume reads its
     * isConflict flag.
     */
    private MainActivity contextMian;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextMian = (MainActivity) getActivity();
        // The application context is used for the database and requests so they do not depend on
        // the activity.
        context = getActivity().getApplicationContext();
        db = new MyBaseDb(context);
    }
    /**
     * Defaults to false and is updated by onHiddenChanged; onResume refreshes only while it is
     * false.
     */
    private boolean hidden ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_fragment, null);
        top_left = (TextView) view.findViewById(R.id.top_left);
        top_left.setVisibility(View.INVISIBLE);
        top_title = (TextView) view.findViewById(R.id.top_title);
        top_title.setText(R.string.tab_message_title);
        listview = (ListView) view.findViewById(R.id.listview1);
        splite = view.findViewById(R.id.splite);
        pb = (MyLinearLayout) view.findViewById(R.id.pb);
        // The first rows come straight from local conversations and timers, before any server
        // reply.
        list.addAll(loadConversationsWithRecentChat());
        // The divider shows only when there is at least one row.
        splite.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        adapter = new MessageChatAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemview, int position, long arg3) {
                MessageChatBean chatBean = list.get(position);
                // The row's username is looked up in the local database; if no user is found, the
                // tap does nothing.
                NealyBean bean = db.getUserBy(chatBean.getUsername());
                if (bean != null) {
                    String bid = bean.getId();
                    // chatTask is keyed by the user's id, the same key upData uses when it
                    // registers a task.
                    boolean hasChatTask = FenvoVanApplication.getInstance().chatTask.get(bid) != null;
                    if (hasChatTask) {
                        // The task's stored intent is reused, and only its target class is changed
                        // to ChatActivity.
                        Intent intent = FenvoVanApplication.getInstance().chatTask.get(bid).getIntent();
                        intent.setClass(context, ChatActivity.class);
                        startActivity(intent);
                    } else {
                        Intent hellointent = new Intent(getActivity(), HelloActivity.class);
                        hellointent.putExtra("nickname", bean.getNikename());
                        hellointent.putExtra("user_url", bean.getPhotoUrl());
                        hellointent.putExtra("username", chatBean.getUsername());
                        hellointent.putExtra("uuid", bid);
                        startActivity(hellointent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Only starts upData; the visible list is rebuilt in its onFinish.
     */
    public void refresh() {
        upData();
    }

    private List<MessageChatBean> loadConversationsWithRecentChat() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Holds the Hashtable's own lock, the one its methods synchronize on, while walking its
        // values, and keeps only conversations with at least one message, paired with their last
        // message time.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // If sorting fails, the error is printed and the rows are still built.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<MessageChatBean> list = new ArrayList<MessageChatBean>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            MessageChatBean bean = new MessageChatBean();
            EMConversation conversation = sortItem.second;
            bean.setUsername(conversation.getUserName());
            bean.setMsgCount(conversation.getMsgCount());
            bean.setLastMessage(conversation.getLastMessage());
            bean.setUnreadMsgCount(conversation.getUnreadMsgCount());
            list.add(bean);
        }
        // Timer rows carry a username and zero counts but no last message.
        if (!FenvoVanApplication.getInstance().chatTask.isEmpty()) {
            // With no conversation rows, every timer becomes a row, in keySet order.
            if (list.isEmpty()) {
                for (String st : FenvoVanApplication.getInstance().chatTask.keySet()) {
                    ChatTimerTask temp = FenvoVanApplication.getInstance().chatTask.get(st);
                    MessageChatBean bean = new MessageChatBean();
                    bean.setUsername(temp.getHxID());
                    bean.setMsgCount(0);
                    bean.setUnreadMsgCount(0);
                    list.add(bean);
                }
            } else {
                // Otherwise only timers whose HxID is not already a row's username are added,
                // inserted at the top. Conversations A, B plus timers for B and C give C, A, B.
                List<MessageChatBean> timerRows = new ArrayList<MessageChatBean>();
                for (String st : FenvoVanApplication.getInstance().chatTask.keySet()) {
                    ChatTimerTask temp = FenvoVanApplication.getInstance().chatTask.get(st);
                    if(!check(list,temp.getHxID())){
                        MessageChatBean bean = new MessageChatBean();
                        bean.setUsername(temp.getHxID());
                        bean.setMsgCount(0);
                        bean.setUnreadMsgCount(0);
                        timerRows.add(bean);
                    }
                }
                list.addAll(0, timerRows);
            }
        }
        return list;
    }
    /**
     * Linear search; true if any row's username equals id.
     */
    private boolean check(List<MessageChatBean> list,String id){
        for(MessageChatBean temp:list){
            if(temp.getUsername().equals(id))
                return true;
        }
        return false;
    }


    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts newest first: it returns 1 when con2 is later, so times 100 and 200 come out as
        // 200, 100; equal times keep their relative order because the sort is stable.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored so onResume can skip refreshing while the fragment is hidden.
        this.hidden=hidden;
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No refresh while hidden or while the activity's isConflict flag is set.
        if (!hidden && !contextMian.isConflict) {

            refresh();
        }
    }

    /**
     * Asks the server for running chats and lover sessions, starts a timer for each one not yet
     * tracked, and in onFinish reloads the rows so the new timers show up.
     */
    public void upData() {
        FenvoVanRestClient.get(UrlUtil.restoreChat(context), context, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                StringUtil.getCookie(headers);
                // A fragment already detached from its activity restores nothing; the next time
                // the list is shown it asks again.
                if (getActivity() == null)
                    return;
                String result;
                try {
                    result = new String(responseBody, "utf-8");
                    Log.e("ok", result);
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code").trim();
                    if ("00000".equalsIgnoreCase(code)) {
                        // The locally stored user id is compared, ignoring case, with both ids of
                        // each chat to decide this user's role.
                        String userid = PreferenceUtil.getString("id");
                        if (json.has("body") && !json.isNull("body")) {
                            MyBaseDb db = new MyBaseDb(context);
                            JSONObject resultJson = json.getJSONObject("body");
                            long serverTime = resultJson.getLong("currentTimeMillis");
                            if (resultJson.has("chats") && !resultJson.isNull("chats")) {
                                List<RestoreChatBean> freChats = JSON.parseArray(resultJson.getString("chats"), RestoreChatBean.class);
                                for (RestoreChatBean bean : freChats) {
                                    // isPay is true only when the stored id equals the chat's
                                    // userId; in every other case it stays false. The other party
                                    // is then targetUserId when isPay, and userId otherwise.
                                    boolean isPay = false;
                                    String targetid = bean.getTargetUserId();
                                    String id = bean.getUserId();
                                    if (userid.equalsIgnoreCase(id)) {
                                        isPay = true;
                                    } else if (userid.equalsIgnoreCase(targetid))
                                        isPay = false;
                                    NealyBean nealy;
                                    if (isPay)
                                        nealy = db.getUserByUid(targetid);
                                    else
                                        nealy = db.getUserByUid(id);
                                    // Skipped when the other party is not in the local database or
                                    // already has a task, so repeated refreshes never start a
                                    // second timer for the same contact.
                                    if (nealy != null) {
                                        if (FenvoVanApplication.getInstance().chatTask.get(nealy.getId()) == null) {
                                            Long time = bean.getNextCallMillis();
                                            int hasTime = -1;
                                            int cancelTime = -1;
                                            // Seconds come from nextCallMillis: 30000 gives
                                            // hasTime 30 and cancelTime -1; 0 gives hasTime 0 and
                                            // cancelTime 120; -30000 gives hasTime -30 and
                                            // cancelTime -30 + 120 = 90.
                                            if (time != 0) {
                                                hasTime = Integer.valueOf("" + time / 1000);
                                            } else {
                                                cancelTime = 120;
                                                hasTime = 0;
                                            }
                                            if (time < 0) {
                                                cancelTime = Integer.valueOf("" + (time / 1000 + 120));
                                            }
                                            // Seconds elapsed by the server clock: serverTime
                                            // 1000000 ms and a start of 940000 ms give 60, so the
                                            // task gets 62 through alltime + 2.
                                            int alltime = Integer
                                                    .valueOf((serverTime - DateUtil.getStime(bean.getStartTime())) / 1000 + "");
                                            // Chat timers pass false where lover timers below pass
                                            // true.
                                            ChatTimerTask task = new ChatTimerTask(getActivity()
                                                    .getApplicationContext(), isPay, false, nealy, 0);
                                            task.setCancelTime(cancelTime);
                                            task.setTime(alltime + 2);
                                            // hasTime and cost are set only when isPay is true.
                                            if (isPay) {
                                                task.setHasTime(hasTime);
                                                task.setCost(bean.getCost());
                                            }
                                            task.schedule();
                                            FenvoVanApplication.getInstance().chatTask.put(nealy.getId(), task);//开启定时器并加入列表
                                            // When isPay is false, ChatActivity opens at once with
                                            // the user looked up again by userId, so each such
                                            // restored chat starts one activity.
                                            if (!isPay) {
                                                NealyBean nealyBean = db.getUserByUid(id);
                                                Intent intent = new Intent(context, ChatActivity.class);
                                                intent.putExtra("isPay", false);
                                                intent.putExtra("day", 0);
                                                intent.putExtra("isLover", false);
                                                intent.putExtra("bean", nealyBean);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the first lover entry is used, with no next-call or cancel
                            // times; its cost is set after schedule and regardless of isPay.
                            if (resultJson.has("lovers") && !resultJson.isNull("lovers")) {
                                List<RestoreChatBean> lovers = JSON.parseArray(resultJson.getString("lovers"),
                                        RestoreChatBean.class);
                                if (lovers != null && !lovers.isEmpty()) {
                                    RestoreChatBean bean = lovers.get(0);
                                    boolean isPay = false;
                                    String targetid = bean.getTargetUserId();
                                    String id = bean.getUserId();
                                    if (userid.equalsIgnoreCase(id)) {
                                        isPay = true;
                                    } else if (userid.equalsIgnoreCase(targetid))
                                        isPay = false;
                                    NealyBean nealy;
                                    if (isPay)
                                        nealy = db.getUserByUid(targetid);
                                    else
                                        nealy = db.getUserByUid(id);
                                    if (nealy != null) {
                                        if (FenvoVanApplication.getInstance().chatTask.get(nealy.getId()) == null) {
                                            int alltime = Integer
                                                    .valueOf((serverTime - DateUtil.getStime(bean.getStartTime())) / 1000 + "");
                                            ChatTimerTask task = new ChatTimerTask(getActivity()
                                                    .getApplicationContext(), isPay, true, nealy, 0);
                                            task.setTime(alltime + 2);
                                            task.schedule();
                                            task.setCost(bean.getCost());
                                            FenvoVanApplication.getInstance().chatTask.put(nealy.getId(), task);//开启定时器并加入列表
                                            if (!isPay) {
                                                NealyBean nealyBean = db.getUserByUid(id);
                                                Intent intent = new Intent(context, ChatActivity.class);
                                                intent.putExtra("isPay", false);
                                                intent.putExtra("day", 0);
                                                // Same launch as for chats, except isLover is true.
                                                intent.putExtra("isLover", true);
                                                intent.putExtra("bean", nealyBean);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // For any code other than "00000" the server's msg is shown, and nothing
                        // is restored.
                        String msg = json.getString("msg").trim();
                        StringUtil.ToastError(code, msg, context);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }

            // Failure does nothing here; onFinish still runs afterwards.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }

            @Override
            public void onFinish() {
                pb.setVisibility(View.GONE);
                list.clear();
                list.addAll(loadConversationsWithRecentChat());
                splite.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

    }
}

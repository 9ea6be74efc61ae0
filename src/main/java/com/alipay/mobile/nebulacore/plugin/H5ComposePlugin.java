/*
 * Turns the "mailCompose" bridge call from a web page into the native compose-mail screen.
 * handleEvent reads the subject, the body and three recipient arrays from the event parameters.
 * getRecipents turns each array into "name:email" strings, and nav2WriteMail receives the three
 * results in to, cc, bcc order. Only this action is registered in onPrepare, and no bridge result
 * is ever sent back to the page.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.util.Log;

import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于唤起写信
 *
 */
public class H5ComposePlugin extends H5SimplePlugin {
    private static final String TAG = "H5ComposePlugin";
    /**
     * fastjson maps each JSON object in a recipient array onto these two public fields by name.
     */
    private static class Contact {
        public String name;//姓名
        public String email;//email
    }

    private String[] getRecipents(JSONArray array){
        if(array == null){
            return null;
        }

        String arraySource = array.toJSONString();
        List<Contact> contacts = JSON.parseArray(arraySource, Contact.class);
        if(contacts == null || contacts.isEmpty()){
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            List<String> addressList= new ArrayList<>();
            for(Contact contact : contacts){
                // The one builder is reused for every contact, so it is cleared before each entry
                // is built.
                sb.delete(0, sb.length());
                String name = contact.name;
                String email = contact.email;
                sb.append(name).append(":").append(email);
                addressList.add(sb.toString());
            }
            String[] adds = new String[addressList.size()];
            adds = addressList.toArray(adds);
            return adds;
        }
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if("mailCompose".equals(action)){
            JSONObject param = event.getParam();
            if(param == null){
                Log.e(TAG, "mailCompose param is null");
                // Returns true so the event counts as handled even though no screen is opened.
                return true;
            }
            String subject = H5Utils.getString(param, "subject");                      //主题
            String body = H5Utils.getString(param, "body");                            //正文

            JSONArray toRecipientsArray = H5Utils.getJSONArray(param, "toRecipients", null); //收件人

            JSONArray bccRecipientsArray = H5Utils.getJSONArray(param, "bccRecipients", null); //暗送人

            JSONArray ccRecipientsArray = H5Utils.getJSONArray(param, "ccRecipients", null);  //抄送人

            String[] toRecipients = getRecipents(toRecipientsArray);
            String[] bccRecipients = getRecipents(bccRecipientsArray);
            String[] ccRecipients = getRecipents(ccRecipientsArray);

            // A recipient list stays null when its key was absent or its array was empty, and is
            // passed on as null.
            AliMailInterface.getInterfaceImpl().nav2WriteMail(event.getActivity(),
                    toRecipients, ccRecipients, bccRecipients,
                    subject, body, null);
        }
        // Every event, matched or not, is reported as handled.
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("mailCompose");
    }
}

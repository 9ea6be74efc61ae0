/*
 * Handles the "chosen" bridge action by showing a single-choice dialog built from the JSON
 * "source" array and sending the picked entry back to the page. handleChosenEvent turns each array
 * element into a SourceItem, uses the keys as dialog labels, and preselects the entry whose key
 * equals "selectedKey". The dialog listener maps the chosen index back to its SourceItem, sends
 * its key and value as the bridge result, then dismisses the dialog.
 */
package com.alipay.mobile.nebulacore.plugin;

import app.dialog.ChoiceDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.ArrayList;
import java.util.List;

public class H5ChosenPlugin extends H5SimplePlugin {
    class SourceItem {

        String key;
        String value;

        @Override
        public String toString() {
            return "sourceItem = ["
                    + "key = " + key + ", "
                    + "value = " + value
                    + "]";
        }
    }

    private void handleChosenEvent(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();

        final String selectedKey = H5Utils.getString(param, "selectedKey", null);
        JSONArray jsonArray = H5Utils.getJSONArray(param, "source", null);
        // Without a source array the call ends here, with no dialog and no bridge result.
        if (jsonArray == null) {
            return;
        }

        // Stays -1 when selectedKey is absent or matches no key; later matches overwrite earlier
        // ones, so with keys a, b, a and selectedKey "a" it ends at 2.
        int selectedIndex = -1;
        List<String> list = new ArrayList<>();
        // Filled in step with list, so a dialog index points at the same entry in both.
        final List<SourceItem> items = new ArrayList<>();
        for (int i = 0, size = jsonArray.size(); i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SourceItem sourceItem = new SourceItem();
            sourceItem.key = H5Utils.getString(jsonObject, "key");
            sourceItem.value = H5Utils.getString(jsonObject, "value");
            list.add(sourceItem.key);
            items.add(sourceItem);
            if (sourceItem.key.equals(selectedKey)) {
                selectedIndex = i;
            }
        }

        final ChoiceDialog dialog = ChoiceDialog.create(event.getActivity());
        dialog.setItems(list);
        dialog.setSelectedIndex(selectedIndex);
        dialog.setListener(new ChoiceDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(int index) {
                SourceItem sourceItem = items.get(index);
                JSONObject object = new JSONObject();
                object.put("key", sourceItem.key);
                object.put("vlaue", sourceItem.value);
                object.put("value", sourceItem.value);
                context.sendBridgeResult(object);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        if ("chosen".equals(event.getAction())) {
            handleChosenEvent(event, context);
        }
        // Reports the event as handled for any action delivered here, not just "chosen".
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // Subscribing here is what routes "chosen" calls to handleEvent.
        filter.addAction("chosen");
    }
}

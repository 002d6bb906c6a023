/*
 * Shows one message passed in as a MessageItem parcelable, then fetches its full detail from
 * MessageRepository and fills the title, estate, time and content views. initView must run first.
 * It reads the intent, ends the activity when no item or id was given, adds a pay shortcut to the
 * header for extra types 1 and 2, and creates the repository that loadData uses.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.entity.ExtraMessage;
import com.smart.community.net.MessageRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.MessageDetail;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.MessageDetailRes;
import com.smart.community.ui.entity.MessageItem;
import com.smart.community.utils.StringUtil;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_notify)
public class MessageDetailActivity extends XUtilsBaseActivity {
    private TextView time;
    private TextView title;
    private TextView address;
    private TextView content;
    private MessageItem messageItem;
    private MessageRepository messageRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    private void initView() {
        time = findViewById(R.id.time);
        title = findViewById(R.id.title);
        address = findViewById(R.id.address);
        content = findViewById(R.id.content);
        messageItem = getIntent().getParcelableExtra("key_message");
        // finish() only schedules the close, and onCreate still goes on to call loadData. loadData
        // therefore repeats these null checks before using the repository, which is created only
        // in the else branch.
        if (messageItem == null || messageItem.id == null) {
            finish();
        } else {
            // The header button appears only when extraType is 1 or 2 and extraMessage holds
            // non-blank text. That text is parsed as ExtraMessage JSON to get the household id.
            if (messageItem.extraType != null && (messageItem.extraType == 1 || messageItem.extraType == 2) && !StringUtils.isTrimEmpty(messageItem.extraMessage)) {
                switch (messageItem.extraType) {
                    // Type 1 opens PropertyFeeActivity and type 2 opens ParkCardActivity. Both
                    // receive the household id and "from" set to "message".
                    case 1:
                        ExtraMessage message = GsonUtils.fromJson(messageItem.extraMessage, ExtraMessage.class);
                        Long houseHoldId = message.getHouseHoldId();
                        setHeaderRightListener("前往缴费", R.color.colorRed, view -> {
                            Intent i = new Intent();
                            i.setClass(MessageDetailActivity.this, PropertyFeeActivity.class);
                            i.putExtra("houseHoldId", houseHoldId);
                            i.putExtra("from", "message");
                            startActivity(i);
                        });
                        break;
                    case 2:
                        ExtraMessage extraMessage = GsonUtils.fromJson(messageItem.extraMessage, ExtraMessage.class);
                        Long householdId = extraMessage.getHouseHoldId();
                        setHeaderRightListener("前往缴费", R.color.colorRed, view -> {
                            Intent i = new Intent();
                            i.setClass(MessageDetailActivity.this, ParkCardActivity.class);
                            i.putExtra("houseHoldId", householdId);
                            i.putExtra("from", "message");
                            startActivity(i);
                        });
                        break;
                }
            }

            messageRepository = new MessageRepository();
        }
    }

    private void loadData() {
        if (messageItem != null && messageItem.id != null) {
            messageRepository.getMessageDetail(messageItem.id, new ResponseCallback<MessageDetailRes>() {
                @Override
                public void onSuccess(MessageDetailRes messageDetailRes) {
                    // Code 0 means success, and the userMessage payload is shown. Any other code
                    // is handed to checkTokenExpire.
                    if (messageDetailRes.code == 0) {
                        MessageDetail messageDetail = messageDetailRes.userMessage;
                        initData(messageDetail);
                    } else {
                        checkTokenExpire(messageDetailRes.code);
                    }
                }

                @Override
                public void onFail(CommonRes commonRes) {

                }
            });
        }
    }

    private void initData(MessageDetail item) {
        // The header title follows the detail type: 0 gives the community notice title, 1 the
        // authorisation title, 2 the system notice title, and any other value an empty title.
        String headerTitle = item.type == 0 ? "社区公告" :
                item.type == 1 ? "授权信息" :
                        item.type == 2 ? "系统通知" : "";
        setTitle(headerTitle);
        title.setText(StringUtil.getHTMLStr(item.title));
        // The estate name is shown after a leading dash; for example, an estate named "Park"
        // displays as "-Park".
        String addressMsg = "-" + item.estateName;
        address.setText(addressMsg);
        time.setText(item.createDate);
        content.setText(StringUtil.getHTMLStr(item.content));
    }
}

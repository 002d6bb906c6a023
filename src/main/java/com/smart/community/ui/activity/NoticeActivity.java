/*
 * Shows do-not-disturb settings as a list of Notice entries and saves each change to the server
 * through DoorGuardRepository. Each item switch either turns notices back on at once or opens a
 * time dialog, and the window chosen there is saved through checkOne. The master switch sets every
 * entry through allChecked. The autoSet flag is shared by the loading callback, the master
 * listener and allChecked, so switch changes made in code are not sent back to the server. A
 * failed save restores the previous local state.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Notice;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.NoticeListRes;
import com.smart.community.ui.adapter.NoticeAdapter;
import com.smart.community.ui.adapter.RecordDivider;
import com.smart.community.ui.dialog.CustomTimeDialogHelper;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_quite_type)
public class NoticeActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.all_switch)
    private Switch all_switch;

    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    private DoorGuardRepository doorGuardRepository;
    private CustomTimeDialogHelper customTimeDialogHelper;
    /**
     * Entry whose switch opened the time dialog; the dialog callbacks read it and clear it, so
     * each choice applies to one entry only.
     */
    private Notice targetNotice;
    /**
     * When true, the next master switch change came from code, and allChangeListener skips it once
     * instead of calling allChecked.
     */
    private boolean autoSet =false;

    private ResponseCallback<NoticeListRes> responseCallback = new ResponseCallback<NoticeListRes>() {
        @Override
        public void onSuccess(NoticeListRes res) {
            if(res.code == 0){
                noticeAdapter.setNewData(res.list);
                // A null list clears the adapter and leaves the master switch as it is.
                if(res.list == null) return;
                // In entries, enableNotice 1 means notices are on and 0 means quiet with a time
                // window. When no entry is on, the master switch is checked with autoSet set, so
                // no request goes out, and every entry is marked nonUpdate.
                boolean all_non = true;
                for(Notice r: res.list){
                    if(r.enableNotice == 1){
                        all_non = false;
                        break;
                    }
                }
                if(all_non){
                    autoSet =true;
                    all_switch.setChecked(true);
                    for(Notice r: res.list){
                        r.nonUpdate = true;
                    }
                }
            }else{
                checkTokenExpire(res.code);
            }
        }

        @Override
        public void onFail(CommonRes res) {

        }
    };

    private CompoundButton.OnCheckedChangeListener allChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With nothing loaded there is nothing to set, so the change is ignored.
            if(noticeAdapter.getData().size() == 0) return ;
            if(autoSet) {
                autoSet = false;
                return;
            }
            allChecked(isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("勿扰模式");
        initView();
        loadData();
    }

    private void initView(){
        all_switch.setOnCheckedChangeListener(allChangeListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noticeAdapter = new NoticeAdapter();
        noticeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.switch_button:
                        // The item switch has already toggled. Unchecked means notices are back on
                        // and is saved now; checked waits for a time window from the dialog.
                        boolean isChecked = ((Switch)view).isChecked();
                        Notice r = (Notice) adapter.getData().get(position);
                        if(!isChecked) {
                            r.enableNotice = 1;
                            checkOne(r);
                        }else{
                            targetNotice = r;
                            customTimeDialogHelper.show(r);
                        }
                        break;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new RecordDivider());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(noticeAdapter);
        doorGuardRepository = new DoorGuardRepository();
        customTimeDialogHelper = new CustomTimeDialogHelper(this);
        customTimeDialogHelper.setCallBack(new CustomTimeDialogHelper.TimeSelectedCallBack() {
            @Override
            public void onTimeSelected(int StartHour, int StartMinute, int EndHour, int EndMinute) {
                customTimeDialogHelper.close();
                Notice notice = targetNotice;
                targetNotice = null;
                if(notice == null) return;
                notice.enableNotice = 0;
                // Each part is zero-padded to two digits: 7 and 5 give "07" and "05", so a window
                // from 22:00 to 7:30 becomes "22:00" and "07:30".
                String startHour = (StartHour <10? "0":"") + StartHour;
                String startMintue = (StartMinute <10? "0":"") + StartMinute;
                String endHour = (EndHour <10? "0":"") + EndHour;
                String endMinute = (EndMinute <10? "0":"") + EndMinute;
                notice.unNoticeStartTime = startHour + ":" + startMintue;
                notice.unNoticeEndTime = endHour + ":" + endMinute;
                checkOne(notice);
            }
            @Override
            public void onCancel() {
                customTimeDialogHelper.close();
                Notice notice = targetNotice;
                targetNotice = null;
                if(notice == null) return;
                // Cancelling keeps notices on and redraws the list, so the item switch shows as
                // off again.
                notice.enableNotice = 1;
                noticeAdapter.notifyDataSetChanged();
            }
        });
    }

    private boolean loadData(){
        doorGuardRepository.getNoticeList(responseCallback);
        return true;
    }

    private void checkOne(Notice notice){
        // The whole entry is sent as JSON, including any new time window.
        doorGuardRepository.updateNotice(new Gson().toJson(notice), new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                if(res.code == 0){
                    noticeAdapter.notifyDataSetChanged();
                }else{
                    // When checkTokenExpire returns false, the local enableNotice is flipped back,
                    // the list is redrawn and the server message is shown.
                    if(!checkTokenExpire(res.code)){
                        if (notice.enableNotice == 1){
                            notice.enableNotice = 0;
                        }else notice.enableNotice = 1;
                        noticeAdapter.notifyDataSetChanged();
                        CustomToastUtils.showShort(res.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes res) {
                // A network failure flips enableNotice back without a message.
                if (notice.enableNotice == 1){
                    notice.enableNotice = 0;
                }else notice.enableNotice = 1;
                noticeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void allChecked(boolean isChecked){
        // A checked switch sends 0 for all entries, meaning quiet mode; an unchecked switch sends
        // 1.
        doorGuardRepository.setNoticeAll(isChecked?0:1, new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                if(res.code == 0){
                    for(Notice r: noticeAdapter.getData()){
                        r.nonUpdate = true;
                        r.enableNotice = isChecked?0:1;
                        if(isChecked){
                            // Checking the master switch makes each entry quiet for the whole day,
                            // from 00:00:00 to 23:59:59.
                            r.unNoticeStartTime = "00:00:00";
                            r.unNoticeEndTime = "23:59:59";
                        }
                    }
                    noticeAdapter.notifyDataSetChanged();
                    CustomToastUtils.showShort("设定成功");
                } else{
                    // autoSet is set before the switch is reverted, so the revert does not trigger
                    // another allChecked request.
                    autoSet = true;
                    all_switch.setChecked(!isChecked);
                    CustomToastUtils.showShort("请重试");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误，请重试");
                autoSet = true;
                all_switch.setChecked(!isChecked);
            }
        });
    }
}

/*
 * Bottom sheet with four wheel pickers for a start and an end time of day. show(Notice) parses the
 * notice's start and end strings into hours and minutes, falling back to 00:00–23:59. It passes
 * them to show(int,int,int,int), which builds the dialog on first use and then scrolls each wheel
 * to its value. The confirm and cancel buttons report to TimeSelectedCallBack, and when a callback
 * is set the dialog stays open until the caller closes it.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.smart.community.R;
import com.smart.community.net.entity.Notice;

import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.adapter.WheelAdapter;
import org.jaaksi.pickerview.widget.PickerView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：选择时间段的弹窗
 **/
public class CustomTimeDialogHelper {
    private Context context;
    private Dialog dialog;
    @ViewInject(R.id.start_hour_pv)
    private PickerView start_hour_pv;
    @ViewInject(R.id.start_minute_pv)
    private PickerView start_minute_pv;
    @ViewInject(R.id.end_hour_pv)
    private PickerView end_hour_pv;
    @ViewInject(R.id.end_minute_pv)
    private PickerView end_minute_pv;

    /**
     * When null, both buttons just close the dialog.
     */
    private TimeSelectedCallBack callBack=null;

    private CustomWheelAdapter<String> startHourWheelAdapter=null;
    private CustomWheelAdapter<String> startMinuteWheelAdapter=null;
    private CustomWheelAdapter<String> endHourWheelAdapter=null;
    private CustomWheelAdapter<String> endMinuteWheelAdapter=null;
    public CustomTimeDialogHelper(Context context) {
        this.context=context;
    }

    @Event(value = {R.id.confirm,R.id.cancel})
    private void onClickEvent(View view){
        switch (view.getId()){
            case R.id.confirm:
                if(callBack!=null){
                    // Wheel items are zero-padded strings, so parsing gives back the number: "07"
                    // becomes 7.
                    String startHour= (String) start_hour_pv.getSelectedItem();
                    String startMinute= (String) start_minute_pv.getSelectedItem();
                    String endHour= (String) end_hour_pv.getSelectedItem();
                    String endMinute= (String) end_minute_pv.getSelectedItem();
                    // The start may be later than the end; no ordering check happens here.
                    callBack.onTimeSelected(Integer.parseInt(startHour),Integer.parseInt(startMinute),
                            Integer.parseInt(endHour),Integer.parseInt(endMinute));
                }else{
                    close();
                }
                break;
            case R.id.cancel:
                if(callBack!=null){
                    callBack.onCancel();
                }else{
                    close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示弹窗
     */
    public void show(Notice notice) {
        int startHour =0;
        int startMinute =0;

        int endHour =23;
        int endMinute =59;
        if(notice!=null){
            // Strings shorter than five characters are ignored and keep the defaults. Longer ones
            // are split at colons, so "22:30" sets startHour 22 and startMinute 30.
            if(notice.unNoticeStartTime!=null&&notice.unNoticeStartTime.length()>=5){
                String[] split = notice.unNoticeStartTime.split(":");
                if(split!=null){
                    // Only the first two parts are used. A third part, as in "22:30:15", is still
                    // parsed but dropped, and any non-numeric part makes Integer.parseInt throw
                    // NumberFormatException.
                    for(int i=0;i<split.length;i++){
                        Integer valueInteger=Integer.parseInt(split[i]);
                        if(i==0){
                            startHour=valueInteger;
                        }else if(i==1){
                            startMinute=valueInteger;
                        }
                    }
                }
            }

            if(notice.unNoticeEndTime!=null&&notice.unNoticeEndTime.length()>=5){
                String[] split = notice.unNoticeEndTime.split(":");
                if(split!=null){
                    for(int i=0;i<split.length;i++){
                        Integer valueInteger=Integer.parseInt(split[i]);
                        if(i==0){
                            endHour=valueInteger;
                        }else if(i==1){
                            endMinute=valueInteger;
                        }
                    }
                }
            }
        }
        show(startHour,startMinute,endHour,endMinute);
    }
    public void show(int startHour,int startMinute,int endHour,int endMinute){
        // Built once; later calls only reposition the wheels.
        if(dialog ==null){
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time, null);
            x.view().inject(this,contentView);
            setPickerView(start_hour_pv);
            setPickerView(start_minute_pv);
            setPickerView(end_hour_pv);
            setPickerView(end_minute_pv);

            List<String> hourList=new ArrayList<>(24);
            // Index equals value in both lists (0–23 and 0–59), which lets the positions set below
            // be the hour and minute themselves.
            for(int i=0;i<24;i++){
                String x=i+"";
                if(i<10){
                    x="0"+x;
                }
                hourList.add(x);
            }
            List<String> minuteList=new ArrayList<>(60);
            for(int i=0;i<60;i++){
                String x=i+"";
                if(i<10){
                    x="0"+x;
                }
                minuteList.add(x);
            }

            // Each adapter copies the list into its own, so the four wheels do not share data.
            startHourWheelAdapter=new CustomWheelAdapter<String>();
            ((CustomWheelAdapter<String>) startHourWheelAdapter).setDataList(hourList);
            endHourWheelAdapter=new CustomWheelAdapter<String>();
            ((CustomWheelAdapter<String>) endHourWheelAdapter).setDataList(hourList);

            startMinuteWheelAdapter=new CustomWheelAdapter<String>();
            ((CustomWheelAdapter<String>) startMinuteWheelAdapter).setDataList(minuteList);
            endMinuteWheelAdapter=new CustomWheelAdapter<String>();
            ((CustomWheelAdapter<String>) endMinuteWheelAdapter).setDataList(minuteList);


            start_hour_pv.setAdapter(startHourWheelAdapter);
            end_hour_pv.setAdapter(endHourWheelAdapter);
            start_minute_pv.setAdapter(startMinuteWheelAdapter);
            end_minute_pv.setAdapter(endMinuteWheelAdapter);

            // Not cancelable, so the back key does not close it; only the buttons or close() do.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width= ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);
        }
        // The values must be within 0–23 and 0–59, as they are used directly as wheel positions.
        start_hour_pv.setSelectedPosition(startHour);
        start_minute_pv.setSelectedPosition(startMinute);
        end_hour_pv.setSelectedPosition(endHour);
        end_minute_pv.setSelectedPosition(endMinute);
        dialog.show();
    }
    private void setPickerView(PickerView pickerView){
        // Shared look for all four wheels: black selected text, gray for the others, size 30 and
        // three visible rows.
        pickerView.setColor(Color.BLACK,Color.GRAY);
        pickerView.setTextSize(30,30);
        pickerView.setVisibleItemCount(3);
    }
    /**
     * 关闭弹窗
     */
    public void close() {
        if(dialog!=null){
            dialog.cancel();
        }
    }

    public void setCallBack(TimeSelectedCallBack callBack) {
        this.callBack = callBack;
    }

    public interface TimeSelectedCallBack{
        void onCancel();
        void onTimeSelected(int startHour,int startMinute,int endHour,int endMinute);
    }

    private class CustomWheelAdapter<T> implements WheelAdapter<T>{
        private List<T> dataList=new ArrayList<>();
        public CustomWheelAdapter() {
        }

        /**
         * Replaces the contents rather than keeping a reference to the caller's list.
         */
        public void setDataList(List<T> dataList){
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public T getItem(int position) {
            return dataList.get(position);
        }
    }
}

/*
 * A dialog with two 24-hour time pickers for choosing a start and an end time. On confirm it
 * passes the four values to a TimeSetListener; on cancel it calls onCancel instead. The
 * seven-argument constructor presets both pickers, while the three-argument one leaves them at
 * their own initial time. After onCreate, initView wires the pickers and buttons and copies what
 * they show into the four int fields, and onTimeChanged keeps those fields current after that.
 */
package com.smart.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smart.community.R;

@Deprecated
public class CustomeTimeDialog extends Dialog implements View.OnClickListener,TimePicker.OnTimeChangedListener{
    TextView btOk;
    TextView btCancel;
    TimePicker tpStart;
    TimePicker tpEnd;
    Context context;
    int startHour;
    int startMin;
    int endHour;
    int endMin;
    String title;
    TimeSetListener timeSetListener;
    /**
     * Set to true only by the constructor that takes times; initView reads it to decide whether to
     * preset the pickers.
     */
    boolean isSetTime;
    public CustomeTimeDialog(Context context,String title,TimeSetListener timeSetListener) {
        super(context);
        this.context=context;
        this.title=title;
        this.timeSetListener=timeSetListener;
    }
    public CustomeTimeDialog(Context context,String title,int startHour,int startMin,int endHour,int endMin,TimeSetListener timeSetListener) {
        super(context);
        this.context=context;
        this.title=title;
        this.timeSetListener=timeSetListener;
        this.startHour=startHour;
        this.startMin=startMin;
        this.endHour=endHour;
        this.endMin=endMin;
        isSetTime=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytimgdialog);
        initView();
    }

    private void initView() {
        setTitle(title);
        tpStart=(TimePicker)findViewById(R.id.mytimedialog_tp_start_time);
        tpEnd=(TimePicker)findViewById(R.id.mytimedialog_tp_end_time);
        // The fields are only applied to the pickers here, in onCreate, so the dialog must be
        // created before the presets take effect.
        if(isSetTime){
            setTimePicker(tpStart,startHour,startMin);
            setTimePicker(tpEnd,endHour,endMin);
        }else {
            setTimePicker(tpStart);
            setTimePicker(tpEnd);
        }
        btOk=(TextView)findViewById(R.id.confirm);
        btCancel=(TextView)findViewById(R.id.cancel);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // The fields are read back from the pickers so they match what is shown. With the
        // three-argument constructor they would otherwise stay 0, and confirming without touching
        // a picker would report 0:00 to 0:00.
        startHour=tpStart.getCurrentHour();
        startMin=tpStart.getCurrentMinute();
        endHour=tpEnd.getCurrentHour();
        endMin=tpEnd.getCurrentMinute();

    }
    private void setTimePicker(TimePicker tp){
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(this);
    }
    private void setTimePicker(TimePicker tp,int hour,int min){
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(this);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(min);
    }
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Any picker other than tpStart is treated as the end picker.
        if(view==tpStart){
            startHour=hourOfDay;
            startMin=minute;
        }else {
            endHour=hourOfDay;
            endMin=minute;
        }

    }

    @Override
    public void onClick(View v) {
        // Any click not on btOk, which here can only be btCancel, takes the cancel path.
        if(v==btOk){
            // The dialog is dismissed before the listener runs in both branches, so the callback
            // sees it already closed.
            this.dismiss();
            timeSetListener.onSetTime(startHour,startMin,endHour,endMin);
        }else {
            this.dismiss();
            timeSetListener.onCancel();
        }
    }
    public interface TimeSetListener{
        public void onSetTime(int startHour,int startMin,int endHour,int endMin);
        public void onCancel();
    }
}

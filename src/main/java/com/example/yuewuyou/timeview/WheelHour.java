/*
 * Binds two wheel widgets found inside a supplied view to hours 0–23 and minutes 0–59, and reads
 * their positions back as an "HH:mm" string. initDateTimePicker must run before setDataTime,
 * because only it looks up the wheels and assigns wv_hours and wv_mins. Both wheels wrap around
 * and take their text size from the btnTextSize dimension resource.
 */
package com.example.yuewuyou.timeview;

import android.content.Context;
import android.view.View;

import com.example.yuewuyou.R;

/**
 * 滚动选择器显示
 * 
 * 
 */
public class WheelHour
  {
    private View view;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private int iTime;
    private Context context;
    
    public View getView()
      {
        return view;
      }
    
    public void setView(View view)
      {
        this.view = view;
      }
    
    public WheelHour(View view, Context context)
      {
        super();
        this.view = view;
        this.iTime = 0;
        this.context = context;
        setView(view);
      }
    
    public WheelHour(View view, int iTime, Context context)
      {
        super();
        this.view = view;
        this.iTime = iTime;
        this.context = context;
        setView(view);
      }
    
    public int screenheight;
    
    /**
     * The date arguments are ignored; both wheels simply start at 00.
     */
    public void initDateTimePicker(int year, int month, int day)
      {
        initDateTimePicker(0, 0);
      }
    
    /**
     * @Description: 初始化时间选择器
     */
    public void initDateTimePicker(int h, int m)
      {
        
        // The supplied view must contain widgets with the ids hour and min.
        wv_hours = (WheelView)view.findViewById(R.id.hour);
        wv_mins = (WheelView)view.findViewById(R.id.min);
        
        // The adapter starts at 0, so an item index equals the hour it shows, and
        // setCurrentItem(h) selects hour h directly; being cyclic, scrolling past 23 wraps to 00.
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wv_hours.setCyclic(true);
        wv_hours.setLabel("点");// 添加文字
        wv_hours.setCurrentItem(h);
        
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setLabel("分");
        wv_mins.setCurrentItem(m);
        
        int textSize = 0;
        if (iTime == 0)
          {
            textSize = (screenheight / 100) * 3;
          }
        else if (iTime == 1)
          {
            textSize = (screenheight / 100) * 4;
          }
        else if (iTime == 2)
          {
            textSize = (screenheight / 100) * 4;
          }
        
            wv_hours.TEXT_SIZE = (int)context.getResources().getDimension(R.dimen.btnTextSize);
            wv_mins.TEXT_SIZE = (int)context.getResources().getDimension(R.dimen.btnTextSize);
        
      }
    
    /**
     * These fields keep the padded strings from the most recent setDataTime call.
     */
    private String get_hours, get_mins;
    
    /**
     * Despite its name this only reads the wheels: since both adapters start at 0, the indices are
     * the values, and each is zero-padded below 10, so hour 7 and minute 5 give "07:05".
     */
    public String setDataTime()
      {
        StringBuffer sb = new StringBuffer();
        
        if (wv_hours.getCurrentItem() < 10)
          {
            get_hours = "0" + wv_hours.getCurrentItem();
          }
        else
          {
            get_hours = String.valueOf(wv_hours.getCurrentItem());
          }
        if (wv_mins.getCurrentItem() < 10)
          {
            get_mins = "0" + wv_mins.getCurrentItem();
          }
        else
          {
            get_mins = String.valueOf(wv_mins.getCurrentItem());
          }
        
        sb.append(get_hours).append(":").append(get_mins);
        
        return sb.toString();
      }
    
  }

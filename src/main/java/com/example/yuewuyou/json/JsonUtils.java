/*
 * Parses server JSON response strings into app beans and lists of string maps. Each static method
 * builds its own JSONObject from the input, walks one array under a fixed key, and copies named
 * fields into a new bean or HashMap for each element. No state is shared between calls. Failure
 * handling differs: getsUserData and getHomeData print the JSONException and return null, while
 * getEquipType, getAppEquipmentAddress and getSystemMessageBean print it and still return their
 * list or bean, which may be empty or only partly filled.
 */
package com.example.yuewuyou.json;

import com.example.yuewuyou.R;
import com.example.yuewuyou.bean.ContactBean;
import com.example.yuewuyou.bean.EquipTypeBean;
import com.example.yuewuyou.bean.SystemMessageBean;
import com.example.yuewuyou.model.SwitchUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 * 
 */
public class JsonUtils {


    
    /**
     * 解析获取切换手表数据
     * @param str 返回的json字符串
     * @return 用户列表，解析失败返回null
     */
    public static List<SwitchUser> getsUserData(String str){

        // The list is created inside the try, so on any JSONException the half-built list is
        // dropped and the method falls through to return null.
        try {
            List<SwitchUser> sUserList = new ArrayList<>();

            JSONObject jsonObj = new JSONObject(str);

            // getJSONArray throws if "careList" is absent or not an array, which gives null. An
            // empty array gives an empty list.
            JSONArray careList = jsonObj.getJSONArray("careList");
            for(int i = 0;i<careList.length();i++){
                SwitchUser sUser = new SwitchUser();
                JSONObject jsonObj1 =careList.getJSONObject(i);

                // Unlike the opt calls elsewhere in this class, getString throws when a key is
                // missing, so one element without cusName, equipNo or relationshipStr makes the
                // whole parse return null.
                sUser.setCusName(jsonObj1.getString("cusName"));
                sUser.setEquipNo(jsonObj1.getString("equipNo"));
                sUser.setRelationshipStr(jsonObj1.getString("relationshipStr"));
                sUserList.add(sUser);
            }
            return sUserList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * 解析首页健康数据
     * @param str 返回的json字符串
     * @param flag 数据类型，1 心率 2 睡眠 3 运动 4 定位 5 心率 6 血压 7 定位
     * @return 数据列表，解析失败或类型未知返回null
     */
    public static List<Map<String, Object>> getHomeData(String str, int flag) {
        // 心率
        if (flag == 1) {
            // 最新心率数据
            try {
                // In every flag branch, optString returns an empty string for a missing field, so
                // absent fields never abort the parse. Only a missing array key, or an element
                // that is not an object, throws and leads to null.
                List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                JSONObject jsonObj1 = new JSONObject(str);
                JSONArray heartrateList = jsonObj1
                        .getJSONArray("heartrateList");
                for (int j = 0; j < heartrateList.length(); j++) {
                    HashMap<String, Object> Pulse = new HashMap<String, Object>();
                    JSONObject PulserObj = heartrateList.getJSONObject(j);

                    // The server field names are renamed to the map keys the UI reads. For
                    // example, heartrateAvg is stored under "Average".
                    Pulse.put("Time", PulserObj.optString("updateTime"));
                    Pulse.put("Average", PulserObj.optString("heartrateAvg"));
                    Pulse.put("Max", PulserObj.optString("heartrateMax"));
                    Pulse.put("Min", PulserObj.optString("heartrateMin"));
                    Pulse.put("value", PulserObj.optString("value"));

                    pulseList.add(Pulse);
                }

                return pulseList;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 睡眠
        } else if (flag == 2) {

            // 最新睡眠数据
            try {
                List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                JSONObject jsonObj1 = new JSONObject(str);
                // The sleep branch reads the array "sleepDate" and keeps uploadTime, sleepData and
                // the two sleep time bounds as strings under Time, Data, STime and Etime.
                JSONArray sleepDate = jsonObj1.getJSONArray("sleepDate");
                for (int j = 0; j < sleepDate.length(); j++) {
                    HashMap<String, Object> Pulse = new HashMap<String, Object>();
                    JSONObject PulserObj = sleepDate.getJSONObject(j);

                    Pulse.put("Time", PulserObj.optString("uploadTime"));
                    Pulse.put("Data", PulserObj.optString("sleepData"));
                    Pulse.put("STime", PulserObj.optString("sleepEndTime"));
                    Pulse.put("Etime", PulserObj.optString("sleepStartTime"));

                    pulseList.add(Pulse);
                }

                return pulseList;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 运动
        } else if (flag == 3) {
            
            // 最新运动数据
            try {
                    List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                    JSONObject jsonObj1 = new JSONObject(str);
                    // Flags 3 and 4 both read "pageList". Which fields are copied, and so the
                    // meaning of each map, depends only on the flag passed in, not on the
                    // response.
                    JSONArray pageList = jsonObj1.getJSONArray("pageList");
                    for (int j = 0; j < pageList.length(); j++) {
                        HashMap<String, Object> Pulse = new HashMap<String, Object>();
                        JSONObject PulserObj = pageList.getJSONObject(j);

                        Pulse.put("Time", PulserObj.optString("updateTime"));
                        Pulse.put("Calorie", PulserObj.optString("sportCalorie"));
                        Pulse.put("Totaldis", PulserObj.optString("sportTotaldis"));
                        Pulse.put("Totalsteps", PulserObj.optString("sportTotalsteps"));

                        pulseList.add(Pulse);
                    }

                    return pulseList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // 定位
        } else if (flag == 4) {
           

            // 最新定位数据
            try {
                    List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                    JSONObject jsonObj1 = new JSONObject(str);
                    JSONArray pageList = jsonObj1.getJSONArray("pageList");
                    for (int j = 0; j < pageList.length(); j++) {
                        HashMap<String, Object> Pulse = new HashMap<String, Object>();
                        JSONObject PulserObj = pageList.getJSONObject(j);

                        Pulse.put("Time", PulserObj.optString("updateTime"));
                        // The location keys here are Long, Lat and Address, the same names flag 7
                        // uses. With this flag the values come from the plain longitude and
                        // latitude fields.
                        Pulse.put("Long", PulserObj.optString("longitude"));
                        Pulse.put("Lat", PulserObj.optString("latitude"));
                        Pulse.put("Address", PulserObj.optString("address"));

                        pulseList.add(Pulse);
                    }

                    return pulseList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
       } else if (flag == 5) {
           // 最新心率数据
           try {
               List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
               JSONObject jsonObj1 = new JSONObject(str);
               // Flags 5, 6 and 7 all read the array "data". These maps keep the server field
               // names, such as uploadTime, instead of the "Time" key used by flags 1 to 4.
               JSONArray data = jsonObj1
                       .getJSONArray("data");
               for (int j = 0; j < data.length(); j++) {
                   HashMap<String, Object> Pulse = new HashMap<String, Object>();
                   JSONObject PulserObj = data.getJSONObject(j);

                   Pulse.put("data", PulserObj.optString("data"));
                   Pulse.put("uploadTime", PulserObj.optString("uploadTime"));
                   pulseList.add(Pulse);
               }

               return pulseList;
           } catch (JSONException e) {
               e.printStackTrace();
           }

       }else if (flag == 6) {
                // 最新血压数据
                try {
                    List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                    JSONObject jsonObj1 = new JSONObject(str);
                    JSONArray data = jsonObj1
                            .getJSONArray("data");
                    for (int j = 0; j < data.length(); j++) {
                        HashMap<String, Object> Pulse = new HashMap<String, Object>();
                        JSONObject PulserObj = data.getJSONObject(j);

                        Pulse.put("systolic", PulserObj.optString("systolic"));
                        Pulse.put("diastolic", PulserObj.optString("diastolic"));
                        Pulse.put("uploadTime", PulserObj.optString("uploadTime"));
                        pulseList.add(Pulse);
                    }

                    return pulseList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if (flag == 7) {
                // 最新定位数据
                try {
                    List<Map<String, Object>> pulseList = new ArrayList<Map<String, Object>>();
                    JSONObject jsonObj1 = new JSONObject(str);
                    JSONArray pageList = jsonObj1.getJSONArray("data");
                    for (int j = 0; j < pageList.length(); j++) {
                        HashMap<String, Object> Pulse = new HashMap<String, Object>();
                        JSONObject PulserObj = pageList.getJSONObject(j);

                        // Long and Lat are filled from convertLongitude and convertLatitude, so
                        // for flag 7 callers get the converted coordinates under the same keys
                        // flag 4 uses.
                        Pulse.put("Long", PulserObj.optString("convertLongitude"));
                        Pulse.put("Lat", PulserObj.optString("convertLatitude"));
                        Pulse.put("Address", PulserObj.optString("address"));
                        Pulse.put("uploadTime", PulserObj.optString("uploadTime"));

                        pulseList.add(Pulse);
                    }

                    return pulseList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        // This is reached for any flag outside 1 to 7, and also after a JSONException in any
        // branch, because each catch block falls through to this line.
        return null;
    }
    public static List<EquipTypeBean> getEquipType(String jsonStr){
        // The list is declared outside the try, so if a later element fails, the beans already
        // added are still returned. Input without a "data" key yields an empty list.
        List<EquipTypeBean> dataBeens = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("data")){
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    EquipTypeBean dataBean = new EquipTypeBean();
                    // optInt returns 0 for a missing or non-numeric id or type.
                    dataBean.setId(jsonObject1.optInt("id"));
                    dataBean.setValue(jsonObject1.optString("value"));
                    dataBean.setType(jsonObject1.optInt("type"));
                    dataBean.setText(jsonObject1.optString("text"));
                    // The drawable is picked by an exact match on the text field. For example,
                    // "智能手表" maps to R.drawable.wristband. Any other text leaves imgUrl as the
                    // bean's own default.
                    if (jsonObject1.optString("text").equals("智能手表")){
                        dataBean.setImgUrl(R.drawable.wristband);
                    }else if(jsonObject1.optString("text").equals("携康一体机")){
                        dataBean.setImgUrl(R.drawable.health_machine);
                    }else if(jsonObject1.optString("text").equals("天福拐杖")){
                        dataBean.setImgUrl(R.drawable.health_crutch);
                    }

                    dataBeens.add(dataBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBeens;
    }

    public static List<ContactBean> getAppEquipmentAddress(String jsonStr){

        // Always returns a list, never null, so callers can iterate without a null check.
        List<ContactBean> contactBeens = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optBoolean returns false when "status" is missing or cannot be read as a boolean. In
            // that case the data array is ignored and the empty list is returned.
            boolean flag = jsonObject.optBoolean("status");
            if (flag){
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                for (int i = 0; i <jsonArray.length() ; i++) {
                    ContactBean contactBean =new ContactBean();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    contactBean.setPhone(jsonObject1.optString("phone"));
                    contactBean.setName(jsonObject1.optString("name"));
                    contactBean.setCid(jsonObject1.optString("cid"));
                    contactBean.setCusName(jsonObject1.optString("cusName"));
                    contactBean.setEid(jsonObject1.optString("eid"));
                    contactBean.setEquipNo(jsonObject1.optString("equipNo"));
                    contactBeens.add(contactBean);
                }
                // The return here and the one after the try hand back the same list. On a
                // JSONException mid-loop, the contacts parsed so far are returned.
                return contactBeens;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return contactBeens;
    }

    public static SystemMessageBean getSystemMessageBean(String jsonStr){

        // The bean is created before parsing, so a non-null bean is returned even when the JSON is
        // unreadable.
        SystemMessageBean systemMessageBean = new SystemMessageBean();


        List<SystemMessageBean.DataBean> dataBeanList =new ArrayList<>();
        try {
            JSONObject jsonObject=new JSONObject(jsonStr);
            // Status is stored before the data array is read, so callers can check it even when no
            // messages follow.
            systemMessageBean.setStatus(jsonObject.optBoolean("status"));
            // When status is false, no elements are read and data is set to the empty list below.
            if (jsonObject.optBoolean("status")){
                JSONArray dataList =jsonObject.optJSONArray("data");
                for (int i = 0; i <dataList.length() ; i++) {
                    JSONObject dataObj = dataList.getJSONObject(i);
                    SystemMessageBean.DataBean data =new SystemMessageBean.DataBean();
                    data.setId(dataObj.optInt("id"));
                    data.setAppUserId(dataObj.optInt("appUserId"));
                    data.setReminderContent(dataObj.optString("reminderContent"));


                    data.setPushTime(dataObj.optString("pushTime"));
                    // Missing numeric fields such as id, appUserId and mid become 0 through
                    // optInt.
                    data.setMid(dataObj.optInt("mid"));
                    data.setYtd(dataObj.optString("ytd"));
                    data.setTd(dataObj.optString("td"));
                    data.setTime(dataObj.optString("time"));
                    dataBeanList.add(data);
                }
            }
            // setData sits inside the try. If a JSONException is thrown, it is skipped and the
            // bean keeps its own default data.
            systemMessageBean.setData(dataBeanList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return systemMessageBean;
    }
}

/*
 * Sends one HTTP request through xUtils and posts the outcome to a Handler, parsing a JSON body
 * with Gson into the runtime class of a template object or array the caller passes. Cookies come
 * from a PersistentCookieStore built on the context, so cookies are shared between requests and
 * instances. An optional spinner dialog is shown as soon as the object is constructed and is
 * dismissed on every outcome path. Because the dialog belongs to the instance, a second getData on
 * the same object runs without one.
 */
package com.example.yuewuyou.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.PersistentCookieStore;

/**
 * Sends one request and reports to the handler: msg.what on success with the parsed object, -1
 * without a network connection, -2 on request failure or a body that is not JSON, -3 on an empty body.
 */
public class HttpResult
  {
    private Handler handler;
    private Context context;
    private BaseData mbaseData;
    /**
     * Setting this to false suppresses every handler message, while the dialog is still dismissed.
     */
    public boolean isSendData = true;
    private ProgressDialog pd;
    
    public HttpResult(Context context, Handler handler,boolean isShowDialog)
      {
        this.context = context;
        this.handler = handler;
        if(isShowDialog)
          {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("网络加载中...");
            pd.show();
          }
      }
    
    /**
     * This overload uses 0 as the success code, so results arrive with msg.what 0.
     */
    public void getData(String urlStr, HttpRequest.HttpMethod methond,
            BaseData basedata, RequestParams params, BaseData[] basedataarray)
      {
        getData(urlStr, methond, basedata, params, 0, basedataarray);
      }

    private BaseData[] baseDataArrays;
    /**
     * The templates are used only for their runtime class: basedata must be non-null when the body
     * is an object, and basedataarray when it is an array. Choose a what value other than -1, -2
     * or -3 so success stays distinguishable from the error codes.
     */
    public void getData(String urlStr, HttpRequest.HttpMethod methond,
            BaseData basedata, RequestParams params,final int what, final BaseData[] basedataarray)
      {
        // Without a connection no request is made; the handler gets -1 and the dialog is closed at
        // once.
        if (!HttpUtil.isNetworkConnected(context))
          {
            if (isSendData)
              {
                handler.sendEmptyMessage(-1);
              }
            if (pd != null && pd.isShowing())
              {
                pd.dismiss();
              }
            return;
          }
        mbaseData = basedata;
        baseDataArrays = basedataarray;
        HttpUtils httpUtils = new HttpUtils();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        if (myCookieStore != null)
          {
            httpUtils.configCookieStore(myCookieStore);
          }
        
        httpUtils.send(methond, urlStr, params,
                new RequestCallBack<String>()
        {
          
                  @Override
                  public void onSuccess(ResponseInfo<String> arg0)
                    {
                      String result = arg0.result;
                      Log.v("result======", result);
                      if (!TextUtils.isEmpty(result))
                        {
                          Message msg = Message.obtain();
                          msg.what = what;
                          Gson g = new Gson();
                          try
                            {
                          // The body's first character picks the shape: "[{...}]" is parsed as an
                          // array of basedataarray's type. A body with leading whitespace before
                          // "[" goes to the object branch.
                          if (result.startsWith("["))
                            {
                              baseDataArrays = g.fromJson(result, basedataarray.getClass());
                              msg.obj = baseDataArrays;
                            }
                          else
                            {
                              // Gson creates a fresh instance, which replaces mbaseData; the
                              // template object itself is not filled in.
                              mbaseData = g.fromJson(result, mbaseData.getClass());
                              msg.obj = mbaseData;
                            }
                            }
                          catch (JsonParseException e)
                            {
                              // A body that is not JSON, such as an error page, is a failed request.
                              msg.what = -2;
                            }
                          // If parsing failed, what is now -2 and obj is unset, so handlers must
                          // check what before casting obj.
                          if (isSendData)
                            {
                              handler.sendMessage(msg);
                            }
                        }
                      else
                        {
                          if (isSendData)
                            {
                              handler.sendEmptyMessage(-3);
                            }

                        }
                      // The dialog is closed after success, an empty body and a parse failure
                      // alike.
                      if (pd != null && pd.isShowing())
                        {
                          pd.dismiss();
                        }
                    }
          
                  @Override
                  public void onFailure(HttpException arg0, String arg1)
                    {
                      // Any transport or HTTP error is reported as -2; the message text in arg1 is
                      // not passed on.
                      arg0.printStackTrace();
                      if (isSendData)
                        {
                          handler.sendEmptyMessage(-2);
                        }
                      if (pd != null && pd.isShowing())
                        {
                          pd.dismiss();
                        }
                    }
        });
        
      }
  }
